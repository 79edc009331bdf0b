/*
 * Turns card acquisition replies into callbacks on the caller's CardInfoResultListener. handle
 * takes the listener from the session and leaves all result building to CardInfoMapper, which
 * receives the response header and body. notifyFailure asks the same mapper for a failure built
 * from the caller's parameters when no response exists. Both failure paths share deliverFailure,
 * which logs and calls back on a new thread.
 */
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

    /**
     * Also passed into takeListener for its lookup messages.
     */
    private static final Logger logger = LoggerFactory.getLogger(CardAcquisitionHandler.class);

    /**
     * Throwing also blocks reflective instantiation.
     */
    private CardAcquisitionHandler() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The pending request is cleared on every path, before any result is built or delivered.
     */
    public static void handle(SaleStateHandler session, MessageHeader requestHeader, CardAcquisitionRequest cardAcquisitionRequest,
                              MessageHeader responseHeader, CardAcquisitionResponse cardAcquisitionResponse) {
        // The card acquisition job registers a CardInfoResultListener, so that is the type taken
        // here, along with the session's clearing action.
        CardInfoResultListener listener = ListenerSupport.takeListener(session, CardInfoResultListener.class,
                session::clearPendingRequest, logger, responseHeader, "CardAcquisitionResponse");
        // No waiting listener: the response is dropped without mapping.
        if (listener == null) {
            return;
        }

        // Response and Result must be non-null, or the switch throws NullPointerException.
        switch (cardAcquisitionResponse.Response.Result) {
            case Success: {
                // Every field of the success result, IDs included, is filled by CardInfoMapper
                // from the response header and body.
                CardInfoResult result = CardInfoMapper.toCardInfoResult(responseHeader, cardAcquisitionResponse);
                logger.info("TerminalId: {}, EcrId: {}, Card info success: {}", result.getTerminalId(), result.getEcrId(), result);
                ListenerSupport.notifyOnNewThread(() -> listener.onSuccess(result));
                break;
            }
            case Failure: {
                // The failure result also comes from CardInfoMapper, fed by the same header and
                // body.
                CardInfoFailureResult result = CardInfoMapper.toCardInfoFailureResult(responseHeader, cardAcquisitionResponse);
                deliverFailure(listener, result);
                break;
            }
            // Other Result values are only logged; the listener gets no callback.
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unhandled CardAcquisitionResponse result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, cardAcquisitionResponse.Response.Result);
                break;
        }
    }

    /**
     * For failures before any response; the mapper builds the failure from parameters, terminal
     * ID, error type and message, and the session stays untouched.
     */
    public static void notifyFailure(CardInfoParameters parameters, String terminalId, CardInfoResultListener listener,
                                     FailureErrorType errorType, String message) {
        CardInfoFailureResult result = CardInfoMapper.buildCardInfoFailure(parameters, terminalId, errorType, message);
        deliverFailure(listener, result);
    }

    /**
     * Info log, then a callback on a new thread, for both failure sources.
     */
    private static void deliverFailure(CardInfoResultListener listener, CardInfoFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, Card info failure: {}", result.getTerminalId(), result.getEcrId(), result);
        ListenerSupport.notifyOnNewThread(() -> listener.onFailure(result));
    }
}
