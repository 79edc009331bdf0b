package com.solralio.vim.api.terminal_information.terminal_connection;

/**
 * Base type for the description of a terminal's connection. It does not define
 * any common attribute or operation.
 */
public abstract class TerminalConnection {
}
