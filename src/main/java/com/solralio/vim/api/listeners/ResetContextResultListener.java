/*
 * Callback contract for a reset-context request, covering display, input and print requests,
 * timeouts, and its success or failure outcome.
 */
package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.ResetContextFailureResult;
import com.solralio.vim.api.results.ResetContextResult;

public interface ResetContextResultListener extends
    DisplayRequestListener, InputRequestListener, PrintRequestListener,
    ResultListener, TimeoutListener {
    void onSuccess(ResetContextResult result);
    void onFailure(ResetContextFailureResult result);
}
