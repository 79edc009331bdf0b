package com.solralio.vim.internal.protocol.common.handlers;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.BalanceInquiryResultListener;
import com.solralio.vim.api.parameters.BalanceInquiryParameters;
import com.solralio.vim.api.results.BalanceInquiryFailureResult;
import com.solralio.vim.api.results.BalanceInquiryResult;
import com.solralio.vim.internal.convert.ProtocolMapper;
import com.solralio.vim.internal.protocol.SaleStateHandler;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.balance_inquiry.BalanceInquiryRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.balance_inquiry.BalanceInquiryResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that turn a balance inquiry response, or a failure raised before one arrives,
 * into a callback on the caller's BalanceInquiryResultListener.
 */
public class BalanceInquiryHandler {

    private static final Logger logger = LoggerFactory.getLogger(BalanceInquiryHandler.class);

    private BalanceInquiryHandler() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The pending request is cleared on every path, before any result is built or delivered.
     */
    public static void handle(SaleStateHandler session, MessageHeader requestHeader, BalanceInquiryRequest balanceInquiryRequest,
                              MessageHeader responseHeader, BalanceInquiryResponse balanceInquiryResponse) {
        if (!session.hasListenerOfType(BalanceInquiryResultListener.class)) {
            logger.error("TerminalId: {}, EcrId: {}, Unable to notify ECR about received BalanceInquiryResponse. "
                    + "No BalanceInquiryResultListener available", responseHeader.POIID, responseHeader.SaleID);
            session.clearPendingRequest();
            return;
        }
        BalanceInquiryResultListener listener = session.getListener(BalanceInquiryResultListener.class);
        session.clearPendingRequest();

        switch (balanceInquiryResponse.Response.Result) {
            case Success: {
                BalanceInquiryResult result = new BalanceInquiryResult.Builder()
                        .ecrId(responseHeader.SaleID)
                        .terminalId(responseHeader.POIID)
                        .build();
                logger.info("TerminalId: {}, EcrId: {}, Balance inquiry success: {}", result.getTerminalId(), result.getEcrId(), result);
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        listener.onSuccess(result);
                    }
                }).start();
                break;
            }
            case Failure: {
                BalanceInquiryFailureResult result = new BalanceInquiryFailureResult.Builder()
                        .ecrId(responseHeader.SaleID)
                        .terminalId(responseHeader.POIID)
                        .error(ProtocolMapper.toFailureErrorType(balanceInquiryResponse.Response.ErrorCondition, responseHeader))
                        .additionalReason(balanceInquiryResponse.Response.AdditionalResponse)
                        .build();
                logFailure(result);
                dispatchFailure(listener, result);
                break;
            }
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unhandled BalanceInquiryResponse result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, balanceInquiryResponse.Response.Result);
                break;
        }
    }

    public static void notifyFailure(BalanceInquiryParameters parameters, String terminalId, BalanceInquiryResultListener listener,
                                     FailureErrorType errorType, String message) {
        BalanceInquiryFailureResult result = new BalanceInquiryFailureResult.Builder()
                .ecrId(parameters.getEcrId())
                .terminalId(terminalId)
                .error(errorType)
                .additionalReason(message)
                .build();
        logFailure(result);
        dispatchFailure(listener, result);
    }

    private static void logFailure(BalanceInquiryFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, Balance inquiry failure: {}", result.getTerminalId(), result.getEcrId(), result);
    }

    // The listener is notified on its own thread
    private static void dispatchFailure(BalanceInquiryResultListener listener, final BalanceInquiryFailureResult failure) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                listener.onFailure(failure);
            }
        }).start();
    }
}
