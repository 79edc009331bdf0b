package com.solralio.vim.api.events;

/**
 * Type of communication error.
 */
public enum CommunicationErrorType {
    /**
     * The send-failure and rejection constants are the only error kinds this event can report.
     */
    SendMessageToTerminalFailed,
    MessageRejectedByTerminal
}
