/*
 * Transaction types that a reconciliation total is counted under, used by PaymentTotals. It is
 * separate from the API-level TransactionType used in JobsTest.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation;

/**
 * Transaction type of a payment total; constant names must match the wire text exactly.
 */
public enum TransactionType {
    Debit,
    Credit,
    ReverseDebit,
    ReverseCredit,
    OneTimeReservation,
    CompleteDeferred,
    FirstReservation,
    UpdateReservation,
    CompletedReservation,
    CashAdvance,
    Declined,
    Failed,
    Award,
    ReverseAward,
    Redemption,
    ReverseRedemption,
    Rebate,
    ReverseRebate
}
