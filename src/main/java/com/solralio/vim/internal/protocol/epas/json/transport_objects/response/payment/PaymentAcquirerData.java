/*
 * Acquirer-side details of a payment: the merchant id and terminal id at the acquirer, the
 * acquirer's transaction id and the approval code.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;

import java.io.Serializable;

/**
 * Acquirer data of a payment; every field may be absent and is then null.
 */
public class PaymentAcquirerData implements Serializable {
    public String MerchantID;
    public String AcquirerPOIID;
    public TransactionIdentificationType AcquirerTransactionID;
    public String ApprovalCode;
}
