/*
 * Kinds of payment total a PaymentTotal can carry, including reversals.
 */
package com.solralio.vim.api.common.transaction_totals;

public enum TransactionTotalType {
    Debit, Credit, ReverseDebit, ReverseCredit, CashAdvance
}
