/*
 * One line of reconciliation totals: how many transactions of one type there were and their summed
 * amount.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Count and amount of one transaction type; TransactionAmount is BigDecimal to keep exact
 * decimals.
 */
public class PaymentTotals implements Serializable {

    public TransactionType TransactionType;
    /**
     * Primitive, so an absent count deserializes as 0.
     */
    public int TransactionCount;
    public BigDecimal TransactionAmount;
}
