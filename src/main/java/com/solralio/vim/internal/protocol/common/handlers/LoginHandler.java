/*
 * Handles login responses in both the EPAS and the Nexo transport formats through one shared
 * routine. Each public handle overload passes its response's Result and two Suppliers that wrap
 * the matching LoginMapper calls, so only the branch that is taken maps the response. The shared
 * routine takes the listener and clears the pending request; on success it also updates the
 * session and the TerminalSession before calling back. notifyFailure covers failures found locally
 * and reuses the same logging and new-thread delivery.
 */
package com.solralio.vim.internal.protocol.common.handlers;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.LoginResultListener;
import com.solralio.vim.api.parameters.LoginParameters;
import com.solralio.vim.api.results.LoginFailureResult;
import com.solralio.vim.api.results.LoginResult;
import com.solralio.vim.internal.core.LoginMapper;
import com.solralio.vim.internal.protocol.SaleStateHandler;
import com.solralio.vim.internal.protocol.builders.TerminalSession;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login.EpasLoginRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Result;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login.EpasLoginResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.login.NexoLoginRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.login.NexoLoginResponse;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that turn an EPAS or Nexo login response, or a failure raised before one arrives,
 * into a callback on the caller's LoginResultListener.
 */
public class LoginHandler {

    private static final Logger logger = LoggerFactory.getLogger(LoginHandler.class);

    private LoginHandler() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * EPAS variant: the response's Result picks the branch, and the EPAS overloads of LoginMapper
     * build the results lazily inside the Suppliers.
     */
    public static void handle(SaleStateHandler session, TerminalSession terminalSession,
                              MessageHeader requestHeader, EpasLoginRequest loginRequest,
                              MessageHeader responseHeader, EpasLoginResponse loginResponse) {
        notifyLoginResponse(session, terminalSession, responseHeader, loginResponse.Response.Result,
                () -> LoginMapper.toLoginResult(responseHeader, loginResponse),
                () -> LoginMapper.toLoginFailureResult(responseHeader, loginResponse));
    }

    /**
     * Nexo variant: same flow as the EPAS overload, differing only in which LoginMapper overloads
     * the Suppliers call.
     */
    public static void handle(SaleStateHandler session, TerminalSession terminalSession,
                              MessageHeader requestHeader, NexoLoginRequest loginRequest,
                              MessageHeader responseHeader, NexoLoginResponse loginResponse) {
        notifyLoginResponse(session, terminalSession, responseHeader, loginResponse.Response.Result,
                () -> LoginMapper.toLoginResult(responseHeader, loginResponse),
                () -> LoginMapper.toLoginFailureResult(responseHeader, loginResponse));
    }

    /**
     * The pending request is cleared on every path, before any result is built or delivered. A
     * successful login marks the ECR logged in and keeps the terminal's capabilities in the session
     * before the listener is called, so a job started from the callback is already allowed.
     */
    private static void notifyLoginResponse(SaleStateHandler session, TerminalSession terminalSession,
                                            MessageHeader responseHeader, Result responseResult,
                                            Supplier<LoginResult> successResult,
                                            Supplier<LoginFailureResult> failureResult) {
        // takeListener fetches the listener and then clears the slot, so by the time of the early
        // return below the pending request is already gone.
        LoginResultListener listener = ListenerSupport.takeListener(session, LoginResultListener.class,
                session::clearPendingRequest, logger, responseHeader, "LoginResponse");
        if (listener == null) {
            return;
        }

        // Any result other than Success or Failure is only logged: no session flag changes, no
        // capabilities are stored and no callback is made.
        switch (responseResult) {
            case Success: {
                // The mapper runs only here, after a listener is known to exist, so a response
                // nobody listens for is never mapped.
                LoginResult result = successResult.get();
                // This clears the flag that LogoutHandler sets on a successful logout, so jobs
                // refused after a logout are accepted again.
                session.setLoggedOut(false);
                // The capabilities are taken from the mapped result, so they reflect this
                // response.
                terminalSession.setCapabilities(result.getTerminalCapabilities());
                logger.info("TerminalId: {}, EcrId: {}, Login success: {}", result.getTerminalId(), result.getEcrId(), result);
                ListenerSupport.notifyOnNewThread(() -> listener.onSuccess(result));
                break;
            }
            case Failure: {
                // A failed login changes neither the logged-out flag nor the stored capabilities.
                LoginFailureResult result = failureResult.get();
                deliverFailure(listener, result);
                break;
            }
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unhandled LoginResponse result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, responseResult);
                break;
        }
    }

    /**
     * For failures before any response arrives: LoginMapper builds the result from the caller's
     * parameters and terminalId, and no session state is read or changed.
     */
    public static void notifyFailure(LoginParameters parameters, String terminalId, LoginResultListener listener,
                                     FailureErrorType errorType, String message) {
        LoginFailureResult result = LoginMapper.createLoginFailure(parameters, terminalId, errorType, message);
        deliverFailure(listener, result);
    }

    /**
     * Shared by both failure paths so they log and deliver in the same way.
     */
    private static void deliverFailure(LoginResultListener listener, LoginFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, Login failure: {}", result.getTerminalId(), result.getEcrId(), result);
        ListenerSupport.notifyOnNewThread(() -> listener.onFailure(result));
    }
}
