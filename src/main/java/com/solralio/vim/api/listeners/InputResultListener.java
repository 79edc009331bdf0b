package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.InputFailureResult;
import com.solralio.vim.api.results.InputResult;

/**
 * Input results listener interface.
 * Supports callback routines.
 */
public interface InputResultListener extends ResultListener, TimeoutListener {

    /**
     * Invoked upon successful execution of an input request.
     * If the request timed out, onTimeout is called instead.
     *
     * @param result Information about the outcome of the input.
     **/
    void onSuccess(InputResult result);


    /**
     * Invoked upon failed execution of an input request.
     * This may occur due to a user cancellation or a failure of the POI to fulfill the request. If
     * the request timed out, onTimeout is called instead.
     *
     * @param failure Information about the failure
     */
    void onFailure(InputFailureResult failure);

}
