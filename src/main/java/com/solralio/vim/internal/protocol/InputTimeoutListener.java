/*
 * Clears the pending cancel request, then hands the timeout on to the job's InputResultListener.
 */
package com.solralio.vim.internal.protocol;

import com.solralio.vim.api.common.TimeoutReason;
import com.solralio.vim.api.listeners.InputResultListener;
import com.solralio.vim.api.listeners.TimeoutListener;

/**
 * Timeout of an input request of the ECR: the input request, held as the pending cancel request,
 * is cleared before the job's listener is told.
 */
public class InputTimeoutListener implements TimeoutListener {

    private final SaleStateHandler state;
    private final InputResultListener listener;

    public InputTimeoutListener(SaleStateHandler state, InputResultListener listener) {
        this.state = state;
        this.listener = listener;
    }

    @Override
    public void onTimeout(TimeoutReason reason) {
        // Cleared first, so the state no longer holds the timed-out request by the time the
        // listener reacts.
        state.clearPendingCancelRequest();
        listener.onTimeout(reason);
    }
}
