package com.solralio.vim.internal.transport;

/**
 * Represents an object that listens to event occurring in a Connection
 */
public interface ConnectionListener {

    /**
     * Called when the Connection could not be established
     */
    void onConnectFailed();

    /**
     * Called when a Message is received from the other endpoint
     *
     * @param message Received Message
     */
    void onMessage(ByteMessage message);

    /**
     * Called in case of an error.
     *
     * @param errorText Error text
     */
    void onError(String errorText);

    /**
     * Called when the current Connection is closed
     */
    void onDisconnected();
}
