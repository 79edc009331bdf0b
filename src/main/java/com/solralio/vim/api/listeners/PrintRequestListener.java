package com.solralio.vim.api.listeners;

import com.solralio.vim.api.device_requests.print.PrintReceiver;
import com.solralio.vim.api.device_requests.print.PrintRequestData;

/**
 * Print listener interface.
 * Supports callback routines for receiving print requests.
 */
public interface PrintRequestListener {

    /***
     * Used for receiving and handling print requests.
     * Print requests are sent to the ECR so that the ECR can print this to its local printer. This
     * contains a PrintRequest from the POI which the ECR shall print to its local printer. The event
     * includes all the data required to service the request. Once the data is sent to the printer,
     * a status response should be communicated back to the POI using the callback receiver.
     * @param request Contains print request data.
     * @param receiver Used to transmit the final status back to POI terminal.
     */
    void onPrintRequest(PrintRequestData request, PrintReceiver receiver);
}
