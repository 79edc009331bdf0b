package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.AccountOperationSelectionFailureResult;
import com.solralio.vim.api.results.AccountOperationSelectionResult;

/**
 * AccountOperationSelection results listener interface.
 */
public interface AccountOperationSelectionResultListener extends
    DisplayRequestListener, InputRequestListener, PrintRequestListener, ResultListener,
    TimeoutListener {

    /**
     * Invoked upon successful execution of an AccountOperationSelection request. If the request
     * timed out, onTimeout is called instead.
     *
     * @param result Information about the outcome of the AccountOperationSelection.
     **/
    void onSuccess(AccountOperationSelectionResult result);


    /**
     * Invoked upon failed execution of an AccountOperationSelection request. This may occur due to
     * a user cancellation or a failure of the POI to fulfill the request.
     * If the request timed out, onTimeout is called instead.
     *
     * @param failure Information about the failure
     */
    void onFailure(AccountOperationSelectionFailureResult failure);

}
