/*
 * Listens for inbound TCP connections on a fixed port on a background thread and passes each
 * accepted socket to the listener. start and stop both bump a shared generation counter under the
 * object lock, so a socket created by an older start is closed instead of being published.
 */
package com.solralio.vim.internal.connection;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionServer {
    static final Logger log = LoggerFactory.getLogger(ConnectionServer.class);
    final int port;
    final ConnectionListener listener;
    /**
     * Volatile because the accept loop reads it outside the lock, while stop clears it from
     * another thread.
     */
    volatile ServerSocket serverSocket;
    /**
     * Counts starts and stops. A listener thread installs its socket only if no start or stop has
     * happened since it was launched.
     */
    private int generation;

    public ConnectionServer(int port, ConnectionListener listener) {
        this.port = port;
        this.listener = listener;
    }

    public final void start() {
        log.info("Starting connection server..");

        final int startGeneration;
        synchronized (this) {
            closeServerSocket();
            startGeneration = ++generation;
        }

        new Thread(new Runnable() {
            @Override
            public final void run() {
                log.info("Start connect listener thread");
                log.info("Listening for terminal connections on port {} ..", port);
                try {
                    final ServerSocket created = new ServerSocket(port);
                    synchronized (ConnectionServer.this) {
                        // For example, start takes generation 1, then stop raises it to 2 before
                        // the socket is built. Since 1 != 2, the new socket is closed.
                        if (startGeneration == generation) {
                            serverSocket = created;
                        } else {
                            try {
                                created.close();
                            } catch (IOException closeEx) {
                                log.error("Error closing server socket: ", closeEx);
                            }
                        }
                    }
                } catch (IOException ex) {
                    log.error("Error creating ServerSocket: ", ex);
                    listener.onUnableToListenOnPort(port);
                }
                acceptConnections();
                log.info("Exit connect listener thread");
            }
        }).start();
    }

    public final void stop() {
        log.info("Stopping connection server..");

        synchronized (this) {
            generation++;
            closeServerSocket();
        }
    }

    private void closeServerSocket() {
        if(serverSocket == null)
            return;

        try {
            // Closing makes a blocked accept throw, which is how stop ends the accept loop.
            serverSocket.close();
        } catch (IOException ex) {
            log.error("Error closing server socket: ", ex);
        }
        serverSocket = null;
    }

    // Accepts connections until the server socket is closed.
    final void acceptConnections() {
        if(serverSocket == null)
            return;

        try {
            while (serverSocket != null) {
                final Socket socket = serverSocket.accept();
                // onConnect runs on this listener thread, so no further connection is accepted
                // until it returns.
                listener.onConnect(socket);
            }
        } catch (IOException ex) {
            // Also reached on a normal stop, since closing the socket makes accept throw a
            // SocketException.
            log.error("IOException waiting for connect: ", ex);
        }

        log.debug("ServerSocket has been closed.");
    }
}
