package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.CardInfoFailureResult;
import com.solralio.vim.api.results.CardInfoResult;

/**
 * CardInfo results listener interface.
 */
public interface CardInfoResultListener extends
    DisplayRequestListener, InputRequestListener, PrintRequestListener, ResultListener,
    TimeoutListener {

    /**
     * Invoked upon successful execution of a CardInfo request. If the request timed out,
     * onTimeout is called instead.
     *
     * @param result Information about the outcome of the CardInfo.
     **/
    void onSuccess(CardInfoResult result);


    /**
     * Invoked upon failed execution of a CardInfo request. This may occur due to a user
     * cancellation or a failure of the POI to fulfill the request.
     * If the request timed out, onTimeout is called instead.
     *
     * @param failure Information about the failure
     */
    void onFailure(CardInfoFailureResult failure);

}
