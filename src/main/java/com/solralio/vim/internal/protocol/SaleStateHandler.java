/*
 * Per-ECR dialogue state that the response handlers consult and clear. EventHandler always calls
 * hasListenerOfType before getListener, so getListener is only reached when a listener of that
 * type is known to exist.
 */
package com.solralio.vim.internal.protocol;

/**
 * State of the sale dialogues of one ECR: the pending request, the pending cancel request and the
 * listener waiting for the result.
 */
public interface SaleStateHandler {

    void setLoggedOut(boolean loggedOut);

    void clearPendingRequest();

    void clearPendingCancelRequest();

    void reset();

    boolean hasPendingRequest();

    boolean hasPendingCancelRequest();

    boolean hasListenerOfType(Class<?> aClass);

    <T> T getListener(Class<T> aClass);
}
