package com.solralio.vim.internal.core;

import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.terminal_identification.HandlerEvent;

/**
 * Holds a terminal's identifier, its label and its information.
 */
public class TerminalContext {

    /**
     * All three fields are final, so the context cannot change after construction. Null arguments
     * are not rejected.
     */
    private final HandlerEvent identifier;
    private final String label;
    private final TerminalInformation information;

    public TerminalContext(HandlerEvent identifier, String label, TerminalInformation information) {
        this.identifier = identifier;
        this.label = label;
        this.information = information;
    }

    public HandlerEvent getIdentifier() {
        return identifier;
    }

    public String getLabel() {
        return label;
    }

    public TerminalInformation getInformation() {
        return information;
    }
}
