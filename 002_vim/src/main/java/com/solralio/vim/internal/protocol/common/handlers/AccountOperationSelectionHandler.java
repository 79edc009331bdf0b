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

    private static final Logger logger = LoggerFactory.getLogger(AccountOperationSelectionHandler.class);

    private AccountOperationSelectionHandler() {
        throw new IllegalStateException("Utility class");
    }

    public static void handle(SaleStateHandler session, MessageHeader requestHeader,
                              EpasAccountOperationSelectionRequest accountOperationSelectionRequest,
                              MessageHeader responseHeader,
                              AccountOperationSelectionResponse accountOperationSelectionResponse) {
        notifyAccountOperationSelectionResponse(session, responseHeader, accountOperationSelectionResponse);
    }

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
        if (!session.hasListenerOfType(AccountOperationSelectionResultListener.class)) {
            logger.error("TerminalId: {}, EcrId: {}, Unable to notify ECR about received AccountOperationSelectionResponse. "
                    + "No AccountOperationSelectionResultListener available", responseHeader.POIID, responseHeader.SaleID);
            session.clearPendingRequest();
            return;
        }
        AccountOperationSelectionResultListener listener = session.getListener(AccountOperationSelectionResultListener.class);
        session.clearPendingRequest();

        switch (accountOperationSelectionResponse.Response.Result) {
            case Success: {
                AccountOperationSelectionResult result = AccountOperationSelectionMapper.toSelectionResult(responseHeader, accountOperationSelectionResponse);
                logger.info("TerminalId: {}, EcrId: {}, Account operation selection success: {}", result.getTerminalId(), result.getEcrId(), result);
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        listener.onSuccess(result);
                    }
                }).start();
                break;
            }
            case Failure: {
                AccountOperationSelectionFailureResult result = AccountOperationSelectionMapper.toFailure(responseHeader, accountOperationSelectionResponse);
                logFailure(result);
                dispatchFailure(listener, result);
                break;
            }
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unhandled AccountOperationSelectionResponse result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, accountOperationSelectionResponse.Response.Result);
                break;
        }
    }

    public static void notifyFailure(AccountOperationSelectionParameters parameters, String terminalId,
                                     AccountOperationSelectionResultListener listener, FailureErrorType errorType,
                                     String message) {
        AccountOperationSelectionFailureResult result = AccountOperationSelectionMapper.buildFailureFromParameters(parameters, terminalId, errorType, message);
        logFailure(result);
        dispatchFailure(listener, result);
    }

    private static void logFailure(AccountOperationSelectionFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, Account operation selection failure: {}", result.getTerminalId(), result.getEcrId(), result);
    }

    // The listener is notified on its own thread
    private static void dispatchFailure(AccountOperationSelectionResultListener listener,
                                        final AccountOperationSelectionFailureResult failure) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                listener.onFailure(failure);
            }
        }).start();
    }
}
