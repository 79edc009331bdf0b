/*
 * Callbacks for a failed port bind and for each accepted socket.
 */
package com.solralio.vim.internal.connection;

import java.net.Socket;

public interface ConnectionListener {
    void onUnableToListenOnPort(int port);
    void onConnect(Socket socket);
}
