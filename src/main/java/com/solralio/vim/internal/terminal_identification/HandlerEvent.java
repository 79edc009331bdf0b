package com.solralio.vim.internal.terminal_identification;

/**
 * Event identifier enumeration for TerminalIdentificationHandler.
 */
public enum HandlerEvent {
    /**
     * RECEIVE, SEND_FAILED and CONNECTION_CLOSED come from the connection, ACCEPT and REJECT from
     * the listener's decision, and TERMINATE ends the loop.
     */
    RECEIVE, TERMINAL_ACCEPT, TERMINAL_REJECT, SEND_FAILED, CONNECTION_CLOSED, TERMINATE
}
