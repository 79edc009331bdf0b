/*
 * Binds one terminal's identification data to the handler that identified it. An accept or reject
 * decision is logged with the terminal's serial number and forwarded as acceptTerminal or
 * rejectTerminal on that handler. Those calls only queue an event. The reply and the listener
 * notification happen later, on the handler's event loop thread.
 */
package com.solralio.vim.internal.terminal_identification;

import com.solralio.vim.api.terminal_information.TerminalInformation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TerminalDecisionListener implements TerminalDecisionCallback {

    private static final Logger logger = LoggerFactory.getLogger(TerminalDecisionListener.class);

    private final TerminalInformation terminalInformation;
    private final TerminalIdentificationHandler handler;

    public TerminalDecisionListener(TerminalInformation terminalInformation, TerminalIdentificationHandler handler) {
        this.terminalInformation = terminalInformation;
        this.handler = handler;
    }

    @Override
    public void accept() {
        logger.info("Terminal accepted: {}", terminalInformation.getSerialNumber());
        handler.acceptTerminal(terminalInformation);
    }

    @Override
    public void reject() {
        logger.info("Terminal rejected: {}", terminalInformation.getSerialNumber());
        handler.rejectTerminal(terminalInformation);
    }
}
