package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

/**
 * Payment instrument type.
 * Possible values:
 * · Card: A card payment instrument.
 * · Cash: A payment instrument representing money.
 * · Check: A payment instrument representing a check.
 * · Mobile
 * · AlternativePayment
 * · StoredValue: A payment instrument representing a stored value account such as a gift card or phone card.
 */
public enum PaymentInstrumentType {
    /**
     * Constant names are written as-is in the JSON. The order here differs from the list in the
     * comment above, but only the names matter on the wire.
     */
    Card,
    Check,
    Mobile,
    StoredValue,
    Cash,
    AlternativePayment,

}
