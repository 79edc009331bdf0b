package com.solralio.vim.internal.protocol.common.handlers;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.CardInfoResultListener;
import com.solralio.vim.api.parameters.CardInfoParameters;
import com.solralio.vim.api.results.CardInfoFailureResult;
import com.solralio.vim.api.results.CardInfoResult;
import com.solralio.vim.internal.core.CardInfoMapper;
import com.solralio.vim.internal.protocol.SaleStateHandler;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.card_acquisition.CardAcquisitionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.card_acquisition.CardAcquisitionResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that turn a card acquisition response, or a failure raised before one arrives,
 * into a callback on the caller's CardInfoResultListener.
 */
public class CardAcquisitionHandler {

    private static final Logger logger = LoggerFactory.getLogger(CardAcquisitionHandler.class);

    private CardAcquisitionHandler() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The pending request is cleared on every path, before any result is built or delivered.
     */
    public static void handle(SaleStateHandler session, MessageHeader requestHeader, CardAcquisitionRequest cardAcquisitionRequest,
                              MessageHeader responseHeader, CardAcquisitionResponse cardAcquisitionResponse) {
        if (!session.hasListenerOfType(CardInfoResultListener.class)) {
            logger.error("TerminalId: {}, EcrId: {}, Unable to notify ECR about received CardAcquisitionResponse. "
                    + "No CardInfoResultListener available", responseHeader.POIID, responseHeader.SaleID);
            session.clearPendingRequest();
            return;
        }
        CardInfoResultListener listener = session.getListener(CardInfoResultListener.class);
        session.clearPendingRequest();

        switch (cardAcquisitionResponse.Response.Result) {
            case Success: {
                CardInfoResult result = CardInfoMapper.toCardInfoResult(responseHeader, cardAcquisitionResponse);
                logger.info("TerminalId: {}, EcrId: {}, Card info success: {}", result.getTerminalId(), result.getEcrId(), result);
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        listener.onSuccess(result);
                    }
                }).start();
                break;
            }
            case Failure: {
                CardInfoFailureResult result = CardInfoMapper.toCardInfoFailureResult(responseHeader, cardAcquisitionResponse);
                logFailure(result);
                dispatchFailure(listener, result);
                break;
            }
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unhandled CardAcquisitionResponse result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, cardAcquisitionResponse.Response.Result);
                break;
        }
    }

    public static void notifyFailure(CardInfoParameters parameters, String terminalId, CardInfoResultListener listener,
                                     FailureErrorType errorType, String message) {
        CardInfoFailureResult result = CardInfoMapper.buildCardInfoFailure(parameters, terminalId, errorType, message);
        logFailure(result);
        dispatchFailure(listener, result);
    }

    private static void logFailure(CardInfoFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, Card info failure: {}", result.getTerminalId(), result.getEcrId(), result);
    }

    // The listener is notified on its own thread
    private static void dispatchFailure(CardInfoResultListener listener, final CardInfoFailureResult failure) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                listener.onFailure(failure);
            }
        }).start();
    }
}
