/*
 * Delivers transaction status outcomes, for both EPAS and Nexo responses, to the
 * TransactionStatusResultListener held in the ECR session. The two handle overloads differ only in
 * the mappers they wrap as suppliers. notifyTransactionStatusResponse takes the listener, clearing
 * the pending request, and then calls only the supplier for the result received. notifyFailure
 * covers failures raised without a response, and both failure paths meet in deliverFailure.
 */
package com.solralio.vim.internal.protocol.common.handlers;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.TransactionStatusResultListener;
import com.solralio.vim.api.parameters.TransactionStatusParameters;
import com.solralio.vim.api.results.TransactionStatusFailureResult;
import com.solralio.vim.api.results.TransactionStatusResult;
import com.solralio.vim.internal.core.TransactionStatusMapper;
import com.solralio.vim.internal.protocol.SaleStateHandler;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status.TransactionStatusRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Result;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status.EpasTransactionStatusResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.transaction_status.NexoTransactionStatusResponse;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that turn an EPAS or Nexo transaction status response, or a failure raised before
 * one arrives, into a callback on the caller's TransactionStatusResultListener.
 */
public class TransactionStatusHandler {

    private static final Logger logger = LoggerFactory.getLogger(TransactionStatusHandler.class);

    /**
     * Throws so that no instance can exist; every member is static.
     */
    private TransactionStatusHandler() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The EPAS mappers of TransactionStatusMapper are wrapped, not called, so they run only if
     * notifyTransactionStatusResponse reaches their branch.
     */
    public static void handle(SaleStateHandler session, MessageHeader requestHeader,
                              TransactionStatusRequest transactionStatusRequest,
                              MessageHeader responseHeader,
                              EpasTransactionStatusResponse transactionStatusResponse) {
        notifyTransactionStatusResponse(session, responseHeader, transactionStatusResponse.Response.Result,
                () -> TransactionStatusMapper.toEpasStatusResult(responseHeader, transactionStatusResponse),
                () -> TransactionStatusMapper.toEpasFailureResult(responseHeader, transactionStatusResponse));
    }

    /**
     * Both overloads take the same TransactionStatusRequest type; only the response type selects
     * the Nexo overload.
     */
    public static void handle(SaleStateHandler session, MessageHeader requestHeader,
                              TransactionStatusRequest transactionStatusRequest,
                              MessageHeader responseHeader,
                              NexoTransactionStatusResponse transactionStatusResponse) {
        notifyTransactionStatusResponse(session, responseHeader, transactionStatusResponse.Response.Result,
                () -> TransactionStatusMapper.toNexoStatusResult(responseHeader, transactionStatusResponse),
                () -> TransactionStatusMapper.toNexoFailureResult(responseHeader, transactionStatusResponse));
    }

    /**
     * The pending request is cleared on every path, before any result is built or delivered.
     */
    private static void notifyTransactionStatusResponse(SaleStateHandler session, MessageHeader responseHeader,
                                                        Result responseResult,
                                                        Supplier<TransactionStatusResult> successResult,
                                                        Supplier<TransactionStatusFailureResult> failureResult) {
        TransactionStatusResultListener listener = ListenerSupport.takeListener(session, TransactionStatusResultListener.class,
                session::clearPendingRequest, logger, responseHeader, "TransactionStatusResponse");
        // When takeListener gives null, neither supplier is called, so no mapping work is done for
        // a dropped response.
        if (listener == null) {
            return;
        }

        // Success and Failure are passed on; any other result is logged with the header ids and
        // the listener gets no callback.
        switch (responseResult) {
            case Success: {
                // Only this supplier runs on success, so the failure mapper is never invoked; the
                // reverse holds in the Failure branch.
                TransactionStatusResult result = successResult.get();
                logger.info("TerminalId: {}, EcrId: {}, Transaction status success: {}", result.getTerminalId(), result.getEcrId(), result);
                ListenerSupport.notifyOnNewThread(() -> listener.onSuccess(result));
                break;
            }
            case Failure: {
                TransactionStatusFailureResult result = failureResult.get();
                deliverFailure(listener, result);
                break;
            }
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unhandled TransactionStatusResponse result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, responseResult);
                break;
        }
    }

    /**
     * For failures without a response: TransactionStatusMapper builds the result from the
     * parameters and the caller's terminal id, error type and message, and no session state
     * changes.
     */
    public static void notifyFailure(TransactionStatusParameters parameters, String terminalId,
                                     TransactionStatusResultListener listener, FailureErrorType errorType,
                                     String message) {
        TransactionStatusFailureResult result = TransactionStatusMapper.buildFailureResult(parameters, terminalId, errorType, message);
        deliverFailure(listener, result);
    }

    /**
     * Shared by both failure paths so they log the same line and hand the callback to
     * ListenerSupport.notifyOnNewThread.
     */
    private static void deliverFailure(TransactionStatusResultListener listener, TransactionStatusFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, Transaction status failure: {}", result.getTerminalId(), result.getEcrId(), result);
        ListenerSupport.notifyOnNewThread(() -> listener.onFailure(result));
    }
}
