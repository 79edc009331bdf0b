package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.BalanceInquiryFailureResult;
import com.solralio.vim.api.results.BalanceInquiryResult;

/**
 * BalanceInquiry results listener interface.
 */
public interface BalanceInquiryResultListener extends
    DisplayRequestListener, InputRequestListener, PrintRequestListener, ResultListener,
    TimeoutListener {

    /**
     * Invoked upon successful execution of a BalanceInquiry request. If the request timed out,
     * onTimeout is called instead.
     *
     * @param result Information about the outcome of the BalanceInquiry.
     **/
    void onSuccess(BalanceInquiryResult result);


    /**
     * Invoked upon failed execution of a BalanceInquiry request. This may occur due to a user
     * cancellation or a failure of the POI to fulfill the request.
     * If the request timed out, onTimeout is called instead.
     *
     * @param failure Information about the failure
     */
    void onFailure(BalanceInquiryFailureResult failure);

}
