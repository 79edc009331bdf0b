/*
 * Answers one terminal print request with the ECR's outcome. Success sends a PrintResponse and
 * failure sends an error response through the MessageSender. Both are sent only when the request's
 * ResponseMode awaits an answer. The header and request stored at construction identify which
 * request is being answered.
 */
package com.solralio.vim.internal.protocol;

import com.solralio.vim.api.device_requests.print.PrintReceiver;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.ResponseMode;

/**
 * The receiver given to the ECR for one print request of the terminal; the ECR's outcome answers
 * that request with a PrintResponse. An Immediate request was already answered when it arrived and
 * a NotRequired one wants no answer, so only the other modes are answered here.
 */
public class PrintContext implements PrintReceiver {

    private final MessageSender sender;
    private final MessageHeader messageHeader;
    private final PrintRequest printRequest;

    public PrintContext(MessageSender sender, MessageHeader messageHeader, PrintRequest printRequest) {
        this.sender = sender;
        this.messageHeader = messageHeader;
        this.printRequest = printRequest;
    }

    @Override
    public void printSuccess() {
        if (awaitsResponse()) {
            sender.sendPrintResponse(messageHeader, printRequest);
        }
    }

    @Override
    public void printFailure() {
        if (awaitsResponse()) {
            sender.sendPrintErrorResponse(messageHeader, printRequest);
        }
    }

    /**
     * Reads the mode on every call, and PrintOutput must be non-null; Immediate gives false, while
     * a null mode matches neither excluded value and so gives true.
     */
    private boolean awaitsResponse() {
        ResponseMode mode = printRequest.PrintOutput.ResponseMode;
        return mode != ResponseMode.Immediate && mode != ResponseMode.NotRequired;
    }
}
