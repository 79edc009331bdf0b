/*
 * The reconciliation kinds a request can name; there are two.
 */
package com.solralio.vim.api.common;

public enum ReconciliationType {
	AcquirerReconciliation, PreviousReconciliation
}
