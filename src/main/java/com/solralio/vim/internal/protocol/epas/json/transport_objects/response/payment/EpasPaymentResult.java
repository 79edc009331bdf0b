/*
 * Outcome details of a payment: the payment type, the instrument, the amounts, the online flag,
 * the verification method, the acquirer data and the receipts.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.PaymentInstrumentData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.PaymentType;

import java.io.Serializable;

/**
 * Result part of an EPAS payment response; field names match the JSON keys.
 */
public class EpasPaymentResult implements Serializable {
    public PaymentType PaymentType;

    public PaymentInstrumentData PaymentInstrumentData;

    /**
     * May be null as a whole, so reading an amount needs a null check on both this object and the
     * amount.
     */
    public AmountsResp AmountsResp;

    /**
     * Boxed so that a flag left out of the message stays null instead of false.
     */
    public Boolean OnlineFlag;

    /**
     * EPAS carries at most one method, so this is a single value rather than nexo's array.
     */
    public AuthenticationMethod AuthenticationMethod;

    public PaymentAcquirerData PaymentAcquirerData;

    /**
     * The receipts returned with the payment, one PaymentReceipt per document; null when none are
     * sent.
     */
    public PaymentReceipt[] PaymentReceipt;
}
