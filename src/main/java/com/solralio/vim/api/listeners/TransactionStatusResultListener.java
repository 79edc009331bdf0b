package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.TransactionStatusFailureResult;
import com.solralio.vim.api.results.TransactionStatusResult;

/**
 * TransactionStatus results listener interface.
 * Supports callback routines.
 */
public interface TransactionStatusResultListener extends ResultListener, TimeoutListener {

    /**
     * Invoked upon successful execution of a transaction status request. If the request timed out,
     * onTimeout is called instead.
     *
     * @param result Information about the outcome of the transaction status request.
     **/
    void onSuccess(TransactionStatusResult result);


    /**
     * Invoked upon failed execution of a transaction status request. This may occur
     * due to a user cancellation or a failure of the POI to fulfill the request. If the request
     * timed out, onTimeout is called instead.
     *
     * @param failure Information about the failure
     */
    void onFailure(TransactionStatusFailureResult failure);

}
