package com.solralio.vim.api.terminal_information.terminal_connection;

/**
 * Life cycle scope of the connection: kept persistent, or
 * held for a single session.
 */
public enum ConnectionManagementType {
    /**
     * The TCP builder rejects a connection with no management type set.
     */
    ConnectionPersistent,
    ConnectionPerSession
}
