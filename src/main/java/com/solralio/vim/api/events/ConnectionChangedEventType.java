package com.solralio.vim.api.events;

/**
 * Type of connection change that occurred.
 */
public enum ConnectionChangedEventType {
    /**
     * These are the only three connection outcomes reported, so handlers that cover all three are
     * complete.
     */
    ConnectFailed,
    Closed,
    Reestablished
}
