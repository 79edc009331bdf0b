/*
 * Named services: printing or emailing the last receipt or an X or Z report, and terminal
 * maintenance actions.
 */
package com.solralio.vim.api.common;

public enum ServiceIdentificationType {
	PrintLastReceipt,
	PrintXReport,
	PrintZReport,
	EmailLastReceipt,
	EmailXReport,
	EmailZReport,
	GatewayConnectionTest,
	AcquirerReconciliation,
	SendOfflineTransactions,
	RebootTerminal
}
