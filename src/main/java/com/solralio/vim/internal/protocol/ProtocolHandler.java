/*
 * Contract for one terminal's protocol handler: it carries the whole VimApi, takes the listener
 * for unsolicited events and the transport connection, and owns the lifecycle of the event loop
 * that processes ProtocolEventType items.
 */
package com.solralio.vim.internal.protocol;

import com.solralio.vim.api.VimApi;
import com.solralio.vim.api.listeners.VimApiListener;
import com.solralio.vim.internal.transport.Connection;

/**
 * One terminal's protocol (EPAS or Nexo): the VimApi operations, plus the listener and connection
 * wiring and the start and stop of its event loop.
 */
public interface ProtocolHandler extends VimApi {

    void registerApiListener(VimApiListener apiListener);

    void setConnection(Connection connection);

    void start();

    void stop();
}
