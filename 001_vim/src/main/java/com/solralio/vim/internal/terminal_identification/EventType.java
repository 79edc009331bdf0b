/*
 * Event kinds queued to and handled by the terminal identification loop.
 */
package com.solralio.vim.internal.terminal_identification;

public enum EventType {
    RECEIVE_TIP,
    RECEIVE_NEXO,
    TERMINAL_ACCEPT,
    TERMINAL_REJECT,
    SEND_FAILED,
    CONNECTION_CLOSED,
    TERMINATE
}
