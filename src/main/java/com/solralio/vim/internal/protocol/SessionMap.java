/*
 * Lazily creates and keeps one SaleStateHandler per EcrId, using the ProtocolFactory given at
 * construction. get creates a state on a miss, whereas containsSession only checks and never
 * creates. getEcrIds returns a snapshot copy, so callers can iterate it outside the lock while
 * other threads add states. clear drops every state, and the next get for any EcrId starts from a
 * new one.
 */
package com.solralio.vim.internal.protocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One sale state per EcrId, created by the factory the first time the EcrId is looked up. Used
 * from the API threads and the event loop, so every method is synchronized.
 */
public class SessionMap<T extends SaleStateHandler> {

    /**
     * Plain HashMap guarded by this object's monitor; a null EcrId is a valid key and gets its own
     * state.
     */
    private final Map<String, T> sessions = new HashMap<>();
    private final ProtocolFactory factory;

    public SessionMap(ProtocolFactory factory) {
        this.factory = factory;
    }

    /**
     * Never returns null: an unknown EcrId gets a new state, which is kept from then on.
     */
    @SuppressWarnings("unchecked")
    public synchronized T get(String ecrId) {
        T session = sessions.get(ecrId);
        if (session == null) {
            // The cast is unchecked: T is erased, so a factory producing another SaleStateHandler
            // type only fails with ClassCastException where a caller uses the value as T.
            session = (T) factory.createSaleStateHandler();
            sessions.put(ecrId, session);
        }
        return session;
    }

    public synchronized boolean containsSession(String ecrId) {
        // Unlike get, this never creates a state, so callers can test for an EcrId without side
        // effects.
        return sessions.containsKey(ecrId);
    }

    /**
     * Every EcrId that has a state, whether or not a dialogue is in progress.
     */
    public synchronized List<String> getEcrIds() {
        // A copy of the keys, so later additions or a clear do not change the returned list.
        return new ArrayList<>(sessions.keySet());
    }

    public synchronized void clear() {
        sessions.clear();
    }
}
