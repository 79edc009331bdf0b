package com.solralio.vim.internal.transport;

/**
 * Abstract superclass for specific implementations
 */
public interface Connection {

    /**
     * Releases (un-initialises) the connection.
     * Actual behaviour depends on specific implementation.
     */
    void release();

    /**
     * Starts the connection (opens it and starts reading).
     * Actual behaviour depends on specific implementation.
     */
    void start();

    /**
     * Checks whether the connection is already established.
     *
     * @return connection status flag
     */
    boolean isConnected();

    /**
     * Terminates a previously established connection.
     * Actual behaviour depends on specific implementation.
     */
    void disconnect();

    /**
     * Checks whether the connection is busy.
     *
     * @return busy flag
     */
    boolean isBusy();

    /**
     * The method is called to activate internal timers.
     */
    void startMonitoring();

    /**
     * The method is called to deactivate internal timers.
     */
    void stopMonitoring();

    /**
     * Sets a new Connection listener to be called when Connection events occur.
     * Actual behaviour depends on specific implementation.
     *
     * @param listener connection listener instance
     */
    void setListener(ConnectionListener listener);

    /**
     * Sends the given Message.
     * Actual behaviour depends on specific implementation.
     *
     * @param message data message to be sent
     */
    void send(ByteMessage message);

    /**
     * Sets a new Connection delegate.
     *
     * @param delegate delegate connection
     */
    void setDelegate(Connection delegate);

    /**
     * Returns the network endpoint on which the connection is established.
     *
     * @return connection endpoint
     */
    SocketEndpoint getEndpoint();
}
