/*
 * Cashier and customer display and input devices, plus a barcode scanner.
 */
package com.solralio.vim.api.common;

public enum DeviceType {
	CashierDisplay,
	CustomerDisplay,
	CashierInput,
	CustomerInput,
	BarcodeScanner
}
