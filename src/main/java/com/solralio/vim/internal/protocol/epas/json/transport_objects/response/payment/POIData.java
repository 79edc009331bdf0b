/*
 * How the terminal identifies a transaction: its transaction id and the reconciliation id it
 * reports for it.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;

import java.io.Serializable;

/**
 * Terminal side identification of a transaction.
 */
public class POIData implements Serializable {
    public TransactionIdentificationType POITransactionID;
    public String POIReconciliationID;
}
