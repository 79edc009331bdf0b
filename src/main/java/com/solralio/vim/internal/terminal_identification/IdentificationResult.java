/*
 * Pairs an identified terminal's data with the callback used to accept or reject it. getAcceptor
 * returns that callback, and both values are set once in the constructor and never change.
 */
package com.solralio.vim.internal.terminal_identification;

import com.solralio.vim.api.terminal_information.TerminalInformation;

public final class IdentificationResult {

    private final TerminalInformation terminalInformation;
    private final IdentificationCallback listener;

    public IdentificationResult(TerminalInformation terminalInformation, IdentificationCallback listener) {
        this.terminalInformation = terminalInformation;
        this.listener = listener;
    }

    public TerminalInformation getTerminalInformation() {
        return terminalInformation;
    }

    public IdentificationCallback getAcceptor() {
        return listener;
    }
}
