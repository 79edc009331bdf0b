/*
 * Terminal capabilities spanning displays, input, printers, card readers, cash handling, barcode
 * scanning and offline forcing.
 */
package com.solralio.vim.api.common;

public enum TerminalCapabilitiesType {
	CashierDisplay,
	CashierError,
	CashierInput,
	CustomerDisplay,
	CustomerError,
	CustomerInput,
	PrinterReceipt,
	PrinterDocument,
	PrinterVoucher,
	MagStripe,
	ICC,
	EMVContactless,
	CashHandling,
	BarcodeScan,
	ForceOffline,
	ChipDecisionOverwrite
}
