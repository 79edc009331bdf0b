/*
 * Clears the pending cancel request, then tells the print dialogue about the timeout.
 */
package com.solralio.vim.internal.protocol;

import com.solralio.vim.api.common.TimeoutReason;
import com.solralio.vim.api.listeners.PrintResultListener;
import com.solralio.vim.api.listeners.TimeoutListener;

/**
 * Timeout of one print request of a print dialogue: the print request, held as the pending cancel
 * request, is cleared before the dialogue is told, which ends the dialogue.
 */
public class PrintTimeoutListener implements TimeoutListener {

    private final SaleStateHandler state;
    private final PrintResultListener dialogue;

    public PrintTimeoutListener(SaleStateHandler state, PrintResultListener dialogue) {
        this.state = state;
        this.dialogue = dialogue;
    }

    @Override
    public void onTimeout(TimeoutReason reason) {
        // Cleared before the dialogue is told, so ending the dialogue does not leave the timed-out
        // print request pending.
        state.clearPendingCancelRequest();
        dialogue.onTimeout(reason);
    }
}
