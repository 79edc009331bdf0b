/*
 * ECR capabilities covering status, errors, display, input, printing, replication and signature
 * handling.
 */
package com.solralio.vim.api.common;

public enum EcrCapabilitiesType {
	CashierStatus,
	CashierError,
	CashierDisplay,
	TerminalReplication,
	CashierInput,
	CustomerDisplay,
	CustomerError,
	CustomerInput,
	PrinterReceipt,
	PrinterDocument,
	SignatureCapture,
	SignatureVerification
}
