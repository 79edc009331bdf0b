/*
 * Whether a terminal operates attended, semi-attended or unattended.
 */
package com.solralio.vim.api.common;

public enum TerminalEnvironmentType {
	Attended, SemiAttended, Unattended
}
