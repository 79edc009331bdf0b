/*
 * Immutable carrier that bundles a HandlerEvent, a load string and TerminalInformation so they
 * travel as one object; all fields are final and set once in the constructor, with no null checks.
 */
package com.solralio.vim.internal.core;

import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.terminal_identification.HandlerEvent;

/**
 * Holds an event's type, its load and the terminal information.
 */
public class TerminalContext {

    private final HandlerEvent type;
    private final String load;
    private final TerminalInformation information;

    public TerminalContext(HandlerEvent type, String load, TerminalInformation information) {
        this.type = type;
        this.load = load;
        this.information = information;
    }

    public HandlerEvent getType() {
        return type;
    }

    public String getLoad() {
        return load;
    }

    public TerminalInformation getInformation() {
        return information;
    }
}
