/*
 * Details for a receipt print choice. They name the transaction twice: by its sale-side id and by
 * the terminal's original transaction reference.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.OriginalPOITransaction;

import java.io.Serializable;

/**
 * Identifies the transaction whose receipt is to be printed, by its sale and terminal ids.
 */
public class PrintReceiptDetails implements Serializable {

    /**
     * Sent under the key SaleTransactionID, whatever its type is called.
     */
    public TransactionIdentificationType SaleTransactionID;

    public OriginalPOITransaction OriginalPOITransaction;
}
