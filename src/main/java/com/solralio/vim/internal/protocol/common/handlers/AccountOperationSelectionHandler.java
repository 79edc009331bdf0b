/*
 * Turns account operation selection replies into callbacks on the caller's listener. Both public
 * handle overloads are chosen at compile time by the request's static type, and both forward only
 * the response header and body to one private routine. That routine takes the listener from the
 * session, maps Success or Failure through AccountOperationSelectionMapper, and calls back through
 * ListenerSupport.notifyOnNewThread. notifyFailure builds its failure from the caller's parameters
 * instead of a response. It shares deliverFailure with the response path, so both failure sources
 * are logged and delivered alike.
 */
package com.solralio.vim.internal.protocol.common.handlers;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.AccountOperationSelectionResultListener;
import com.solralio.vim.api.parameters.AccountOperationSelectionParameters;
import com.solralio.vim.api.results.AccountOperationSelectionFailureResult;
import com.solralio.vim.api.results.AccountOperationSelectionResult;
import com.solralio.vim.internal.core.AccountOperationSelectionMapper;
import com.solralio.vim.internal.protocol.SaleStateHandler;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.EpasAccountOperationSelectionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account.AccountOperationSelectionResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.account.NexoAccountOperationSelectionRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that turn an account operation selection response, or a failure raised before one
 * arrives, into a callback on the caller's AccountOperationSelectionResultListener. EPAS and Nexo
 * differ only in the request, which the mapping does not read.
 */
public class AccountOperationSelectionHandler {

    /**
     * Shared by all static methods and passed into ListenerSupport.takeListener, so its messages
     * are logged under this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(AccountOperationSelectionHandler.class);

    /**
     * Throwing, rather than only being private, also stops instantiation through reflection.
     */
    private AccountOperationSelectionHandler() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * EPAS variant; the request header and request are accepted but not passed on, so the result
     * depends only on the response.
     */
    public static void handle(SaleStateHandler session, MessageHeader requestHeader,
                              EpasAccountOperationSelectionRequest accountOperationSelectionRequest,
                              MessageHeader responseHeader,
                              AccountOperationSelectionResponse accountOperationSelectionResponse) {
        notifyAccountOperationSelectionResponse(session, responseHeader, accountOperationSelectionResponse);
    }

    /**
     * Nexo variant, identical in effect to the EPAS one because the request is never read.
     */
    public static void handle(SaleStateHandler session, MessageHeader requestHeader,
                              NexoAccountOperationSelectionRequest accountOperationSelectionRequest,
                              MessageHeader responseHeader,
                              AccountOperationSelectionResponse accountOperationSelectionResponse) {
        notifyAccountOperationSelectionResponse(session, responseHeader, accountOperationSelectionResponse);
    }

    /**
     * The pending request is cleared on every path, before any result is built or delivered.
     */
    private static void notifyAccountOperationSelectionResponse(SaleStateHandler session, MessageHeader responseHeader,
                                                                AccountOperationSelectionResponse accountOperationSelectionResponse) {
        // takeListener is handed session::clearPendingRequest as the clearing action, along with
        // the response header and message name for its log lines.
        AccountOperationSelectionResultListener listener = ListenerSupport.takeListener(session, AccountOperationSelectionResultListener.class,
                session::clearPendingRequest, logger, responseHeader, "AccountOperationSelectionResponse");
        // A null listener means nobody is waiting for this response; nothing is mapped or
        // delivered.
        if (listener == null) {
            return;
        }

        // Response and its Result must be non-null: a switch on a null enum throws
        // NullPointerException after the listener was already taken.
        switch (accountOperationSelectionResponse.Response.Result) {
            case Success: {
                // Terminal and ECR IDs of the result come from the response header through the
                // mapper, not from the original request.
                AccountOperationSelectionResult result = AccountOperationSelectionMapper.toSelectionResult(responseHeader, accountOperationSelectionResponse);
                logger.info("TerminalId: {}, EcrId: {}, Account operation selection success: {}", result.getTerminalId(), result.getEcrId(), result);
                // The result is an effectively final local, so the lambda captures it; the
                // callback runs away from the thread that handled the response.
                ListenerSupport.notifyOnNewThread(() -> listener.onSuccess(result));
                break;
            }
            case Failure: {
                // Error type and reason are derived by the mapper from the response header and
                // body.
                AccountOperationSelectionFailureResult result = AccountOperationSelectionMapper.toFailure(responseHeader, accountOperationSelectionResponse);
                deliverFailure(listener, result);
                break;
            }
            // Any Result other than Success or Failure is only logged; the listener, already taken
            // from the session, receives no callback for it.
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unhandled AccountOperationSelectionResponse result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, accountOperationSelectionResponse.Response.Result);
                break;
        }
    }

    /**
     * For failures detected before a response exists, e.g. when a request cannot be sent. The
     * session is not touched, and the EcrId comes from parameters while the terminal ID is given
     * by the caller.
     */
    public static void notifyFailure(AccountOperationSelectionParameters parameters, String terminalId,
                                     AccountOperationSelectionResultListener listener, FailureErrorType errorType,
                                     String message) {
        AccountOperationSelectionFailureResult result = AccountOperationSelectionMapper.buildFailureFromParameters(parameters, terminalId, errorType, message);
        deliverFailure(listener, result);
    }

    /**
     * Single delivery point for both failure sources, logged at info level like a success.
     */
    private static void deliverFailure(AccountOperationSelectionResultListener listener, AccountOperationSelectionFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, Account operation selection failure: {}", result.getTerminalId(), result.getEcrId(), result);
        ListenerSupport.notifyOnNewThread(() -> listener.onFailure(result));
    }
}
