/*
 * Enumerates six account operations, from CompletePayment to PrintReceipt.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account;

public enum AccountOperation {
    CompletePayment,
    PartialPayment,
    Reversal,
    Refund,
    PrintAccount,
    PrintReceipt
}
