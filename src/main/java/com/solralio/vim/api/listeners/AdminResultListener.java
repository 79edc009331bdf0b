package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.AdminFailureResult;
import com.solralio.vim.api.results.AdminResult;

/**
 * admin results listener interface.
 * Supports callback routines.
 */
public interface AdminResultListener extends
    DisplayRequestListener, InputRequestListener, PrintRequestListener, ResultListener,
    TimeoutListener {

    /**
     * Invoked upon successful execution of an admin request. If the request timed out, onTimeout
     * is called instead.
     *
     * @param result Information about the outcome of the admin request.
     */
    void onSuccess(AdminResult result);

    /**
     * Invoked upon failed execution of an admin request. This may occur due to a user cancellation
     * or a failure of the POI to fulfill the request. If the request timed out, onTimeout is
     * called instead.
     *
     * @param failure Information about the failure
     */
    void onFailure(AdminFailureResult failure);

}
