package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.LogoutFailureResult;
import com.solralio.vim.api.results.LogoutResult;

/**
 * Logout results listener interface.
 * Supports callback routines.
 */
public interface LogoutResultListener extends ResultListener, TimeoutListener {

    /**
     * Invoked upon successful execution of a logout request. If the request timed out,
     * onTimeout is called instead.
     *
     * @param result Information about the outcome of the logout.
     **/
    void onSuccess(LogoutResult result);


    /**
     * Invoked upon failed execution of a logout request. This may occur due to a user cancellation
     * or a failure of the POI to fulfill the request. If the request timed out, onTimeout is
     * called instead.
     *
     * @param failure Information about the failure
     */
    void onFailure(LogoutFailureResult failure);

}
