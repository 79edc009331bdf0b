/*
 * Carries one communication-error event to the ECR listener's onCommunicationErrorEvent when run,
 * so GpaProtocolHandler can deliver the event on a fresh thread instead of the thread that
 * reported it.
 */
package com.solralio.vim.internal.protocol.gpa;

import com.solralio.vim.api.events.CommunicationErrorEvent;
import com.solralio.vim.api.listeners.VimApiListener;

final class CommunicationErrorNotifier implements Runnable {
    private VimApiListener listener;
    private CommunicationErrorEvent event;

    CommunicationErrorNotifier(GpaProtocolHandler ph, VimApiListener aListener, CommunicationErrorEvent e) {
        listener = aListener;
        event = e;
    }

    @Override
    public final void run() {
        listener.onCommunicationErrorEvent(event);
    }
}
