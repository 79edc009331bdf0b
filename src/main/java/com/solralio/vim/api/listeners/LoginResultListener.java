package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.LoginFailureResult;
import com.solralio.vim.api.results.LoginResult;

/**
 * Login results listener interface.
 * Supports callback routines.
 */
public interface LoginResultListener extends ResultListener, TimeoutListener {

    /**
     * Invoked upon successful execution of a login request. If the request timed out,
     * onTimeout is called instead.
     *
     * @param result Information about the outcome of the login
     **/
    void onSuccess(LoginResult result);

    /**
     * Invoked upon failed execution of a login request. This may occur due to a user cancellation
     * or a failure of the POI to fulfill the request. If the request timed out, onTimeout is
     * called instead.
     *
     * @param failure Information about the failure
     */
    void onFailure(LoginFailureResult failure);

}
