/*
 * Receives the outcome of identification: first the identified terminal with its decision
 * callback, then, once decided, acceptance with the open connection, or rejection.
 */
package com.solralio.vim.internal.terminal_identification;

import com.solralio.vim.api.terminal_information.TerminalInformation;

public interface TerminalIdentificationListener {
    void onTerminalIdentificationReceived(IdentificationResult identificationResult);
    void onTerminalAccepted(TerminalInformation terminalInformation, com.solralio.vim.internal.transport.TerminalConnection connection);
    void onTerminalRejected(TerminalInformation terminalInformation);
}
