package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.AccountSelectionFailureResult;
import com.solralio.vim.api.results.AccountSelectionResult;

/**
 * AccountSelection results listener interface.
 */
public interface AccountSelectionResultListener extends
    DisplayRequestListener, InputRequestListener, PrintRequestListener, ResultListener,
    TimeoutListener {

    /**
     * Invoked upon successful execution of an AccountSelection request. This may result from
     * a user performing the account selection at the POI, or there not being more than one
     * account available to select from so no prompt is required. If the request timed out,
     * onTimeout is called instead.
     *
     * @param result Information about the outcome of the AccountSelection.
     **/
    void onSuccess(AccountSelectionResult result);


    /**
     * Invoked upon failed execution of an AccountSelection request. This may occur due to a user
     * cancellation or a failure of the POI to fulfill the request.
     * If the request timed out, onTimeout is called instead.
     *
     * @param failure Information about the failure
     */
    void onFailure(AccountSelectionFailureResult failure);

}
