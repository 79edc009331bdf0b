package com.solralio.vim.api.listeners;

import com.solralio.vim.api.device_requests.input.InputReceiver;
import com.solralio.vim.api.device_requests.input.InputRequestAbortedData;
import com.solralio.vim.api.device_requests.input.InputRequestData;

/**
 * InputRequest listener interface.
 * Supports callback routines for receiving input requests and request aborts.
 */
public interface InputRequestListener {

    /***
     * Used for receiving and handling input requests.
     * Input requests are sent to the ECR so that the ECR can request input from the user. This
     * contains information about an input request from the POI which can be accomplished by the ECR.
     * The event includes all the data required to service the request. Once the input is received,
     * this should be communicated back to the POI using the callback receiver.
     * @param request Contains input request data.
     * @param receiver The object that can be used to communicate status, input or cancellation back to the POI.
     */
    void onInputRequest(InputRequestData request, InputReceiver receiver);

    /***
     * Invoked when an InputRequest has been aborted.
     * Shall be sent by the POI to the ECR when a previous InputRequest has been aborted. This may occur if
     * the user cancels the request at the POI before it is fulfilled. This allows the ECR to clean up any
     * operation related to monitoring for input and close any display showing the InputRequest from the POI.
     * @param request Contains input request aborted data.
     */
    void onInputRequestAborted(InputRequestAbortedData request);

}
