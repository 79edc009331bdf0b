/*
 * Turns account selection replies into callbacks on the caller's AccountSelectionResultListener.
 * handle takes the listener from the session and builds results straight from the response header
 * and body, using ProtocolMapper for the account ID and the error type. notifyFailure covers
 * errors raised before any response, taking the IDs from the caller's parameters. Both failure
 * paths end in deliverFailure, which logs and then calls back through
 * ListenerSupport.notifyOnNewThread.
 */
package com.solralio.vim.internal.protocol.common.handlers;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.AccountSelectionResultListener;
import com.solralio.vim.api.parameters.AccountSelectionParameters;
import com.solralio.vim.api.results.AccountSelectionFailureResult;
import com.solralio.vim.api.results.AccountSelectionResult;
import com.solralio.vim.internal.convert.ProtocolMapper;
import com.solralio.vim.internal.protocol.SaleStateHandler;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.AccountSelectionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account.AccountSelectionResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that turn an account selection response, or a failure raised before one arrives,
 * into a callback on the caller's AccountSelectionResultListener.
 */
public class AccountSelectionHandler {

    /**
     * Passed into takeListener as well, so listener lookup problems are logged under this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(AccountSelectionHandler.class);

    /**
     * Throwing also blocks reflective instantiation.
     */
    private AccountSelectionHandler() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The pending request is cleared on every path, before any result is built or delivered.
     */
    public static void handle(SaleStateHandler session, MessageHeader requestHeader, AccountSelectionRequest accountSelectionRequest,
                              MessageHeader responseHeader, AccountSelectionResponse accountSelectionResponse) {
        // The request header and request are not read; the session's clearing action and the
        // response header are what takeListener receives.
        AccountSelectionResultListener listener = ListenerSupport.takeListener(session, AccountSelectionResultListener.class,
                session::clearPendingRequest, logger, responseHeader, "AccountSelectionResponse");
        // No waiting listener: the response is dropped without building a result.
        if (listener == null) {
            return;
        }

        // Response and Result must be non-null, since a switch on a null enum throws
        // NullPointerException.
        switch (accountSelectionResponse.Response.Result) {
            case Success: {
                // SaleID becomes the ecrId and POIID the terminalId; the account ID is converted
                // from SaleAccountID by ProtocolMapper.
                AccountSelectionResult result = new AccountSelectionResult.Builder()
                        .ecrId(responseHeader.SaleID)
                        .terminalId(responseHeader.POIID)
                        .accountId(ProtocolMapper.toAccountId(accountSelectionResponse.SaleAccountID))
                        .build();
                logger.info("TerminalId: {}, EcrId: {}, Account selection success: {}", result.getTerminalId(), result.getEcrId(), result);
                ListenerSupport.notifyOnNewThread(() -> listener.onSuccess(result));
                break;
            }
            case Failure: {
                // The error type is mapped from ErrorCondition, with the header passed along to
                // ProtocolMapper; AdditionalResponse text is kept verbatim as the additional
                // reason.
                AccountSelectionFailureResult result = new AccountSelectionFailureResult.Builder()
                        .ecrId(responseHeader.SaleID)
                        .terminalId(responseHeader.POIID)
                        .error(ProtocolMapper.toFailureErrorType(accountSelectionResponse.Response.ErrorCondition, responseHeader))
                        .additionalReason(accountSelectionResponse.Response.AdditionalResponse)
                        .build();
                deliverFailure(listener, result);
                break;
            }
            // Other Result values are logged as errors only; the listener already taken gets no
            // callback.
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unhandled AccountSelectionResponse result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, accountSelectionResponse.Response.Result);
                break;
        }
    }

    /**
     * Used when the request fails before a response exists. No session state is changed here, and
     * the ecrId comes from parameters rather than from a header.
     */
    public static void notifyFailure(AccountSelectionParameters parameters, String terminalId, AccountSelectionResultListener listener,
                                     FailureErrorType errorType, String message) {
        AccountSelectionFailureResult result = new AccountSelectionFailureResult.Builder()
                .ecrId(parameters.getEcrId())
                .terminalId(terminalId)
                .error(errorType)
                .additionalReason(message)
                .build();
        deliverFailure(listener, result);
    }

    /**
     * Logs at info level and calls back on a new thread, the same as the success path.
     */
    private static void deliverFailure(AccountSelectionResultListener listener, AccountSelectionFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, Account selection failure: {}", result.getTerminalId(), result.getEcrId(), result);
        ListenerSupport.notifyOnNewThread(() -> listener.onFailure(result));
    }
}
