package com.solralio.vim.internal.protocol.gpa.payment.notify;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.TransactionResultListener;
import com.solralio.vim.api.parameters.TransactionParameters;
import com.solralio.vim.api.results.TransactionFailureResult;
import com.solralio.vim.api.results.TransactionResult;
import com.solralio.vim.internal.mapping.TransactionResultMapper;
import com.solralio.vim.internal.protocol.ListenerRegistry;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.gpa.json.transport_objects.request.payment.GpaPaymentRequest;
import com.solralio.vim.internal.protocol.gpa.json.transport_objects.response.payment.GpaPaymentResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that turn a GPA payment response, or a failure raised before one arrives, into a
 * callback on the caller's TransactionResultListener.
 */
public class PaymentResultNotifier {

    private static final Logger logger = LoggerFactory.getLogger(PaymentResultNotifier.class);

    private PaymentResultNotifier() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The session is released on every path: once if no listener is registered, otherwise right
     * after the listener has been fetched and before any result is built or delivered.
     */
    public static void notifyPaymentResponse(ListenerRegistry session, MessageHeader requestHeader,
                                             GpaPaymentRequest paymentRequest,
                                             MessageHeader responseHeader,
                                             GpaPaymentResponse paymentResponse) {
        // Without a listener the response is only logged; it is not delivered anywhere.
        if (!session.hasListener(TransactionResultListener.class)) {
            logger.error("TerminalId: {}, EcrId: {}, Unable to notify ECR about received PaymentResponse. "
                    + "No TransactionResultListener available", responseHeader.POIID, responseHeader.SaleID);
            session.release();
            return;
        }
        TransactionResultListener listener = session.getListener(TransactionResultListener.class);
        session.release();

        // Only Success and Failure reach the listener; any other result value is logged and the
        // caller gets no callback at all.
        switch (paymentResponse.Response.Result) {
            case Success: {
                TransactionResult result = TransactionResultMapper.createSuccessResult(responseHeader,
                        paymentResponse);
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
                TransactionFailureResult result = TransactionResultMapper.createFailureResult(paymentRequest,
                        responseHeader, paymentResponse);
                logFailure(result);
                dispatchFailure(listener, result);
                break;
            }
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unhandled PaymentResponse result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, paymentResponse.Response.Result);
                break;
        }
    }

    private static void logFailure(TransactionFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, {} transaction failure: {}",
                result.getTerminalId(), result.getEcrId(), result.getTransactionType(), result);
    }

    /**
     * Builds a failure from the transaction parameters rather than from a terminal response; the
     * message argument is not passed into the result.
     */
    public static void reportFailure(TransactionParameters parameters, String originalEcrId,
                                     TransactionResultListener listener, FailureErrorType errorType,
                                     String message) {
        TransactionFailureResult transactionFailureResult = TransactionResultMapper.createParametersFailureResult(
                parameters, originalEcrId, errorType, null);
        logFailure(transactionFailureResult);
        dispatchFailure(listener, transactionFailureResult);
    }

    // The listener is notified on its own thread
    private static void dispatchFailure(TransactionResultListener listener,
                                        final TransactionFailureResult failure) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                listener.onFailure(failure);
            }
        }).start();
    }
}
