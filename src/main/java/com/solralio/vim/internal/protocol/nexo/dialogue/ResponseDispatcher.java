/*
 * Routes each nexo response from the terminal to the handler for its message category, after
 * checking it against a request still pending in the NexoSaleStateHolder that it shares with those
 * handlers. handleResponse first branches on the message class. Service responses are paired with
 * the request from getPendingRequest, and device responses with the request from
 * getPendingCancelRequest. A response is passed on only when that request exists and both its
 * category and its ServiceID or DeviceID agree; any other response is logged and dropped with the
 * pending state left as it was. For an accepted response the channel timeout on the MessageSender
 * is cancelled, the request and response parts go to a static handler, and a successful logout on
 * a per-session connection also closes the transport.
 */
package com.solralio.vim.internal.protocol.nexo.dialogue;

import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionManagementType;
import com.solralio.vim.internal.core.NexoSaleStateHolder;
import com.solralio.vim.internal.protocol.builders.TerminalSession;
import com.solralio.vim.internal.protocol.common.handlers.AccountSelectionHandler;
import com.solralio.vim.internal.protocol.common.handlers.AdminHandler;
import com.solralio.vim.internal.protocol.common.handlers.BalanceInquiryHandler;
import com.solralio.vim.internal.protocol.common.handlers.CardAcquisitionHandler;
import com.solralio.vim.internal.protocol.common.handlers.EnableServiceHandler;
import com.solralio.vim.internal.protocol.common.handlers.InputHandler;
import com.solralio.vim.internal.protocol.common.handlers.LogoutHandler;
import com.solralio.vim.internal.protocol.common.handlers.PrintHandler;
import com.solralio.vim.internal.protocol.common.handlers.ReconciliationHandler;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.AccountSelectionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.admin.AdminRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.balance_inquiry.BalanceInquiryRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.card_acquisition.CardAcquisitionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.enable_service.EnableServiceRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.logout.LogoutRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reconciliation.ReconciliationRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status.TransactionStatusRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account.AccountOperationSelectionResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account.AccountSelectionResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.admin.AdminResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.balance_inquiry.BalanceInquiryResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.card_acquisition.CardAcquisitionResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Result;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.enable_service.EnableServiceResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.input.InputResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.logout.LogoutResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.print.PrintResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation.ReconciliationResponse;
import com.solralio.vim.internal.protocol.ChannelType;
import com.solralio.vim.internal.protocol.MessageSender;
import com.solralio.vim.internal.protocol.common.handlers.AccountOperationSelectionHandler;
import com.solralio.vim.internal.protocol.common.handlers.LoginHandler;
import com.solralio.vim.internal.protocol.common.handlers.PaymentHandler;
import com.solralio.vim.internal.protocol.common.handlers.ReversalHandler;
import com.solralio.vim.internal.protocol.common.handlers.TransactionStatusHandler;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.account.NexoAccountOperationSelectionRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.login.NexoLoginRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.payment.NexoPaymentRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.reversal.NexoReversalRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.NexoSaleToPOIResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.login.NexoLoginResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.payment.NexoPaymentResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.reversal.NexoReversalResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.transaction_status.NexoTransactionStatusResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no dialogue state of its own beyond the three collaborators given at construction; pending
 * requests live in dialogues, which every handler also receives.
 */
public class ResponseDispatcher {

    private final static Logger logger = LoggerFactory.getLogger(ResponseDispatcher.class);

    /**
     * Supplies the pending service and device requests that responses are paired with, and is
     * passed to every handler; this class clears it only when a category has no branch.
     */
    private final NexoSaleStateHolder dialogues;
    /**
     * Gives the terminal id used in most log lines, is an extra argument to LoginHandler, and
     * gives the connection management type that decides whether a logout closes the transport.
     */
    private final TerminalSession session;
    /**
     * Per-channel timeouts are cancelled through it once a response is accepted, and it is
     * disconnected after a successful logout in ConnectionPerSession mode.
     */
    private final MessageSender transport;

    /**
     * References are stored as given, with no null checks, so a null argument shows up only when
     * handleResponse first uses it.
     */
    public ResponseDispatcher(NexoSaleStateHolder dialogues, TerminalSession session, MessageSender transport) {
        this.dialogues = dialogues;
        this.session = session;
        this.transport = transport;
    }


