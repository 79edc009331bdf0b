package com.solralio.vim.api.events;

import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.terminal_identification.IdentificationCallback;

/**
 * Terminal attempting to connect to the VIM. ECR application shall invoke acceptTerminal() or
 * rejectTerminal() to complete connection attempt.
 */
public class TerminalConnectEvent {

    private final TerminalInformation terminalInformation;
    private final IdentificationCallback terminalAcceptor;

    /**
     * The callback is stored without a null check. If it is null, acceptTerminal() and
     * rejectTerminal() throw a NullPointerException.
     */
    public TerminalConnectEvent(IdentificationCallback source,
        TerminalInformation terminalInformation) {

        this.terminalAcceptor = source;
        this.terminalInformation = terminalInformation;
    }

    /**
     * Terminal Information getter.
     * @return Information about terminal which attempts connection to the VIM Service.
     */
    public TerminalInformation getTerminalInformation() {
        return terminalInformation;
    }

    /**
     * Accept the terminal.
     */
    public void acceptTerminal() {
        // This passes straight through to the callback. Nothing here stops a later call to reject,
        // or a second call to accept.
        terminalAcceptor.onAccepted();
    }

    /**
     * Reject the terminal.
     */
    public void rejectTerminal() {
        terminalAcceptor.onRejected();
    }

    @Override
    public String toString() {
        // The acceptor callback is left out, and only the terminal information is printed.
        return "TerminalConnectEvent{" +
            "terminalInformation=" + terminalInformation +
            '}';
    }

}
