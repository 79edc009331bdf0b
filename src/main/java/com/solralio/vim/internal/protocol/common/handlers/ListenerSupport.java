/*
 * Gives the handlers in this package one way to look up the session's listener and to run
 * callbacks off the calling thread. findListener is the plain lookup. takeListener wraps it for
 * responses and then runs a clearing step that the caller supplies, so each handler chooses which
 * session slot it frees.
 */
package com.solralio.vim.internal.protocol.common.handlers;

import com.solralio.vim.internal.protocol.SaleStateHandler;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;

import org.slf4j.Logger;

/**
 * Steps the handlers of this package share when they pass a message of the terminal on to the ECR:
 * finding the session's listener for it, and calling that listener on a new thread.
 */
class ListenerSupport {

    private ListenerSupport() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Returns the session's listener of the given type. Without one, the handler's logger records
     * as an error that the received message cannot be passed on, and null is returned.
     */
    static <T> T findListener(SaleStateHandler session, Class<T> listenerType, Logger logger,
                              MessageHeader header, String messageName) {
        // The check comes first, so a missing listener is reported with the message name and
        // listener type instead of reaching getListener.
        if (!session.hasListenerOfType(listenerType)) {
            logger.error("TerminalId: {}, EcrId: {}, Unable to notify ECR about received {}. No {} available",
                    header.POIID, header.SaleID, messageName, listenerType.getSimpleName());
            return null;
        }
        return session.getListener(listenerType);
    }

    /**
     * As findListener, for a response that ends a request: the slot holding the request (the
     * pending request or the pending cancel request) is cleared whether or not a listener is found,
     * after the listener has been fetched.
     */
    static <T> T takeListener(SaleStateHandler session, Class<T> listenerType, Runnable clearSlot, Logger logger,
                              MessageHeader responseHeader, String responseName) {
        T listener = findListener(session, listenerType, logger, responseHeader, responseName);
        // clearSlot runs on the handler's thread before any callback thread is started, so the
        // slot is already free when listener code runs.
        clearSlot.run();
        return listener;
    }

    /**
     * Listener code runs on a new thread each time, so the handler returns without waiting for it.
     */
    static void notifyOnNewThread(Runnable notification) {
        // The threads are neither named nor pooled. An exception thrown by the listener ends only
        // that thread and never reaches the handler.
        new Thread(notification).start();
    }
}
