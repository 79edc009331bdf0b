/*
 * Carries the ready Terminal to VimListener.onTerminalReady; PaymentExample takes it from there to
 * obtain the terminal's VimApi.
 */
package com.solralio.vim.api.events;

import com.solralio.vim.api.Terminal;

/**
 * A terminal has been identified and accepted and is ready to be used by the ECR application.
 */
public class TerminalReadyEvent {

    private final Terminal terminal;

    public TerminalReadyEvent(Terminal terminal) {
        this.terminal = terminal;
    }

    /**
     * Terminal getter.
     * @return the terminal that is ready
     */
    public Terminal getTerminal() {
        return terminal;
    }

    @Override
    public String toString() {
        return "TerminalReadyEvent{" +
            "terminal=" + terminal +
            '}';
    }
}
