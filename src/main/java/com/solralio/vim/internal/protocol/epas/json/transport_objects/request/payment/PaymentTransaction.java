/*
 * Groups the amounts, the conditions, the list of sale items and an optional original transaction
 * for one payment.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment;

import java.io.Serializable;

public class PaymentTransaction implements Serializable {
    public AmountsReq AmountsReq;
    public TransactionConditions TransactionConditions;
    public SaleItem[] SaleItem;
    public OriginalPOITransaction OriginalPOITransaction;
}
