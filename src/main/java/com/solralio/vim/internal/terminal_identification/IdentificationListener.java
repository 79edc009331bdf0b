package com.solralio.vim.internal.terminal_identification;

import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.transport.Connection;

/**
 * Callbacks run on the handler's event thread, so blocking in them stalls identification for this
 * connection.
 */
public interface IdentificationListener {

    /**
     * Callback for notifying terminal identification received.
     * Result object containing TerminalInformation and respective callbacks is provided.
     *
     * @param result IdentificationResult containing callbacks for terminal identification
     */
     void onTerminalIdentificationReceived(IdentificationResult result);

    /**
     * Callback for notifying terminal identification finished.
     *
     * @param terminalInformation TerminalInformation describing the identified terminal
     * @param connection Connection that is used by the terminal.
     */
     void onTerminalIdentificationFinished(TerminalInformation terminalInformation, Connection connection);

    /**
     * Callback to check if terminal is already accepted.
     * This method gets called before onTerminalIdentificationReceived.
     *
     * @param terminalInformation TerminalInformation describing the terminal
     */
     boolean isTerminalAlreadyAccepted(TerminalInformation terminalInformation);
}
