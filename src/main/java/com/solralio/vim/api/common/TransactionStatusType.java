/*
 * The kinds a transaction status can refer to: a payment or a reversal.
 */
package com.solralio.vim.api.common;

public enum TransactionStatusType {
	Payment, Reversal
}
