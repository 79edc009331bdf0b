/*
 * Overall terminal states: OK, busy, in maintenance, or unreachable.
 */
package com.solralio.vim.api.common;

public enum TerminalGlobalStatusType {
	OK, Busy, Maintenance, Unreachable
}
