/*
 * Turns enable service replies into results of the reset context job, delivered on the caller's
 * ResetContextResultListener. handle takes the listener from the session and builds the results
 * from the response header and body. The success result also carries the header's ServiceID.
 * notifyFailure builds the same failure type from the caller's parameters when no response exists.
 * Both failure paths log and call back on a new thread through deliverFailure.
 */
package com.solralio.vim.internal.protocol.common.handlers;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.ResetContextResultListener;
import com.solralio.vim.api.parameters.ResetContextParameters;
import com.solralio.vim.api.results.ResetContextFailureResult;
import com.solralio.vim.api.results.ResetContextResult;
import com.solralio.vim.internal.convert.ProtocolMapper;
import com.solralio.vim.internal.protocol.SaleStateHandler;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.enable_service.EnableServiceRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.enable_service.EnableServiceResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that turn an enable service response (the reset context job), or a failure raised
 * before one arrives, into a callback on the caller's ResetContextResultListener.
 */
public class EnableServiceHandler {

    /**
     * Also passed into takeListener for its lookup messages.
     */
    private static final Logger logger = LoggerFactory.getLogger(EnableServiceHandler.class);

    /**
     * Throwing also blocks reflective instantiation.
     */
    private EnableServiceHandler() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The pending request is cleared on every path, before any result is built or delivered.
     */
    public static void handle(SaleStateHandler session, MessageHeader requestHeader, EnableServiceRequest enableServiceRequest,
                              MessageHeader responseHeader, EnableServiceResponse enableServiceResponse) {
        // The type taken is ResetContextResultListener, since an enable service exchange serves
        // the reset context job. The session's clearing action goes along with it.
        ResetContextResultListener listener = ListenerSupport.takeListener(session, ResetContextResultListener.class,
                session::clearPendingRequest, logger, responseHeader, "EnableServiceResponse");
        // Without a waiting listener the response is dropped.
        if (listener == null) {
            return;
        }

        // Response and Result must be non-null, or the switch throws NullPointerException.
        switch (enableServiceResponse.Response.Result) {
            case Success: {
                // Besides the two IDs, only this success result copies the ServiceID of the
                // response header.
                ResetContextResult result = new ResetContextResult.Builder()
                        .ecrId(responseHeader.SaleID)
                        .terminalId(responseHeader.POIID)
                        .serviceId(responseHeader.ServiceID)
                        .build();
                logger.info("TerminalId: {}, EcrId: {}, Reset context success: {}", result.getTerminalId(), result.getEcrId(), result);
                ListenerSupport.notifyOnNewThread(() -> listener.onSuccess(result));
                break;
            }
            case Failure: {
                // The error type is mapped from ErrorCondition with the header passed along;
                // AdditionalResponse becomes the additional reason.
                ResetContextFailureResult result = new ResetContextFailureResult.Builder()
                        .ecrId(responseHeader.SaleID)
                        .terminalId(responseHeader.POIID)
                        .error(ProtocolMapper.toFailureErrorType(enableServiceResponse.Response.ErrorCondition, responseHeader))
                        .additionalReason(enableServiceResponse.Response.AdditionalResponse)
                        .build();
                deliverFailure(listener, result);
                break;
            }
            // Other Result values are logged as errors only; the listener receives no callback.
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unhandled EnableServiceResponse result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, enableServiceResponse.Response.Result);
                break;
        }
    }

    /**
     * Pre-response failure built from parameters. It has no service ID, since no response header
     * exists, and the session is untouched.
     */
    public static void notifyFailure(ResetContextParameters parameters, String terminalId, ResetContextResultListener listener,
                                     FailureErrorType errorType, String message) {
        ResetContextFailureResult result = new ResetContextFailureResult.Builder()
                .ecrId(parameters.getEcrId())
                .terminalId(terminalId)
                .error(errorType)
                .additionalReason(message)
                .build();
        deliverFailure(listener, result);
    }

    /**
     * Shared by both failure paths: an info log, then a callback on a new thread.
     */
    private static void deliverFailure(ResetContextResultListener listener, ResetContextFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, Reset context failure: {}", result.getTerminalId(), result.getEcrId(), result);
        ListenerSupport.notifyOnNewThread(() -> listener.onFailure(result));
    }
}
