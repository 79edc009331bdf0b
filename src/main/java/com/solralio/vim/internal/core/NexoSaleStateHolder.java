package com.solralio.vim.internal.core;

import com.solralio.vim.api.listeners.ResultListener;
import com.solralio.vim.internal.protocol.SaleStateHandler;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;

/**
 * Holds the state of a sale operation for the Nexo protocol: the pending request,
 * the pending cancel request and the listener waiting for the result.
 */
public class NexoSaleStateHolder implements SaleStateHandler {

    /**
     * Starts true, and reset() sets it back to true.
     */
    private boolean loggedOut;
    private NexoSaleToPOIRequest pendingRequest;
    private NexoSaleToPOIRequest pendingCancelRequest;
    /**
     * A single listener is shared by the pending request and the pending cancel request. Whichever
     * is stored last replaces it, and clearing either one also clears it.
     */
    private ResultListener listener;

    public NexoSaleStateHolder() {
        this.loggedOut = true;
    }

    public boolean isLoggedOut() {
        return loggedOut;
    }

    @Override
    public void setLoggedOut(boolean loggedOut) {
        this.loggedOut = loggedOut;
    }

    public NexoSaleToPOIRequest getPendingRequest() {
        return pendingRequest;
    }

    public NexoSaleToPOIRequest getPendingCancelRequest() {
        return pendingCancelRequest;
    }

    /**
     * Overwrites any earlier pending request and replaces the shared listener.
     */
    public void storePendingRequest(NexoSaleToPOIRequest request, ResultListener listener) {
        this.pendingRequest = request;
        this.listener = listener;
    }

    /**
     * Replaces the shared listener, so a listener stored with the pending request is no longer
     * reachable.
     */
    public void storePendingCancelRequest(NexoSaleToPOIRequest request, ResultListener listener) {
        this.pendingCancelRequest = request;
        this.listener = listener;
    }

    @Override
    public void clearPendingRequest() {
        this.pendingRequest = null;
        this.listener = null;
    }

    /**
     * Also drops the listener, even if it was stored with the pending request.
     */
    @Override
    public void clearPendingCancelRequest() {
        this.pendingCancelRequest = null;
        this.listener = null;
    }

    @Override
    public void reset() {
        this.loggedOut = true;
        this.pendingRequest = null;
        this.pendingCancelRequest = null;
        this.listener = null;
    }

    @Override
    public boolean hasPendingRequest() {
        if (pendingRequest != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean hasPendingCancelRequest() {
        if (pendingCancelRequest != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for the listener's own class and any superclass or interface it implements. Always
     * false when no listener is stored.
     */
    @Override
    public boolean hasListenerOfType(Class<?> aClass) {
        if ((listener != null) && (aClass.isAssignableFrom(listener.getClass()))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when no listener is stored. Throws ClassCastException if the stored listener is
     * not of the given type, so callers should check hasListenerOfType first.
     */
    @Override
    public <T> T getListener(Class<T> aClass) {
        return aClass.cast(listener);
    }
}
