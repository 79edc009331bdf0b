/*
 * Document kinds: a cashier receipt, a customer receipt, or a general document.
 */
package com.solralio.vim.api.common;

public enum DocumentType {
	CashierReceipt,
	CustomerReceipt,
	Document
}