    /**
     * Each response takes one pass: pick the pending request for its class, reject it on a missing
     * request, a category mismatch or an id mismatch, then unpack it and dispatch. Rejections only
     * log, so the pending request and its channel timeout stay in place for a later matching
     * response.
     */
    public final void handleResponse(NexoSaleToPOIResponse message) {

        // Declared once and reassigned in each case branch, because every branch needs the same
        // three values before it calls its handler.
        NexoSaleToPOIRequest requestMessage;
        MessageHeader responseHeader;
        MessageHeader requestHeader;

        // Switching on an enum reference throws NullPointerException if MessageClass is null, and
        // any class value without a case here is ignored without a log line.
        switch (message.MessageHeader.MessageClass) {

            case Service:

                // Service responses are judged only against the request returned by
                // getPendingRequest; no other outstanding request is consulted.
                requestMessage = dialogues.getPendingRequest();

                // With no pending request there is nothing to pair with, so the response is logged
                // and dropped, and nothing is cleared or cancelled.
                if (null == requestMessage) {

                    logger.error("TerminalId: {}, Received unexpected service response. No service dialogue in progress. Discarding message.",
                            session.getTerminalId());


                } else if (!requestMessageCategoryMatches(requestMessage, message)) {

                    // Category is checked before ServiceID, so a Payment response that arrives
                    // while a Login is pending is rejected here even if both carry the same
                    // ServiceID.
                    logger.error("TerminalId: {}, Received unexpected service response. MessageCategory mismatch. Received response MessageCategory: {} "
                                    + "doesn't match request MessageCategory: {}. Discarding message.",
                            session.getTerminalId(),message.MessageHeader.MessageCategory,requestMessage.MessageHeader.MessageCategory);

                } else {

                    // serviceIdMatches ignores case and fails when the request has no ServiceID,
                    // so a request sent without one can never be answered through this path.
                    if (serviceIdMatches(requestMessage, message)) {

                        // Every known category follows the same steps: request header and body
                        // from the pending request, response header and body from the incoming
                        // message, cancel the SERVICE timeout, then call that category's static
                        // handler.
                        switch (message.MessageHeader.MessageCategory) {

                            case Login:

                                requestHeader = requestMessage.MessageHeader;
                                NexoLoginRequest mRequest = requestMessage.LoginRequest;

                                responseHeader = message.MessageHeader;
                                NexoLoginResponse mResponse = message.LoginResponse;

                                // The timeout is cancelled only after all three checks have
                                // passed, so a rejected response leaves the SERVICE timeout armed.
                                transport.cancelTimeout(ChannelType.SERVICE);

                                // LoginHandler is the only service handler here that also receives
                                // the session.
                                LoginHandler.handle(
                                        dialogues,
                                        session,
                                        requestHeader,
                                        mRequest,
                                        responseHeader,
                                        mResponse);

                                break;
                            // Same unpacking as Login, but PaymentHandler gets only the state
                            // holder and the four message parts.
                            case Payment:

                                requestHeader = requestMessage.MessageHeader;
                                NexoPaymentRequest mRequestPayment = requestMessage.PaymentRequest;

                                responseHeader = message.MessageHeader;
                                NexoPaymentResponse mResponsePayment = message.PaymentResponse;

                                transport.cancelTimeout(ChannelType.SERVICE);

                                PaymentHandler.handle(
                                        dialogues,
                                        requestHeader,
                                        mRequestPayment,
                                        responseHeader,
                                        mResponsePayment);

                                break;

                            // Reversal uses the nexo-specific request and response bodies, like
                            // Login and Payment.
                            case Reversal:

                                requestHeader = requestMessage.MessageHeader;
                                NexoReversalRequest mRequestReversal = requestMessage.ReversalRequest;

                                responseHeader = message.MessageHeader;
                                NexoReversalResponse mResponseReversal = message.ReversalResponse;

                                transport.cancelTimeout(ChannelType.SERVICE);

                                ReversalHandler.handle(
                                        dialogues,
                                        requestHeader,
                                        mRequestReversal,
                                        responseHeader,
                                        mResponseReversal);

                                break;

                            // As for Login and Payment, the request body is taken from the
                            // pending request message.
                            case TransactionStatus:

                                requestHeader = requestMessage.MessageHeader;
                                TransactionStatusRequest mRequestTS = requestMessage.TransactionStatusRequest;

                                responseHeader = message.MessageHeader;
                                NexoTransactionStatusResponse mResponseTS = message.TransactionStatusResponse;

                                transport.cancelTimeout(ChannelType.SERVICE);

                                TransactionStatusHandler.handle(
                                        dialogues,
                                        requestHeader,
                                        mRequestTS,
                                        responseHeader,
                                        mResponseTS);

                                break;
                            // Logout is the only category that does more than call its handler: it
                            // may also close the connection.
                            case Logout:

                                requestHeader = requestMessage.MessageHeader;
                                LogoutRequest logoutRequestMessage = requestMessage.LogoutRequest;

                                responseHeader = message.MessageHeader;
                                LogoutResponse logoutResponseMessage = message.LogoutResponse;

                                // Cancelled before LogoutHandler runs, as in every other branch,
                                // whether or not the connection is closed afterwards.
                                transport.cancelTimeout(ChannelType.SERVICE);

                                LogoutHandler.handle(
                                        dialogues,
                                        requestHeader,
                                        logoutRequestMessage,
                                        responseHeader,
                                        logoutResponseMessage);

                                // The transport is closed only when both hold: connections are
                                // managed per session, and the logout result is Success. A
                                // successful logout under another management type, or a failed
                                // logout per session, keeps the connection open.
                                if (session.getConnectionManagementType() == ConnectionManagementType.ConnectionPerSession
                                        && logoutResponseMessage.Response.Result == Result.Success
                                ) {

                                    // Logs POIID and SaleID from the response header under the
                                    // TerminalId and EcrId labels, where most other log lines take
                                    // the terminal id from the session.
                                    logger.info("TerminalId: {}, EcrId: {}, Closing transport connection after successful logout",responseHeader.POIID,responseHeader.SaleID);

                                    // Runs after LogoutHandler has already processed the response,
                                    // so the handler sees the finished dialogue before the
                                    // connection goes.
                                    transport.disconnect();
                                }

                                break;
                            // Admin and the categories below carry no extra step; only the body
                            // fields read and the handler called change.
                            case Admin:

                                requestHeader = requestMessage.MessageHeader;
                                AdminRequest adminRequestMessage = requestMessage.AdminRequest;

                                responseHeader = message.MessageHeader;
                                AdminResponse adminResponseMessage = message.AdminResponse;

                                transport.cancelTimeout(ChannelType.SERVICE);

                                AdminHandler.handle(
                                        dialogues,
                                        requestHeader,
                                        adminRequestMessage,
                                        responseHeader,
                                        adminResponseMessage);
                                break;

                            // Reconciliation, CardAcquisition, EnableService, BalanceInquiry and
                            // AccountSelection repeat the Admin steps exactly, using the shared
                            // request and response types.
                            case Reconciliation:

                                requestHeader = requestMessage.MessageHeader;
                                ReconciliationRequest reconciliationRequestMessage = requestMessage.ReconciliationRequest;

                                responseHeader = message.MessageHeader;
                                ReconciliationResponse reconciliationResponseMessage = message.ReconciliationResponse;

                                transport.cancelTimeout(ChannelType.SERVICE);

                                ReconciliationHandler.handle(
                                        dialogues,
                                        requestHeader,
                                        reconciliationRequestMessage,
                                        responseHeader,
                                        reconciliationResponseMessage);

                                break;

                            case CardAcquisition:

                                requestHeader = requestMessage.MessageHeader;
                                CardAcquisitionRequest cardAcquisitionRequestMessage = requestMessage.CardAcquisitionRequest;

                                responseHeader = message.MessageHeader;
                                CardAcquisitionResponse cardAcquisitionResponseMessage = message.CardAcquisitionResponse;

                                transport.cancelTimeout(ChannelType.SERVICE);

                                CardAcquisitionHandler.handle(
                                        dialogues,
                                        requestHeader,
                                        cardAcquisitionRequestMessage,
                                        responseHeader,
                                        cardAcquisitionResponseMessage);

                                break;

                            case EnableService:

                                requestHeader = requestMessage.MessageHeader;
                                EnableServiceRequest enableServiceRequestMessage = requestMessage.EnableServiceRequest;

                                responseHeader = message.MessageHeader;
                                EnableServiceResponse enableServiceResponseMessage = message.EnableServiceResponse;

                                transport.cancelTimeout(ChannelType.SERVICE);

                                EnableServiceHandler.handle(
                                        dialogues,
                                        requestHeader,
                                        enableServiceRequestMessage,
                                        responseHeader,
                                        enableServiceResponseMessage);

                                break;

                            case BalanceInquiry:

                                requestHeader = requestMessage.MessageHeader;
                                BalanceInquiryRequest balanceInquiryRequestMessage = requestMessage.BalanceInquiryRequest;

                                responseHeader = message.MessageHeader;
                                BalanceInquiryResponse balanceInquiryResponseMessage = message.BalanceInquiryResponse;

                                transport.cancelTimeout(ChannelType.SERVICE);

                                BalanceInquiryHandler.handle(
                                        dialogues,
                                        requestHeader,
                                        balanceInquiryRequestMessage,
                                        responseHeader,
                                        balanceInquiryResponseMessage);

                                break;

                            case AccountSelection:

                                requestHeader = requestMessage.MessageHeader;
                                AccountSelectionRequest accountSelectionRequestMessage = requestMessage.AccountSelectionRequest;

                                responseHeader = message.MessageHeader;
                                AccountSelectionResponse accountSelectionResponseMessage = message.AccountSelectionResponse;

                                transport.cancelTimeout(ChannelType.SERVICE);

                                AccountSelectionHandler.handle(
                                        dialogues,
                                        requestHeader,
                                        accountSelectionRequestMessage,
                                        responseHeader,
                                        accountSelectionResponseMessage);

                                break;

                            // The request body here is a nexo-specific type, while the response
                            // body uses the shared AccountOperationSelectionResponse.
                            case AccountOperationSelection:

                                requestHeader = requestMessage.MessageHeader;
                                // The request body comes from the pending request, and the
                                // response body from the incoming message.
                                NexoAccountOperationSelectionRequest accountOperationSelectionRequestMessage = requestMessage.AccountOperationSelectionRequest;

                                responseHeader = message.MessageHeader;
                                AccountOperationSelectionResponse accountOperationSelectionResponseMessage = message.AccountOperationSelectionResponse;

                                transport.cancelTimeout(ChannelType.SERVICE);

                                AccountOperationSelectionHandler.handle(
                                        dialogues,
                                        requestHeader,
                                        accountOperationSelectionRequestMessage,
                                        responseHeader,
                                        accountOperationSelectionResponseMessage);

                                break;
                            // A category that passed both checks but has no branch is logged and
                            // its pending request is cleared, so unlike the mismatch paths it ends
                            // the dialogue; the SERVICE timeout is not cancelled here.
                            default:

                                logger.error("TerminalId: {}, EcrId: {}, Unhandled service response category: '{}'",
                                        session.getTerminalId(),message.MessageHeader.SaleID,message.MessageHeader.MessageCategory);

                                dialogues.clearPendingRequest();
                                break;
                        }

                    } else {

                        // Both ServiceIDs are logged, for example request "S1" and response "S2",
                        // and the message is dropped while the pending request stays.
                        logger.error("TerminalId: {}, Received unexpected service response. ServiceID mismatch. " +
                                        "Received response ServiceID: {} doesn't match request ServiceID: {}. Discarding message.",
                                session.getTerminalId(),message.MessageHeader.ServiceID,requestMessage.MessageHeader.ServiceID
                        );
                    }
                }
                break;
            // Device responses are paired with the request from getPendingCancelRequest, not
            // getPendingRequest, and go through the same three checks.
            case Device:

                requestMessage = dialogues.getPendingCancelRequest();

                // Rejections follow the service order: missing request, then category, then
                // DeviceID, and each one only logs.
                if (null == requestMessage) {

                    logger.error(
                            "TerminalId: {}, Received unexpected device response. No device dialogue in progress. Discarding message.",session.getTerminalId());


                } else if (!requestMessageCategoryMatches(requestMessage, message)) {

                    logger.error("TerminalId: {}, Received unexpected device response. MessageCategory mismatch. " +
                                    "Received response MessageCategory: {} doesn't match request MessageCategory: {}. Discarding message.",
                            session.getTerminalId(),message.MessageHeader.MessageCategory,requestMessage.MessageHeader.MessageCategory);


                } else {

                    // deviceIdMatches applies the same null and case rules to DeviceID that
                    // serviceIdMatches applies to ServiceID.
                    if (deviceIdMatches(requestMessage, message)) {

                        // Only Input and Print have device handlers; each takes its request body
                        // from the pending request and its response body from the message.
                        switch (message.MessageHeader.MessageCategory) {

                            case Input:

                                requestHeader = requestMessage.MessageHeader;
                                InputRequest mInputRequest = requestMessage.InputRequest;

                                responseHeader = message.MessageHeader;
                                InputResponse mInputResponse = message.InputResponse;

                                // Only the DEVICE channel timeout is cancelled, so any SERVICE
                                // timeout is left untouched.
                                transport.cancelTimeout(ChannelType.DEVICE);

                                InputHandler.handle(
                                        dialogues,
                                        requestHeader,
                                        mInputRequest,
                                        responseHeader,
                                        mInputResponse);
                                break;

                            // Print follows the Input steps, with PrintHandler in place of
                            // InputHandler.
                            case Print:

                                requestHeader = requestMessage.MessageHeader;
                                PrintRequest mPrintRequest = requestMessage.PrintRequest;

                                responseHeader = message.MessageHeader;
                                PrintResponse mPrintResponse = message.PrintResponse;

                                transport.cancelTimeout(ChannelType.DEVICE);

                                PrintHandler.handle(
                                        dialogues,
                                        requestHeader,
                                        mPrintRequest,
                                        responseHeader,
                                        mPrintResponse);
                                break;
                            // An unknown device category clears the pending cancel request and
                            // leaves the DEVICE timeout uncancelled, as the service default does
                            // for its channel.
                            default:

                                logger.error("TerminalId: {}, Unhandled device response category: '{}'",session.getTerminalId(), message.MessageHeader.MessageCategory);

                                dialogues.clearPendingCancelRequest();
                                break;
                        }

                    } else {
                        // Both DeviceIDs are logged and the message is dropped, with the pending
                        // cancel request kept.
                        logger.error("TerminalId: {}, Received unexpected device response. DeviceID mismatch. " +
                                        "Received response DeviceID: {} doesn't match request DeviceID: {}. Discarding message.",
                                session.getTerminalId(),message.MessageHeader.DeviceID,requestMessage.MessageHeader.DeviceID
                        );
                    }
                }
                break;
            // Event messages are not paired with any request; they are only logged, with no state
            // change and no timeout cancelled.
            case Event:

                logger.error("TerminalId: {}, Unhandled case in switch: MessageClass.Event",session.getTerminalId());

                break;
        }
    }

