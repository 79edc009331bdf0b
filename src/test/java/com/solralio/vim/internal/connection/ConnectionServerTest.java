/*
 * Checks that a ConnectionServer stopped right after start frees its port. A probe socket bound to
 * port 0 supplies a free port and is closed. The server starts and stops on that port, and after
 * half a second a new ServerSocket must be able to bind it.
 */
package com.solralio.vim.internal.connection;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class ConnectionServerTest {

    @Test
    public void stopRightAfterStartLeavesThePortFree() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        ConnectionServer server = new ConnectionServer(port, new ConnectionListener() {
            @Override
            public void onUnableToListenOnPort(int port) {
            }

            @Override
            public void onConnect(Socket socket) {
            }
        });
        server.start();
        server.stop();
        Thread.sleep(500);
        // Throws BindException while the stopped server still listens on the port.
        new ServerSocket(port).close();
    }
}
