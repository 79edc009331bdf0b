package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

/**
 * Mode of the PIP retrieval.
 * Possible values:
 *      RFID	: Near Field Communication
 *      Keyed	: Manual Entered data (PINpad) (e.g. Card Number)
 *      Manual	: Data entered on EPAS itself (e.g. Account number entered on the check type screen)
 *      File	: File
 *      Scanned	: PAN scanned by a scanner
 *      MagStripe	: Contact Card using Magnetic Stripe
 *      ICC	: Contact Card using Chip
 *      SynchronousICC	: Contact Card using Chip – ‘synchronously’
 *      Tapped	: Contactless Card
 *      Contactless	: Contactless other
 *      Mobile	: Mobile card
 */
public enum EntryMode {
    /**
     * Constant names are written as-is in the JSON, and this enum is shared with loyalty, stored
     * value and alternative payment data. Renaming or removing a constant affects all of those
     * messages.
     */
    RFID,
    Keyed,
    Manual,
    File,
    Scanned,
    MagStripe,
    ICC,
    SynchronousICC,
    Tapped,
    Contactless,
    Mobile,

}
