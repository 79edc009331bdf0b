/*
 * Delivers EPAS and Nexo payment outcomes to the session's TransactionResultListener. Each handle
 * overload supplies the response's Result and two Suppliers over ResponseMapper, so mapping
 * happens only for the branch that is taken and only when a listener exists. The listener lookup
 * and the starting of callback threads are done here directly, not through ListenerSupport. The
 * order is still the same as in the other handlers: look up, clear the pending request, map, log,
 * then call back on a new thread. notifyFailure reuses logFailure and dispatchFailure for failures
 * found locally.
 */
package com.solralio.vim.internal.protocol.common.handlers;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.TransactionResultListener;
import com.solralio.vim.api.parameters.TransactionParameters;
import com.solralio.vim.api.results.TransactionFailureResult;
import com.solralio.vim.api.results.TransactionResult;
import com.solralio.vim.internal.core.ResponseMapper;
import com.solralio.vim.internal.protocol.SaleStateHandler;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.EpasPaymentRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Result;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.EpasPaymentResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.payment.NexoPaymentRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.payment.NexoPaymentResponse;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that turn an EPAS or Nexo payment response, or a failure raised before one
 * arrives, into a callback on the caller's TransactionResultListener.
 */
public class PaymentHandler {

    private static final Logger logger = LoggerFactory.getLogger(PaymentHandler.class);

    private PaymentHandler() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * EPAS payment: the failure Supplier is also given the original paymentRequest, while the
     * success Supplier reads only the response.
     */
    public static void handle(SaleStateHandler session, MessageHeader requestHeader,
                              EpasPaymentRequest paymentRequest,
                              MessageHeader responseHeader,
                              EpasPaymentResponse paymentResponse) {
        // The response name is a parameter because the routine is shared; it affects only the log
        // text.
        notifyPaymentResponse(session, responseHeader, "PaymentResponse", paymentResponse.Response.Result,
                () -> ResponseMapper.fromEpasPayment(responseHeader, paymentResponse),
                () -> ResponseMapper.fromEpasPaymentFailure(paymentRequest, responseHeader, paymentResponse));
    }

    /**
     * Nexo payment: same shape as the EPAS overload, using the Nexo methods of ResponseMapper.
     */
    public static void handle(SaleStateHandler session, MessageHeader requestHeader,
                              NexoPaymentRequest paymentRequest,
                              MessageHeader responseHeader,
                              NexoPaymentResponse paymentResponse) {
        notifyPaymentResponse(session, responseHeader, "PaymentResponse", paymentResponse.Response.Result,
                () -> ResponseMapper.fromNexoPayment(responseHeader, paymentResponse),
                () -> ResponseMapper.fromNexoPaymentFailure(paymentRequest, responseHeader, paymentResponse));
    }

    /**
     * The pending request is cleared on every path: once if no listener is registered, otherwise
     * right after the listener has been fetched and before any result is built or delivered.
     * ReversalHandler delivers reversal responses through here as well.
     */
    static void notifyPaymentResponse(SaleStateHandler session, MessageHeader responseHeader,
                                      String responseName, Result responseResult,
                                      Supplier<TransactionResult> successResult,
                                      Supplier<TransactionFailureResult> failureResult) {
        // Without a listener the response is only logged; it is not delivered anywhere.
        if (!session.hasListenerOfType(TransactionResultListener.class)) {
            logger.error("TerminalId: {}, EcrId: {}, Unable to notify ECR about received {}. "
                    + "No TransactionResultListener available", responseHeader.POIID, responseHeader.SaleID, responseName);
            session.clearPendingRequest();
            return;
        }
        // The listener is fetched before the slot is cleared, the same order
        // ListenerSupport.takeListener uses.
        TransactionResultListener listener = session.getListener(TransactionResultListener.class);
        session.clearPendingRequest();

        // Only Success and Failure reach the listener; any other result value is logged and the
        // caller gets no callback at all.
        switch (responseResult) {
            case Success: {
                // Mapping runs only here, after the listener check, so a response with no listener
                // is never mapped.
                TransactionResult result = successResult.get();
                // The transaction type is read from the mapped result, so this one log line serves
                // every transaction type the result can carry.
                logger.info("TerminalId: {}, EcrId: {}, {} transaction success: {}",
                        result.getTerminalId(), result.getEcrId(), result.getTransactionType(), result);
                // The success callback runs on a new thread, so this method returns without
                // waiting for listener code.
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        listener.onSuccess(result);
                    }
                }).start();
                break;
            }
            case Failure: {
                TransactionFailureResult result = failureResult.get();
                // The failure is logged before the callback thread starts, so the entry is written
                // even if the listener's thread fails.
                logFailure(result);
                dispatchFailure(listener, result);
                break;
            }
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unhandled {} result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, responseName, responseResult);
                break;
        }
    }

    /**
     * Shared by the response failure path and notifyFailure so both write the same log line.
     */
    private static void logFailure(TransactionFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, {} transaction failure: {}",
                result.getTerminalId(), result.getEcrId(), result.getTransactionType(), result);
    }

    /**
     * Builds a failure from the transaction parameters rather than from a terminal response; the
     * message argument is not passed into the result.
     */
    public static void notifyFailure(TransactionParameters parameters, String terminalId,
                                     TransactionResultListener listener, FailureErrorType errorType,
                                     String message) {
        // ResponseMapper builds the failure from the transaction parameters and terminalId. Unlike
        // the response path, no session state is read or cleared here.
        TransactionFailureResult transactionFailureResult = ResponseMapper.failureFromParameters(
                parameters, terminalId, errorType, null);
        logFailure(transactionFailureResult);
        dispatchFailure(listener, transactionFailureResult);
    }

    // The listener is notified on its own thread
    private static void dispatchFailure(TransactionResultListener listener,
                                        final TransactionFailureResult failure) {
        // An exception thrown by onFailure ends only this thread and is never seen by the caller
        // of dispatchFailure.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                listener.onFailure(failure);
            }
        }).start();
    }
}
