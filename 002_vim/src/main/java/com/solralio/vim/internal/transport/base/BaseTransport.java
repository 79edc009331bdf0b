package com.solralio.vim.internal.transport.base;

import com.solralio.vim.internal.transport.ByteMessage;
import com.solralio.vim.internal.transport.Connection;
import com.solralio.vim.internal.transport.ConnectionListener;
import com.solralio.vim.internal.transport.SocketEndpoint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BaseTransport - carries the bytes of a Connection over a TCP socket.
 * The socket is held by the delegate; a reader thread hands every chunk read to onBytesReceived,
 * and a closed socket is reported through onConnectionClosed.
 */
public abstract class BaseTransport implements Connection {

    private static final Logger logger = LoggerFactory.getLogger(BaseTransport.class);

    private static final int READ_BUFFER_SIZE = 65536;

    /**
     * The connection holding the socket this transport sends and receives on. It is null for a
     * transport created without a socket until setDelegate hands it one.
     */
    protected Connection delegate;

    private ConnectionListener listener;

    public BaseTransport() {
    }

    /**
     * The ECR opens this connection itself, lazily on the first send.
     */
    public BaseTransport(InetSocketAddress endpoint) {
        delegate = new SocketConnection(this, null, endpoint);
    }

    /**
     * Wraps a socket the terminal opened; reading begins with start().
     */
    public BaseTransport(Socket socket) {
        delegate = new SocketConnection(this, socket, null);
    }

    /**
     * Initialises the transport. Nothing to do at this level.
     */
    public void initialise() {
    }

    /**
     * Un-initialises the transport. Nothing is held at this level; the socket is closed by
     * disconnect().
     */
    @Override
    public void release() {
    }

    @Override
    public void start() {
        if (delegate != null) {
            delegate.start();
        }
    }

    @Override
    public boolean isConnected() {
        return delegate != null && delegate.isConnected();
    }

    /**
     * The connection counts as busy while its socket is connected.
     */
    @Override
    public boolean isBusy() {
        return isConnected();
    }

    @Override
    public void disconnect() {
        if (delegate != null) {
            delegate.disconnect();
        }
    }

    @Override
    public void startMonitoring() {
    }

    @Override
    public void stopMonitoring() {
    }

    @Override
    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void send(ByteMessage message) {
        if (delegate == null) {
            logger.error("No connection: Discarding sending of data");
            return;
        }
        delegate.send(message);
    }

    /**
     * Takes over the socket of the given connection, as after terminal identification: its reader
     * reports to this transport from now on and the given connection no longer reaches the socket.
     * A socket held so far is detached first and then closed, so its close is not reported here.
     */
    @Override
    public void setDelegate(Connection delegate) {
        if (this.delegate instanceof SocketConnection) {
            ((SocketConnection) this.delegate).owner = null;
            this.delegate.disconnect();
        }
        if (delegate instanceof BaseTransport) {
            final BaseTransport other = (BaseTransport) delegate;
            this.delegate = other.delegate;
            other.delegate = null;
            if (this.delegate instanceof SocketConnection) {
                ((SocketConnection) this.delegate).owner = this;
            }
        } else {
            this.delegate = delegate;
        }
    }

    @Override
    public SocketEndpoint getEndpoint() {
        return delegate != null ? delegate.getEndpoint() : null;
    }

    /**
     * Called with the bytes received; at this level they are passed on to the listener as one
     * message.
     *
     * @param data received bytes
     */
    protected void onBytesReceived(byte[] data) {
        if (listener == null) {
            logger.error("No ConnectionListener available!");
            return;
        }
        listener.onMessage(new ByteMessage(data));
    }

    /**
     * Called when the socket has been closed, by either side.
     */
    protected void onConnectionClosed() {
        logger.info("BaseTransport onConnectionClosed");
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    /**
     * Holds the socket and runs its reader thread. The socket can pass from one transport to
     * another (setDelegate), so the owner told about received bytes may change.
     */
    private static final class SocketConnection implements Connection {

        private volatile BaseTransport owner;
        private final InetSocketAddress address;
        private volatile Socket socket;
        private Socket readSocket;

        SocketConnection(BaseTransport owner, Socket socket, InetSocketAddress address) {
            this.owner = owner;
            this.socket = socket;
            this.address = address;
        }

        @Override
        public void release() {
        }

        /**
         * Starts the reader thread of the current socket, once per socket.
         */
        @Override
        public synchronized void start() {
            if (socket != null && readSocket != socket) {
                readSocket = socket;
                final Socket toRead = socket;
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        read(toRead);
                    }
                }).start();
            }
        }

        private void read(Socket toRead) {
            final byte[] buffer = new byte[READ_BUFFER_SIZE];
            try {
                final InputStream input = toRead.getInputStream();
                int count;
                while ((count = input.read(buffer)) != -1) {
                    final BaseTransport current = owner;
                    if (current != null) {
                        current.onBytesReceived(Arrays.copyOf(buffer, count));
                    }
                }
            } catch (IOException e) {
                logger.info("Socket read ended: {}", e.getMessage());
            }
            close(toRead);
            final BaseTransport current = owner;
            if (current != null) {
                current.onConnectionClosed();
            }
        }

        @Override
        public boolean isConnected() {
            final Socket current = socket;
            return current != null && current.isConnected() && !current.isClosed();
        }

        @Override
        public boolean isBusy() {
            return isConnected();
        }

        @Override
        public void disconnect() {
            final Socket toClose = socket;
            if (toClose != null) {
                close(toClose);
            }
        }

        @Override
        public void startMonitoring() {
        }

        @Override
        public void stopMonitoring() {
        }

        @Override
        public void setListener(ConnectionListener listener) {
        }

        /**
         * The ECR opens the connection on demand when it initiates connections. A failed connect
         * is reported through onConnectFailed and the message is dropped.
         */
        @Override
        public synchronized void send(ByteMessage message) {
            if (!isConnected() && address != null) {
                if (open()) {
                    logger.info("Connect success");
                } else {
                    logger.error("Connect failed!");
                    final BaseTransport current = owner;
                    if (current != null && current.listener != null) {
                        current.listener.onConnectFailed();
                    }
                }
            }
            if (!isConnected()) {
                logger.error("Not connected: Discarding sending of data");
                return;
            }
            try {
                final OutputStream output = socket.getOutputStream();
                output.write(message.getData());
                output.flush();
            } catch (IOException e) {
                logger.error("Send failed: ", e);
                final BaseTransport current = owner;
                if (current != null && current.listener != null) {
                    current.listener.onError("Send failed: " + e.getMessage());
                }
            }
        }

        private boolean open() {
            try {
                final Socket newSocket = new Socket();
                newSocket.connect(address);
                socket = newSocket;
            } catch (IOException e) {
                logger.error("Connect to {} failed: {}", address, e.getMessage());
                return false;
            }
            start();
            return true;
        }

        @Override
        public void setDelegate(Connection delegate) {
        }

        @Override
        public SocketEndpoint getEndpoint() {
            final Socket current = socket;
            final InetSocketAddress endpoint = (address != null || current == null)
                    ? address : (InetSocketAddress) current.getRemoteSocketAddress();
            return new SocketEndpoint.Builder().setAddress(endpoint).build();
        }

        private static void close(Socket toClose) {
            try {
                toClose.close();
            } catch (IOException e) {
                logger.error("Error closing socket: ", e);
            }
        }
    }
}
