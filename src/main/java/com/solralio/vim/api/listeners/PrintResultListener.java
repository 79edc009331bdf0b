package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.PrintFailureResult;
import com.solralio.vim.api.results.PrintResult;

/**
 * Print results listener interface.
 * Support callback routines.
 */
public interface PrintResultListener extends ResultListener, TimeoutListener {

    /**
     * Invoked upon successful execution of a print request. If the request timed out,
     * onTimeout is called instead.
     *
     * @param result Information about the outcome of the print request.
     **/
    void onSuccess(PrintResult result);


    /**
     * Invoked upon failed execution of a print request. This may occur due to a user cancellation
     * or a failure of the POI to fulfill the request. If the request timed out, onTimeout is
     * called instead.
     *
     * @param failure Information about the failure
     */
    void onFailure(PrintFailureResult failure);

}
