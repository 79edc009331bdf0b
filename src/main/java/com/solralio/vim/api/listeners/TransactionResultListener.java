package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.TransactionFailureResult;
import com.solralio.vim.api.results.TransactionResult;

/**
 * Transaction results listener interface.
 * Supports callback routines.
 */
public interface TransactionResultListener extends
    DisplayRequestListener, InputRequestListener, PrintRequestListener, ResultListener,
    TimeoutListener {

    /**
     * Invoked upon successful execution of a transaction request. If the request timed out,
     * onTimeout is called instead.
     *
     * @param result Information about the outcome of the transaction
     **/
    void onSuccess(TransactionResult result);


    /**
     * Invoked upon failed execution of a transaction request. This may occur due to a user
     * cancellation or a failure of the POI to fulfill the request. If the request timed out,
     * onTimeout is called instead.
     *
     * @param failure Information about the failure
     */
    void onFailure(TransactionFailureResult failure);

}
