/*
 * Kinds of work item that a protocol handler's event loop processes.
 */
package com.solralio.vim.internal.protocol;

/**
 * Kinds of events handled one at a time by a protocol handler's event loop.
 */
public enum ProtocolEventType {
    SEND,
    RECEIVE,
    CONNECTION_CLOSED,
    TIMEOUT,
    TERMINATE
}
