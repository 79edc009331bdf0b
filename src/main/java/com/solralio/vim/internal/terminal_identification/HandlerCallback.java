/*
 * Carries the listener's accept or reject decision back to the identification handler: onAccepted
 * passes the stored TerminalInformation to acceptTerminal and onRejected calls rejectTerminal,
 * each logging the serial number first. Both calls only queue an event, so the handler's event
 * loop does the actual work later.
 */
package com.solralio.vim.internal.terminal_identification;

import com.solralio.vim.api.terminal_information.TerminalInformation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HandlerCallback implements IdentificationCallback {

    private static final Logger LOG = LoggerFactory.getLogger(HandlerCallback.class);
    /**
     * This is the object handed back unchanged in the TERMINAL_ACCEPT event.
     */
    private final TerminalInformation terminalInformation;
    private final TerminalIdentificationHandler handler;

    public HandlerCallback(TerminalInformation terminalInformation, TerminalIdentificationHandler terminalIdentificationHandler) {
        this.terminalInformation = terminalInformation;
        this.handler = terminalIdentificationHandler;
    }

    /**
     * Accept terminal callback
     */
    @Override
    public final void onAccepted() {
        LOG.info("Terminal accepted: {}", terminalInformation.getSerialNumber());
        handler.acceptTerminal(terminalInformation);
    }

    /**
     * Reject terminal callback
     */
    @Override
    public final void onRejected() {
        LOG.info("Terminal rejected: {}", terminalInformation.getSerialNumber());
        handler.rejectTerminal();
    }
}
