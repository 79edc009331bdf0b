package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

/**
 * Identification type.
 * Possible values are:
 * · PAN
 * · ISOTrack2
 * · BarCode
 * · AccountNumber
 * · PhoneNumber
 */
public enum IdentificationType {
    /**
     * Constant names are written as-is in the JSON. This enum is shared by loyalty and stored
     * value accounts.
     */
    PAN,
    ISOTrack2,
    BarCode,
    AccountNumber,
    PhoneNumber,

}
