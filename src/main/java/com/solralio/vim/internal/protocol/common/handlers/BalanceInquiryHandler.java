/*
 * Turns balance inquiry replies into callbacks on the caller's BalanceInquiryResultListener.
 * handle takes the listener from the session and builds the result from the response header. Only
 * the failure case reads the body, for the error condition and additional text. notifyFailure
 * builds the same failure type from the caller's parameters when no response exists. Both failure
 * paths log and call back through deliverFailure on a new thread.
 */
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

    /**
     * Also passed into takeListener, so lookup problems are logged under this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(BalanceInquiryHandler.class);

    /**
     * Throwing also blocks reflective instantiation.
     */
    private BalanceInquiryHandler() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The pending request is cleared on every path, before any result is built or delivered.
     */
    public static void handle(SaleStateHandler session, MessageHeader requestHeader, BalanceInquiryRequest balanceInquiryRequest,
                              MessageHeader responseHeader, BalanceInquiryResponse balanceInquiryResponse) {
        // The request header and request are not read; only the response header and the session's
        // clearing action go to takeListener.
        BalanceInquiryResultListener listener = ListenerSupport.takeListener(session, BalanceInquiryResultListener.class,
                session::clearPendingRequest, logger, responseHeader, "BalanceInquiryResponse");
        // Without a waiting listener the response is dropped.
        if (listener == null) {
            return;
        }

        // Response and Result must be non-null, since a switch on a null enum throws
        // NullPointerException.
        switch (balanceInquiryResponse.Response.Result) {
            case Success: {
                // The success result holds only the two IDs from the header: SaleID as ecrId and
                // POIID as terminalId. No field of the response body is read.
                BalanceInquiryResult result = new BalanceInquiryResult.Builder()
                        .ecrId(responseHeader.SaleID)
                        .terminalId(responseHeader.POIID)
                        .build();
                logger.info("TerminalId: {}, EcrId: {}, Balance inquiry success: {}", result.getTerminalId(), result.getEcrId(), result);
                ListenerSupport.notifyOnNewThread(() -> listener.onSuccess(result));
                break;
            }
            case Failure: {
                // ErrorCondition is mapped by ProtocolMapper with the header passed along;
                // AdditionalResponse becomes the additional reason as it stands.
                BalanceInquiryFailureResult result = new BalanceInquiryFailureResult.Builder()
                        .ecrId(responseHeader.SaleID)
                        .terminalId(responseHeader.POIID)
                        .error(ProtocolMapper.toFailureErrorType(balanceInquiryResponse.Response.ErrorCondition, responseHeader))
                        .additionalReason(balanceInquiryResponse.Response.AdditionalResponse)
                        .build();
                deliverFailure(listener, result);
                break;
            }
            // Other Result values are logged only, and the listener already taken gets no
            // callback.
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unhandled BalanceInquiryResponse result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, balanceInquiryResponse.Response.Result);
                break;
        }
    }

    /**
     * Used for failures before a response. The ecrId comes from parameters, the terminal ID from
     * the caller, and the session is not changed.
     */
    public static void notifyFailure(BalanceInquiryParameters parameters, String terminalId, BalanceInquiryResultListener listener,
                                     FailureErrorType errorType, String message) {
        BalanceInquiryFailureResult result = new BalanceInquiryFailureResult.Builder()
                .ecrId(parameters.getEcrId())
                .terminalId(terminalId)
                .error(errorType)
                .additionalReason(message)
                .build();
        deliverFailure(listener, result);
    }

    /**
     * Both failure paths end here: an info log, then a callback on a new thread.
     */
    private static void deliverFailure(BalanceInquiryResultListener listener, BalanceInquiryFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, Balance inquiry failure: {}", result.getTerminalId(), result.getEcrId(), result);
        ListenerSupport.notifyOnNewThread(() -> listener.onFailure(result));
    }
}
