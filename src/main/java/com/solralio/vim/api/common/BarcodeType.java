/*
 * Barcode symbologies a value can name, plus an Unknown member.
 */
package com.solralio.vim.api.common;

public enum BarcodeType {
	Unknown,
	EAN8,
	EAN13,
	UPCA,
	UPCE,
	Code25,
	Code128,
	PDF417
}
