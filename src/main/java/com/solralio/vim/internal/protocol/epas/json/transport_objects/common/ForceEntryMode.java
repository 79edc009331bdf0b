/*
 * Lists eleven entry-mode constants, from RFID and keyed entry to contactless and check reader.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

public enum ForceEntryMode {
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
    CheckReader

}
