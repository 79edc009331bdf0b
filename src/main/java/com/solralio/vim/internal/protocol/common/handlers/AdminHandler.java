/*
 * Turns admin replies into callbacks on the caller's AdminResultListener. Unlike the other
 * handlers, both results of handle are built by AdminRequestContext from the request that was
 * sent. Only the failure result is also given the response body. notifyFailure builds its failure
 * from AdminParameters, including the service identification, for errors raised before a response
 * arrives.
 */
package com.solralio.vim.internal.protocol.common.handlers;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.AdminResultListener;
import com.solralio.vim.api.parameters.AdminParameters;
import com.solralio.vim.api.results.AdminFailureResult;
import com.solralio.vim.api.results.AdminResult;
import com.solralio.vim.internal.core.AdminRequestContext;
import com.solralio.vim.internal.protocol.SaleStateHandler;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.admin.AdminRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.admin.AdminResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that turn an admin response, or a failure raised before one arrives, into a
 * callback on the caller's AdminResultListener.
 */
public class AdminHandler {

    /**
     * Also passed into takeListener for its lookup messages.
     */
    private static final Logger logger = LoggerFactory.getLogger(AdminHandler.class);

    /**
     * Throwing also blocks reflective instantiation.
     */
    private AdminHandler() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The pending request is cleared on every path, before any result is built or delivered.
     */
    public static void handle(SaleStateHandler session, MessageHeader requestHeader, AdminRequest adminRequest,
                              MessageHeader responseHeader, AdminResponse adminResponse) {
        // takeListener gets the session's clearing action; a null return ends handling with no
        // callback.
        AdminResultListener listener = ListenerSupport.takeListener(session, AdminResultListener.class,
                session::clearPendingRequest, logger, responseHeader, "AdminResponse");
        if (listener == null) {
            return;
        }

        // Response and Result must be non-null, or the switch throws NullPointerException.
        switch (adminResponse.Response.Result) {
            case Success: {
                // Built from the sent adminRequest and the response header; the response body is
                // not passed to the success mapping.
                AdminResult result = AdminRequestContext.toAdminResult(adminRequest, responseHeader);
                logger.info("TerminalId: {}, EcrId: {}, Admin success: {}", result.getTerminalId(), result.getEcrId(), result);
                ListenerSupport.notifyOnNewThread(() -> listener.onSuccess(result));
                break;
            }
            case Failure: {
                // The failure mapping also receives the response body, from which an error can be
                // derived.
                AdminFailureResult result = AdminRequestContext.toAdminFailureResult(adminRequest, responseHeader, adminResponse);
                deliverFailure(listener, result);
                break;
            }
            // Other Result values are only logged; the listener is not called.
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unhandled AdminResponse result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, adminResponse.Response.Result);
                break;
        }
    }

    /**
     * Only this failure builder also copies the service identification from the parameters, so
     * pre-response failures carry it too. The session is untouched.
     */
    public static void notifyFailure(AdminParameters parameters, String terminalId, AdminResultListener listener,
                                     FailureErrorType errorType, String message) {
        AdminFailureResult result = new AdminFailureResult.Builder()
                .ecrId(parameters.getEcrId())
                .terminalId(terminalId)
                .error(errorType)
                .additionalReason(message)
                .serviceIdentification(parameters.getServiceIdentification())
                .build();
        deliverFailure(listener, result);
    }

    /**
     * Shared by both failure paths; info-level log, then a callback on a new thread.
     */
    private static void deliverFailure(AdminResultListener listener, AdminFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, Admin failure: {}", result.getTerminalId(), result.getEcrId(), result);
        ListenerSupport.notifyOnNewThread(() -> listener.onFailure(result));
    }
}
