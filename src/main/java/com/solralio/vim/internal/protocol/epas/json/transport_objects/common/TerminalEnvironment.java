/*
 * Enumerates three terminal environments: Attended, SemiAttended and Unattended.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

public enum TerminalEnvironment {
    Attended,
    SemiAttended,
    Unattended
}
