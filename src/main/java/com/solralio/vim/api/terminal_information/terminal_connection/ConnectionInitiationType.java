package com.solralio.vim.api.terminal_information.terminal_connection;

/**
 * Side that initiates the connection.<br/>
 * TerminalInitiated:<br/>
 *   Connection is initiated from the terminal side.<br/>
 * EcrInitiated:<br/>
 *   Connection is initiated from the ECR side.
 */
public enum ConnectionInitiationType {
    /**
     * Besides the doc above, the TCP builder requires one of these to be set.
     */
    TerminalInitiated,
    EcrInitiated
}
