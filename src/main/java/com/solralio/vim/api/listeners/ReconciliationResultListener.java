package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.ReconciliationFailureResult;
import com.solralio.vim.api.results.ReconciliationResult;

/**
 * Reconciliation results listener interface.
 */
public interface ReconciliationResultListener extends
    DisplayRequestListener, InputRequestListener, PrintRequestListener, ResultListener,
    TimeoutListener {

    /**
     * Invoked upon successful execution of a reconciliation request. If the request timed out,
     * onTimeout is called instead.
     *
     * @param result Information about the outcome of the reconciliation.
     **/
    void onSuccess(ReconciliationResult result);


    /**
     * Invoked upon failed execution of a reconciliation request. This may occur due to a user
     * cancellation or a failure of the POI to fulfill the request.
     * If the request timed out, onTimeout is called instead.
     *
     * @param failure Information about the failure
     */
    void onFailure(ReconciliationFailureResult failure);

}
