/*
 * Account kinds that a balance inquiry's PaymentAccountReq can name, kept as enum constants.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.balance_inquiry;

public enum AccountType {
    Default,
    Savings,
    Checking,
    CreditCard,
    Universal,
    Investment,
    CardTotals,
    EpurseCard
}
