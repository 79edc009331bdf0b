/*
 * Kinds of payment that PaymentData can declare, from a normal sale to reservations, refunds and
 * cash operations.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment;

public enum PaymentType {
    Normal,
    Refund,
    OneTimeReservation,
    FirstReservation,
    UpdateReservation,
    Completion,
    CashAdvance,
    CashDeposit,
    PaidOut
}
