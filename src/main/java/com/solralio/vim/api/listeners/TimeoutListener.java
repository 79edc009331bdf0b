package com.solralio.vim.api.listeners;

import com.solralio.vim.api.common.TimeoutReason;

/**
 * Timeout listener interface.
 */
public interface TimeoutListener {

    /**
     * Invoked upon terminal receiving a time out from execution of a request.
     *
     * @param cause Reason of the timeout.
     */
    void onTimeout(TimeoutReason cause);

}
