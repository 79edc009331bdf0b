/*
 * Says how to pay: the PaymentType, the instrument data, a split-payment flag and the reference of
 * an earlier card acquisition.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.PaymentInstrumentData;

import java.io.Serializable;

public class PaymentData implements Serializable {
    /**
     * Because Java serialization writes the enum constant by name, renaming a PaymentType constant
     * breaks stored streams.
     */
    public PaymentType PaymentType;
    public PaymentInstrumentData PaymentInstrumentData;
    public Boolean SplitPaymentFlag;
    public TransactionIdentificationType CardAcquisitionReference;
}
