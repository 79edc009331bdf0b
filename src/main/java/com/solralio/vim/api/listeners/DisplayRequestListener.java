package com.solralio.vim.api.listeners;

import com.solralio.vim.api.device_requests.display.DisplayRequestData;

/**
 * DisplayRequest listener interface.
 * Supports callback routines for displaying display requests.
 */
public interface DisplayRequestListener {

    /***
     * Used for receiving and handling display requests.
     * Display requests are sent to the ECR so that the ECR can display this information to the user.
     * @param request Contains display data.
     */
    void onDisplayRequest(DisplayRequestData request);
}
