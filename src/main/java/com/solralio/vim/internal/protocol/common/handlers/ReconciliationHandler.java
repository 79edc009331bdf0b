/*
 * Delivers reconciliation outcomes to the ReconciliationResultListener held in the ECR session.
 * handle takes the listener with takeListener, which clears the session's pending request rather
 * than a pending cancel request. ReconciliationMapper then builds the success or failure result
 * from the response header and body. notifyFailure builds a failure from the caller's parameters
 * instead, and both failure paths meet in deliverFailure.
 */
package com.solralio.vim.internal.protocol.common.handlers;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.ReconciliationResultListener;
import com.solralio.vim.api.parameters.ReconciliationParameters;
import com.solralio.vim.api.results.ReconciliationFailureResult;
import com.solralio.vim.api.results.ReconciliationResult;
import com.solralio.vim.internal.core.ReconciliationMapper;
import com.solralio.vim.internal.protocol.SaleStateHandler;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reconciliation.ReconciliationRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation.ReconciliationResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that turn a reconciliation response, or a failure raised before one arrives,
 * into a callback on the caller's ReconciliationResultListener.
 */
public class ReconciliationHandler {

    private static final Logger logger = LoggerFactory.getLogger(ReconciliationHandler.class);

    /**
     * Throws so that no instance can be made, even reflectively.
     */
    private ReconciliationHandler() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The pending request is cleared on every path, before any result is built or delivered.
     */
    public static void handle(SaleStateHandler session, MessageHeader requestHeader, ReconciliationRequest reconciliationRequest,
                              MessageHeader responseHeader, ReconciliationResponse reconciliationResponse) {
        ReconciliationResultListener listener = ListenerSupport.takeListener(session, ReconciliationResultListener.class,
                session::clearPendingRequest, logger, responseHeader, "ReconciliationResponse");
        // No listener means the response is dropped after the pending request has been cleared.
        if (listener == null) {
            return;
        }

        // Success and Failure are the only results passed on; any other value is logged with the
        // ids from the response header and nothing is delivered.
        switch (reconciliationResponse.Response.Result) {
            case Success: {
                // Every field of the result, the ids included, comes from ReconciliationMapper
                // rather than being set here.
                ReconciliationResult result = ReconciliationMapper.toReconciliationResult(responseHeader, reconciliationResponse);
                logger.info("TerminalId: {}, EcrId: {}, Reconciliation success: {}", result.getTerminalId(), result.getEcrId(), result);
                ListenerSupport.notifyOnNewThread(() -> listener.onSuccess(result));
                break;
            }
            case Failure: {
                ReconciliationFailureResult result = ReconciliationMapper.toReconciliationFailureResult(responseHeader, reconciliationResponse);
                deliverFailure(listener, result);
                break;
            }
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unhandled ReconciliationResponse result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, reconciliationResponse.Response.Result);
                break;
        }
    }

    /**
     * Used when no response exists: ReconciliationMapper builds the failure from the parameters
     * and the caller's terminal id, error type and message, and no session is touched.
     */
    public static void notifyFailure(ReconciliationParameters parameters, String terminalId, ReconciliationResultListener listener,
                                     FailureErrorType errorType, String message) {
        ReconciliationFailureResult result = ReconciliationMapper.createReconciliationFailure(parameters, terminalId, errorType, message);
        deliverFailure(listener, result);
    }

    /**
     * Logs the failure with its ids, then passes the callback to
     * ListenerSupport.notifyOnNewThread.
     */
    private static void deliverFailure(ReconciliationResultListener listener, ReconciliationFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, Reconciliation failure: {}", result.getTerminalId(), result.getEcrId(), result);
        ListenerSupport.notifyOnNewThread(() -> listener.onFailure(result));
    }
}
