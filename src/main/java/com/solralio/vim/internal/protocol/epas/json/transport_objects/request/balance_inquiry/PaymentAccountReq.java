/*
 * Describes the payment account for a balance inquiry: its AccountType, instrument data and the
 * reference of an earlier card acquisition. Each field defaults to null.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.balance_inquiry;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.PaymentInstrumentData;

import java.io.Serializable;

public class PaymentAccountReq implements Serializable {
    public AccountType AccountType;
    public PaymentInstrumentData PaymentInstrumentData;
    public TransactionIdentificationType CardAcquisitionReference;
}
