/*
 * Transaction kinds: purchase, refund, reversal, one-time reservation, and reservation completion.
 */
package com.solralio.vim.api.common;

public enum TransactionType {
	Purchase,
	Refund,
	Reversal,
	OneTimeReservation,
	ReservationCompletion
}
