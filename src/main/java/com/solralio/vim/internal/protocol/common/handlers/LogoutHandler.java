/*
 * Reports the outcome of a logout to the caller's LogoutResultListener. The outcome comes from the
 * terminal's response, from a local failure, or from the shortcut used when the ECR is already
 * logged out. Results are built here with builders from the header or the caller's parameters;
 * only the error condition goes through ProtocolMapper. Only a successful terminal response
 * changes session state, and every callback runs on a new thread through ListenerSupport.
 */
package com.solralio.vim.internal.protocol.common.handlers;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.LogoutResultListener;
import com.solralio.vim.api.parameters.LogoutParameters;
import com.solralio.vim.api.results.LogoutFailureResult;
import com.solralio.vim.api.results.LogoutResult;
import com.solralio.vim.internal.convert.ProtocolMapper;
import com.solralio.vim.internal.protocol.SaleStateHandler;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.logout.LogoutRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.logout.LogoutResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that turn a logout response, or a failure raised before one arrives, into a
 * callback on the caller's LogoutResultListener.
 */
public class LogoutHandler {

    private static final Logger logger = LoggerFactory.getLogger(LogoutHandler.class);

    private LogoutHandler() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The pending request is cleared on every path, before any result is built or delivered. A
     * successful logout marks the ECR logged out before its listener is called.
     */
    public static void handle(SaleStateHandler session, MessageHeader requestHeader, LogoutRequest logoutRequest,
                              MessageHeader responseHeader, LogoutResponse logoutResponse) {
        // takeListener fetches the listener first and clears the pending request afterwards.
        LogoutResultListener listener = ListenerSupport.takeListener(session, LogoutResultListener.class,
                session::clearPendingRequest, logger, responseHeader, "LogoutResponse");
        if (listener == null) {
            return;
        }

        // Result values other than Success and Failure are only logged and leave the logged-out
        // flag as it was.
        switch (logoutResponse.Response.Result) {
            case Success: {
                // The success result carries only the two identifiers from the response header.
                LogoutResult result = new LogoutResult.Builder()
                        .ecrId(responseHeader.SaleID)
                        .terminalId(responseHeader.POIID)
                        .build();
                // The protocol handlers refuse jobs while the ECR is logged out.
                session.setLoggedOut(true);
                logger.info("TerminalId: {}, EcrId: {}, Logout success: {}", result.getTerminalId(), result.getEcrId(), result);
                ListenerSupport.notifyOnNewThread(() -> listener.onSuccess(result));
                break;
            }
            case Failure: {
                // ErrorCondition is converted together with the header, and AdditionalResponse is
                // passed on unchanged as the additional reason.
                LogoutFailureResult result = new LogoutFailureResult.Builder()
                        .ecrId(responseHeader.SaleID)
                        .terminalId(responseHeader.POIID)
                        .error(ProtocolMapper.toFailureErrorType(logoutResponse.Response.ErrorCondition, responseHeader))
                        .additionalReason(logoutResponse.Response.AdditionalResponse)
                        .build();
                // A failed logout leaves the logged-out flag unchanged.
                deliverFailure(listener, result);
                break;
            }
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unhandled LogoutResponse result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, logoutResponse.Response.Result);
                break;
        }
    }

    /**
     * Same result shape as the response failure path, but the ecrId comes from the parameters and
     * the reason is the caller's message.
     */
    public static void notifyFailure(LogoutParameters parameters, String terminalId, LogoutResultListener listener,
                                     FailureErrorType errorType, String message) {
        LogoutFailureResult result = new LogoutFailureResult.Builder()
                .ecrId(parameters.getEcrId())
                .terminalId(terminalId)
                .error(errorType)
                .additionalReason(message)
                .build();
        deliverFailure(listener, result);
    }

    /**
     * Used when the ECR is already logged out: the logout is reported as a success at once, and
     * nothing is sent to the terminal.
     */
    public static void notifyLoggedOut(LogoutParameters parameters, String terminalId, LogoutResultListener listener) {
        // The session is not touched here: no flag is set and no pending request is cleared.
        LogoutResult result = new LogoutResult.Builder()
                .ecrId(parameters.getEcrId())
                .terminalId(terminalId)
                .build();
        logger.info("TerminalId: {}, EcrId: {}, Already logged out: {}", result.getTerminalId(), result.getEcrId(), result);
        ListenerSupport.notifyOnNewThread(() -> listener.onSuccess(result));
    }

    /**
     * Shared by the response failure path and notifyFailure so both log and deliver in the same
     * way.
     */
    private static void deliverFailure(LogoutResultListener listener, LogoutFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, Logout failure: {}", result.getTerminalId(), result.getEcrId(), result);
        ListenerSupport.notifyOnNewThread(() -> listener.onFailure(result));
    }
}
