/*
 * Lets a listener accept or reject an identified terminal.
 */
package com.solralio.vim.internal.terminal_identification;

public interface IdentificationCallback {
    void onAccepted();
    void onRejected();
}