    /**
     * Compares with ==, which for enum constants is the same as equality; both the service and
     * device branches use it before their id check.
     */
    private static boolean requestMessageCategoryMatches(
            NexoSaleToPOIRequest requestMessage,
            NexoSaleToPOIResponse responseMessage) {

        return requestMessage.MessageHeader.MessageCategory == responseMessage.MessageHeader.MessageCategory;
    }

    /**
     * Returns false when the request's ServiceID is null. Otherwise String.equalsIgnoreCase
     * decides, and it also returns false for a null response ServiceID. For example, request "a1"
     * and response "A1" match, while "a1" and "a2" do not.
     */
    private static boolean serviceIdMatches(NexoSaleToPOIRequest requestMessage,
                                            NexoSaleToPOIResponse responseMessage) {

        return null != requestMessage.MessageHeader.ServiceID
                && requestMessage.MessageHeader.ServiceID.equalsIgnoreCase(responseMessage.MessageHeader.ServiceID);
    }

    /**
     * Same rules for DeviceID: a null request DeviceID or a null response DeviceID gives false,
     * and "d7" matches "D7".
     */
    private static boolean deviceIdMatches(NexoSaleToPOIRequest requestMessage,
                                           NexoSaleToPOIResponse responseMessage) {

        return null != requestMessage.MessageHeader.DeviceID
                && requestMessage.MessageHeader.DeviceID.equalsIgnoreCase(responseMessage.MessageHeader.DeviceID);
    }

}
