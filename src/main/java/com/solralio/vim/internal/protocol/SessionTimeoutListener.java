/*
 * Wraps a job's TimeoutListener so that a timeout also ends the pending request of one sale state.
 */
package com.solralio.vim.internal.protocol;

import com.solralio.vim.api.common.TimeoutReason;
import com.solralio.vim.api.listeners.TimeoutListener;

/**
 * Timeout of a service request: the pending request is cleared before the job's listener is told,
 * so the ECR callback sees no pending request and may start the next one.
 */
public class SessionTimeoutListener implements TimeoutListener {

    private final SaleStateHandler state;
    private final TimeoutListener listener;

    public SessionTimeoutListener(SaleStateHandler state, TimeoutListener listener) {
        this.state = state;
        this.listener = listener;
    }

    @Override
    public void onTimeout(TimeoutReason reason) {
        // Runs first even if the wrapped listener throws, so the state never stays pending after a
        // timeout.
        state.clearPendingRequest();
        listener.onTimeout(reason);
    }
}
