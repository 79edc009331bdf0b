/*
 * Carries a payment instrument: PaymentInstrumentType names its kind, and the card, check, mobile,
 * alternative-payment or stored-value field holds the details.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

import java.io.Serializable;

public class PaymentInstrumentData implements Serializable {

    public PaymentInstrumentType PaymentInstrumentType;

    public CardData CardData;
    public CheckData CheckData;
    public MobileData MobileData;
    public _vf_AlternativePaymentData _vf_AlternativePaymentData; // vim extension
    public StoredValueAccountID StoredValueAccountID;

}
