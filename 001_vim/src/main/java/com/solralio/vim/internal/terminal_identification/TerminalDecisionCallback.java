/*
 * Decision on an identified terminal, made by calling accept or reject.
 */
package com.solralio.vim.internal.terminal_identification;

public interface TerminalDecisionCallback {
    void accept();
    void reject();
}
