/*
 * Carries one timeout reason to a TimeoutListener's onTimeout when run; the event loop starts it
 * on a new thread so the ECR callback runs outside the loop.
 */
package com.solralio.vim.internal.protocol.gpa;

import com.solralio.vim.api.common.TimeoutReason;
import com.solralio.vim.api.listeners.TimeoutListener;

/**
 * Helper class for notifying ECR software of timeout events.
 */
final class TimeoutNotifier implements Runnable {
    private TimeoutListener listener;
    private TimeoutReason reason;

    TimeoutNotifier(GpaProtocolHandler handler, TimeoutListener aListener, TimeoutReason timeoutReason) {
        listener = aListener;
        reason = timeoutReason;
    }

    @Override
    public final void run() {
        listener.onTimeout(reason);
    }
}
