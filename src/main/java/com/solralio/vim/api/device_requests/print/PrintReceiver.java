package com.solralio.vim.api.device_requests.print;

/**
 * The interface Print receiver.
 */
public interface PrintReceiver {

    /**
     * Print success.
     */
    void printSuccess();

    /**
     * Print failure.
     */
    void printFailure();
}
