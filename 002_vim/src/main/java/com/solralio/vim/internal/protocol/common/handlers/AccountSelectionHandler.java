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

    private static final Logger logger = LoggerFactory.getLogger(AccountSelectionHandler.class);

    private AccountSelectionHandler() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The pending request is cleared on every path, before any result is built or delivered.
     */
    public static void handle(SaleStateHandler session, MessageHeader requestHeader, AccountSelectionRequest accountSelectionRequest,
                              MessageHeader responseHeader, AccountSelectionResponse accountSelectionResponse) {
        if (!session.hasListenerOfType(AccountSelectionResultListener.class)) {
            logger.error("TerminalId: {}, EcrId: {}, Unable to notify ECR about received AccountSelectionResponse. "
                    + "No AccountSelectionResultListener available", responseHeader.POIID, responseHeader.SaleID);
            session.clearPendingRequest();
            return;
        }
        AccountSelectionResultListener listener = session.getListener(AccountSelectionResultListener.class);
        session.clearPendingRequest();

        switch (accountSelectionResponse.Response.Result) {
            case Success: {
                AccountSelectionResult result = new AccountSelectionResult.Builder()
                        .ecrId(responseHeader.SaleID)
                        .terminalId(responseHeader.POIID)
                        .accountId(ProtocolMapper.toAccountId(accountSelectionResponse.SaleAccountID))
                        .build();
                logger.info("TerminalId: {}, EcrId: {}, Account selection success: {}", result.getTerminalId(), result.getEcrId(), result);
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        listener.onSuccess(result);
                    }
                }).start();
                break;
            }
            case Failure: {
                AccountSelectionFailureResult result = new AccountSelectionFailureResult.Builder()
                        .ecrId(responseHeader.SaleID)
                        .terminalId(responseHeader.POIID)
                        .error(ProtocolMapper.toFailureErrorType(accountSelectionResponse.Response.ErrorCondition, responseHeader))
                        .additionalReason(accountSelectionResponse.Response.AdditionalResponse)
                        .build();
                logFailure(result);
                dispatchFailure(listener, result);
                break;
            }
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unhandled AccountSelectionResponse result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, accountSelectionResponse.Response.Result);
                break;
        }
    }

    public static void notifyFailure(AccountSelectionParameters parameters, String terminalId, AccountSelectionResultListener listener,
                                     FailureErrorType errorType, String message) {
        AccountSelectionFailureResult result = new AccountSelectionFailureResult.Builder()
                .ecrId(parameters.getEcrId())
                .terminalId(terminalId)
                .error(errorType)
                .additionalReason(message)
                .build();
        logFailure(result);
        dispatchFailure(listener, result);
    }

    private static void logFailure(AccountSelectionFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, Account selection failure: {}", result.getTerminalId(), result.getEcrId(), result);
    }

    // The listener is notified on its own thread
    private static void dispatchFailure(AccountSelectionResultListener listener, final AccountSelectionFailureResult failure) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                listener.onFailure(failure);
            }
        }).start();
    }
}
