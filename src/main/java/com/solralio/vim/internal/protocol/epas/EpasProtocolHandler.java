/*
 * Connects an ECR-facing request API to a terminal link by exchanging JSON messages, with per-ECR
 * session state held in a SessionMap of EpasSaleStateHolder. The synchronized request methods
 * check that state, store the request with its result listener, convert it to JSON and pass it to
 * sendMessage, which only puts a SEND event on a blocking queue. A single event-loop thread
 * started by start takes events in queue order: it writes SEND payloads after arming their
 * timeout, hands RECEIVE payloads to a new ReceiveHandler, clears timers and sessions on
 * CONNECTION_CLOSED, notifies the timeout listener on TIMEOUT and exits on TERMINATE. Connection
 * callbacks and fired timers also only enqueue events, so queued events are handled one at a time,
 * in arrival order, on that thread. stop queues an abort for each ECR with a session, waits,
 * queues TERMINATE, disconnects, releases the connection and joins the loop.
 */
package com.solralio.vim.internal.protocol.epas;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.TerminalCapabilitiesType;
import com.solralio.vim.api.common.TimeoutReason;
import com.solralio.vim.api.common.signature_capture.Signature;
import com.solralio.vim.api.device_requests.input.ConfirmType;
import com.solralio.vim.api.events.CommunicationErrorEvent;
import com.solralio.vim.api.events.CommunicationErrorType;
import com.solralio.vim.api.events.ConnectionChangedEvent;
import com.solralio.vim.api.events.ConnectionChangedEventType;
import com.solralio.vim.api.listeners.AccountOperationSelectionResultListener;
import com.solralio.vim.api.listeners.AccountSelectionResultListener;
import com.solralio.vim.api.listeners.AdminResultListener;
import com.solralio.vim.api.listeners.BalanceInquiryResultListener;
import com.solralio.vim.api.listeners.CardInfoResultListener;
import com.solralio.vim.api.listeners.InputResultListener;
import com.solralio.vim.api.listeners.LoginResultListener;
import com.solralio.vim.api.listeners.LogoutResultListener;
import com.solralio.vim.api.listeners.PrintResultListener;
import com.solralio.vim.api.listeners.ReconciliationResultListener;
import com.solralio.vim.api.listeners.ResetContextResultListener;
import com.solralio.vim.api.listeners.ResultListener;
import com.solralio.vim.api.listeners.TimeoutListener;
import com.solralio.vim.api.listeners.TransactionResultListener;
import com.solralio.vim.api.listeners.TransactionStatusResultListener;
import com.solralio.vim.api.listeners.VimApiListener;
import com.solralio.vim.api.parameters.AbortParameters;
import com.solralio.vim.api.parameters.AccountOperationSelectionParameters;
import com.solralio.vim.api.parameters.AccountSelectionParameters;
import com.solralio.vim.api.parameters.AdminParameters;
import com.solralio.vim.api.parameters.BalanceInquiryParameters;
import com.solralio.vim.api.parameters.CardInfoParameters;
import com.solralio.vim.api.parameters.InputParameters;
import com.solralio.vim.api.parameters.LoginParameters;
import com.solralio.vim.api.parameters.LogoutParameters;
import com.solralio.vim.api.parameters.PrintParameters;
import com.solralio.vim.api.parameters.ReconciliationParameters;
import com.solralio.vim.api.parameters.ResetContextParameters;
import com.solralio.vim.api.parameters.TransactionParameters;
import com.solralio.vim.api.parameters.TransactionStatusParameters;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionInitiationType;
import com.solralio.vim.internal.convert.BytesUtil;
import com.solralio.vim.internal.core.AdminRequestContext;
import com.solralio.vim.internal.core.EpasSaleStateHolder;
import com.solralio.vim.internal.core.PendingRequest;
import com.solralio.vim.internal.core.TimeoutManager;
import com.solralio.vim.internal.integration.IntegrationProtocol;
import com.solralio.vim.internal.protocol.InputTimeoutListener;
import com.solralio.vim.internal.protocol.ProtocolEventType;
import com.solralio.vim.internal.protocol.ProtocolHandler;
import com.solralio.vim.internal.protocol.ChannelType;
import com.solralio.vim.internal.protocol.MessageSender;
import com.solralio.vim.internal.protocol.SessionMap;
import com.solralio.vim.internal.protocol.SessionTimeoutListener;
import com.solralio.vim.internal.protocol.builders.AccountSelectionMapper;
import com.solralio.vim.internal.protocol.builders.CardAcquisitionRequests;
import com.solralio.vim.internal.protocol.builders.InputResponses;
import com.solralio.vim.internal.protocol.builders.LoginMessageBuilder;
import com.solralio.vim.internal.protocol.builders.PaymentMessageBuilder;
import com.solralio.vim.internal.protocol.builders.PrintResponseFactory;
import com.solralio.vim.internal.protocol.builders.ReconciliationMessageFactory;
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
import com.solralio.vim.internal.protocol.epas.dispatch.EpasTimeoutListener;
import com.solralio.vim.internal.protocol.epas.dispatch.PrintDispatch;
import com.solralio.vim.internal.protocol.epas.dispatch.ReceiveHandler;
import com.solralio.vim.internal.protocol.common.handlers.AccountOperationSelectionHandler;
import com.solralio.vim.internal.protocol.common.handlers.LoginHandler;
import com.solralio.vim.internal.protocol.common.handlers.PaymentHandler;
import com.solralio.vim.internal.protocol.common.handlers.TransactionStatusHandler;
import com.solralio.vim.internal.protocol.epas.json.EpasMessageEnvelopeConverter;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.EpasSaleToPOIResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.ErrorCondition;
import com.solralio.vim.internal.transport.ByteMessage;
import com.solralio.vim.internal.transport.Connection;
import com.solralio.vim.internal.transport.ConnectionListener;

import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EpasProtocolHandler implements ConnectionListener, ProtocolHandler, MessageSender {
    static final Logger logger = LoggerFactory.getLogger(EpasProtocolHandler.class);
    /**
     * Loop flag: start sets it to true, and only the TERMINATE branch of the event loop sets it to
     * false, which ends the loop after that event.
     */
    boolean running = true;

    /**
     * Unbounded FIFO through which every outgoing send, incoming message, disconnect, timeout and
     * terminate passes; the order of enqueueing is the order of handling.
     */
    final BlockingQueue<PendingRequest> eventQueue = new LinkedBlockingQueue<>();
    /**
     * Set by start and set back to null by the loop when it exits normally or is interrupted;
     * start uses it to avoid a second loop, and stop uses it to join.
     */
    Thread eventLoopThread;
    /**
     * Timers are addressed by ChannelType in cancelTimeout and resetTimeout; they are armed on
     * SEND and cleared in bulk on connect failure, connection close and setConnection.
     */
    final TimeoutManager timeoutScheduler = new TimeoutManager();
    Connection connection;
    /**
     * May be null; connection-change and communication-error notifications are then logged and
     * dropped.
     */
    VimApiListener apiListener;
    /**
     * Per-ECR session state: pending request, pending cancel-type request and logged-out flag. The
     * methods here call get without a null check and read the result directly.
     */
    final SessionMap<EpasSaleStateHolder> dialogues = new SessionMap<>(new EpasSaleStateFactory());
    final TerminalInformation terminalInformation;
    /**
     * Session copy of the terminal settings: it supplies the connection initiation type and the
     * capabilities checked before input and print, and it is passed to each ReceiveHandler.
     */
    final TerminalSession terminalSettings = new TerminalSession();

    /**
     * Registers this handler as the connection's listener so that its callbacks feed the event
     * queue; the event loop is not started here.
     */
    public EpasProtocolHandler(Connection connection, TerminalInformation terminalInformation) {
        this.connection = connection;
        this.terminalInformation = terminalInformation;
        this.connection.setListener(this);
        terminalSettings.setTerminalInformation(terminalInformation);
    }

    @Override
    public final void setConnection(Connection connection) {
        // Timers and sessions belong to the old link, so they are dropped before the switch;
        // otherwise stale requests would keep ECRs busy.
        this.timeoutScheduler.cancelAll();
        dialogues.clear();
        // An existing connection is kept and given the new one as its delegate, so the listener
        // registered in the constructor stays in place; a new connection adopted directly is not
        // given a listener here.
        if (this.connection != null) {
            this.connection.setDelegate(connection);
        } else {
            this.connection = connection;
        }
    }

    @Override
    public final void registerApiListener(VimApiListener apiListener) {
        this.apiListener = apiListener;
    }

    @Override
    public final void start() {
        logger.info("TerminalId: {}, Epas protocol handler is initialising...", terminalInformation.getTerminalId());
        // Calling start while the loop thread is alive does nothing, so at most one loop runs per
        // handler.
        if (eventLoopThread != null && eventLoopThread.isAlive()) {
            logger.info("EpasProtocolHandler thread already executing");
            return;
        }

        // Events left over from before start, such as sends queued while stopped, are discarded
        // instead of being replayed on the new loop.
        if (!eventQueue.isEmpty()) {
            logger.warn("Clearing event queue on start. Events cleared: {}", eventQueue.size());
            eventQueue.clear();
        }

        // Reset because a previous loop that ended on TERMINATE left the flag false.
        running = true;
        eventLoopThread = new Thread(new Runnable() {
            @Override
            public final void run() {
                eventLoop();
            }
        });
        eventLoopThread.start();
    }

    @Override
    public final void stop() {
        logger.info("TerminalId: {}, Epas protocol handler is uninitialising...", terminalInformation.getTerminalId());

        List<String> ecrIds = dialogues.getEcrIds();
        // Every ECR with a session gets an abort before the loop is stopped; the
        // aborts are queued ahead of TERMINATE, so they are sent first.
        if (!ecrIds.isEmpty()) {
            for (String ecrId : ecrIds) {
                sendAbort(new AbortParameters.Builder().ecrId(ecrId).build());
            }
            // The one-second wait happens before TERMINATE is queued and before the disconnect,
            // which gives the running loop that time to write the queued aborts while the link is
            // still up.
            pauseBeforeAbort();
        }
        enqueueEvent(new PendingRequest(ProtocolEventType.TERMINATE, null, null));
        // The disconnect runs on the caller's thread right after TERMINATE is queued; it does not
        // wait for the loop to drain the queue.
        this.disconnect();
        
        if (connection != null) {
            connection.release();
        }

        Thread loopThread = eventLoopThread;
        // The join is skipped when stop runs on the loop thread itself, because a thread joining
        // itself would wait forever; an interrupted join restores the interrupt flag and returns.
        if (loopThread != null && loopThread != Thread.currentThread()) {
            try {
                loopThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Fixed one-second pause used only by stop; an interrupt ends it early and is only logged.
     */
    private static void pauseBeforeAbort() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            logger.warn("Interrupted while sleeping:", e);
        }
    }

    @Override
    public final synchronized void login(LoginParameters loginParameters, LoginResultListener listener) {
        // Refuses with NotAllowed only when the pending request is of another category; a second
        // login while a login is pending passes this check. Login ignores the logged-out flag and
        // any pending cancel-type request.
        if (hasPendingRequest(loginParameters.getEcrId()) && dialogues.get(loginParameters.getEcrId()).getPendingRequest().MessageHeader.MessageCategory != MessageCategory.Login) {
            LoginHandler.notifyFailure(loginParameters, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
        } else
        if (terminalSettings.getConnectionInitiationType() == ConnectionInitiationType.TerminalInitiated && !connection.isBusy()) {
        	LoginHandler.notifyFailure(loginParameters, terminalInformation.getTerminalId(), listener, FailureErrorType.TemporaryUnavailable, null);
        } else {
            // login may proceed
            EpasSaleToPOIRequest loginRequest = LoginMessageBuilder.buildEpasLoginRequest(terminalInformation, loginParameters);
            this.registerRequest(loginRequest, listener);

            String json = EpasMessageEnvelopeConverter.convertRequestToJson(loginRequest);
            // Arms a 60-second SERVICE-channel timeout, but the timer starts only when the loop
            // takes this SEND. The caller's listener is wrapped with the ECR's session.
            sendMessage(json, newTimeoutInfo(ChannelType.SERVICE, 60, this.createTimeoutListener(loginParameters.getEcrId(), listener), loginParameters.getEcrId()));
            return;
        }
        // Reached only after one of the two refusals, because the success branch returns.
        logger.warn("TerminalId: {}, EcrId: {}, Not allowed to start login request.", terminalInformation.getTerminalId(), loginParameters.getEcrId());
    }

    @Override
    public final synchronized void logout(LogoutParameters parameters, LogoutResultListener listener) {
        // An ECR that is already logged out gets a logged-out notification instead of a failure,
        // and nothing is sent.
        if (isLoggedOut(parameters.getEcrId())) {
            LogoutHandler.notifyLoggedOut(parameters, terminalInformation.getTerminalId(), listener);
            return;
        } else if (isBusy(parameters.getEcrId())) {
            LogoutHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.Busy, null);
        } else {
            // logout may proceed
            EpasSaleToPOIRequest logoutRequest = IntegrationProtocol.buildEpasLogoutRequest(terminalInformation, parameters);
            this.registerRequest(logoutRequest, listener);

            String json = EpasMessageEnvelopeConverter.convertRequestToJson(logoutRequest);
            sendMessage(json, newTimeoutInfo(ChannelType.SERVICE, 60, this.createTimeoutListener(parameters.getEcrId(), listener), parameters.getEcrId()));
            return;
        }
        // Reached only in the Busy case.
        logger.warn("TerminalId: {}, EcrId: {}, Not allowed to start logout request.", terminalInformation.getTerminalId(), parameters.getEcrId());
    }

    @Override
    public final synchronized void startTransaction(final TransactionParameters parameters, final TransactionResultListener listener) {
        // The logged-out check comes before the busy check, so a logged-out ECR always gets
        // LoggedOut even if a request is pending.
        if (isLoggedOut(parameters.getEcrId())) {
            PaymentHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
        } else if (isBusy(parameters.getEcrId())) {
            PaymentHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
        } else {
            // transaction may proceed
            EpasSaleToPOIRequest request = null;
            // Reservation, completion, purchase and refund share one payment builder, and reversal
            // has its own. Any other type throws before anything is registered or sent, so the
            // session stays idle.
            switch (parameters.getTransactionType()) {
                case OneTimeReservation:
                case ReservationCompletion:
                case Purchase:
                case Refund:
                    request = PaymentMessageBuilder.buildEpasPaymentRequest(terminalInformation, parameters);
                    break;
                case Reversal:
                    request = IntegrationProtocol.buildEpasReversalRequest(terminalInformation, parameters);
                    break;
                default:
                    String errorMessage = "Unhandled transaction type: " + parameters.getTransactionType();
                    logger.error(errorMessage);
                    throw new UnsupportedOperationException(errorMessage);
            }

            // The request is stored before the SEND is queued, so a reply, which the loop can only
            // handle after the send, always finds it. It also makes isBusy true for later calls.
            this.registerRequest(request, listener);

            String json = EpasMessageEnvelopeConverter.convertRequestToJson(request);
            // Transactions use EpasTimeoutListener, which, unlike SessionTimeoutListener, is also
            // given this handler and the terminal information.
            sendMessage(json, newTimeoutInfo(ChannelType.SERVICE, 60, this.createEpasTimeoutListener(parameters.getEcrId(), listener),parameters.getEcrId()));
            return;
        }
        logger.warn("TerminalId: {}, EcrId: {}, Not allowed to start transaction request.", terminalInformation.getTerminalId(), parameters.getEcrId());
    }

    @Override
    public final synchronized void startAdmin(AdminParameters parameters, AdminResultListener listener) {
        if (isLoggedOut(parameters.getEcrId())) {
            AdminHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
        } else if (isBusy(parameters.getEcrId())) {
            AdminHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
        } else {
            // admin request may proceed
            EpasSaleToPOIRequest adminRequest = IntegrationProtocol.buildEpasAdminRequest(terminalInformation, parameters);
            this.registerRequest(adminRequest, listener);

            String json = EpasMessageEnvelopeConverter.convertRequestToJson(adminRequest);
            sendMessage(json, newTimeoutInfo(ChannelType.SERVICE, 60, this.createTimeoutListener(parameters.getEcrId(), listener), parameters.getEcrId()));
        }
    }

    @Override
    public final synchronized void startReconciliation(ReconciliationParameters parameters, ReconciliationResultListener listener) {
        if (isLoggedOut(parameters.getEcrId())) {
            ReconciliationHandler.notifyFailure(parameters,terminalInformation.getTerminalId(),listener, FailureErrorType.LoggedOut, null);
        } else if (isBusy(parameters.getEcrId())) {
            ReconciliationHandler.notifyFailure(parameters,terminalInformation.getTerminalId(),listener, FailureErrorType.NotAllowed, null);
        } else {
            // reconciliation request may proceed
            EpasSaleToPOIRequest reconciliationRequest = ReconciliationMessageFactory.createEpasReconciliationRequest(terminalInformation, parameters);
            this.registerRequest(reconciliationRequest, listener);

            String json = EpasMessageEnvelopeConverter.convertRequestToJson(reconciliationRequest);
            sendMessage(json, newTimeoutInfo(ChannelType.SERVICE, 60, this.createTimeoutListener(parameters.getEcrId(), listener), parameters.getEcrId()));
        }
    }

    @Override
    public final synchronized void transactionStatus(TransactionStatusParameters parameters, TransactionStatusResultListener listener) {
        if (isLoggedOut(parameters.getEcrId())) {
            TransactionStatusHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
        } else {
            // transactionStatus may proceed
            EpasSaleToPOIRequest statusRequest = TerminalSession.createEpasTransactionStatusRequest(terminalInformation, parameters);
            this.registerRequest(statusRequest, listener);

            String json = EpasMessageEnvelopeConverter.convertRequestToJson(statusRequest);
            sendMessage(json, newTimeoutInfo(ChannelType.SERVICE, 60, this.createTimeoutListener(parameters.getEcrId(), listener), parameters.getEcrId()));
        }
    }

    @Override
    public final synchronized void abort(final AbortParameters parameters) {
        String ecrId = parameters.getEcrId();
        if (isLoggedOut(ecrId)) {
            logger.warn("EcrId: {}, Abort discarded, logged out!", ecrId);
        } else if (!isBusy(ecrId)) {
            logger.warn("EcrId: {}, Abort discarded, no dialogue in progress!", ecrId);
        } else {
            this.sendAbort(parameters);
        }
    }

    /**
     * Sends Abort request without any precondition checks, correlated with the message header of the
     * request in progress, if there is one.
     */
    private void sendAbort(final AbortParameters parameters) {
        // The header is null when nothing is in progress, which can only happen on the stop path,
        // because abort requires a busy ECR.
        MessageHeader header = messageHeaderFor(parameters.getEcrId());
        EpasSaleToPOIRequest abortRequest = IntegrationProtocol.buildEpasAbortRequest(terminalInformation, parameters, header);
        String json = EpasMessageEnvelopeConverter.convertRequestToJson(abortRequest);
        // A null context means no timeout is armed for the abort.
        sendMessage(json, null);
    }

    /**
     * Returns MessageHeader for an in-progress request, necessary to correlate a cancellation that follows it.
     *
     * @param ecrId EcrId of the in-progress request
     * @return MessageHeader attributes for the request, null if no request is currently active.
     */
    private MessageHeader messageHeaderFor(String ecrId) {
        MessageHeader header = null;
        // If both exist, the pending request's header is preferred over the pending cancel-type
        // request's header.
        if (hasPendingRequest(ecrId)) {
            header = dialogues.get(ecrId).getPendingRequest().MessageHeader;
        } else if (hasActiveDialogue(ecrId)) {
            header = dialogues.get(ecrId).getPendingCancelRequest().MessageHeader;
        }
        return header;
    }

    @Override
    public final synchronized void startInput(InputParameters parameters, InputResultListener listener) {
        if (isLoggedOut(parameters.getEcrId())) {
            InputHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
        } else if (isBusy(parameters.getEcrId())) {
            InputHandler.notifyFailure(parameters,terminalInformation.getTerminalId(),listener, FailureErrorType.Busy, null);
        } else {
            // Input can be started
            switch (parameters.getInputType()) {
                case Barcode:
                    // The capability is checked after the busy check, so a busy ECR reports Busy
                    // even on a terminal that cannot scan.
                    if (!terminalSettings.hasCapability(TerminalCapabilitiesType.BarcodeScan)) {
                        InputHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.UnavailableService, null);
                        return;
                    }
                    EpasSaleToPOIRequest request = IntegrationProtocol.buildEpasInputRequest(terminalInformation, parameters);
                    // Stored as the pending cancel-type request, not as the pending request;
                    // isBusy sees it through hasActiveDialogue, and an abort takes its header from
                    // it.
                    dialogues.get(request.MessageHeader.SaleID).storePendingCancelRequest(request, listener);

                    String json = EpasMessageEnvelopeConverter.convertRequestToJson(request);
                    // Input runs on the DEVICE channel, so its timer is separate from
                    // SERVICE-channel timers, and it uses InputTimeoutListener with the ECR's
                    // session.
                    sendMessage(json, newTimeoutInfo(ChannelType.DEVICE, 60,
                            new InputTimeoutListener(dialogues.get(parameters.getEcrId()), listener), parameters.getEcrId()));
                    break;
                default:
                    logger.warn("TerminalId: {}, EcrId: {}, Start Input of type {} is called, but not supported.", terminalInformation.getTerminalId(), parameters.getEcrId(), parameters.getInputType());
            }
        }
    }

    @Override
    public final synchronized void startTerminalPrint(PrintParameters parameters, PrintResultListener listener) {
        if (isLoggedOut(parameters.getEcrId())) {
            PrintHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
        } else if (isBusy(parameters.getEcrId())) {
            PrintHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.Busy, null);
        } else if (!terminalSettings.hasCapability(TerminalCapabilitiesType.PrinterDocument)) {
            PrintHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.UnavailableService, null);
        } else {
            // print request may proceed
            new PrintDispatch(parameters, terminalInformation, dialogues.get(parameters.getEcrId()), this, listener).execute();
        }
    }

    @Override
    public final synchronized void getCardInfo(CardInfoParameters parameters, CardInfoResultListener listener) {
        if (isLoggedOut(parameters.getEcrId())) {
            CardAcquisitionHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
        } else if (isBusy(parameters.getEcrId())) {
            CardAcquisitionHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
        } else {
            // card info request may proceed
            EpasSaleToPOIRequest cardInfoRequest = CardAcquisitionRequests.buildEpasRequest(terminalInformation, parameters);
            this.registerRequest(cardInfoRequest, listener);

            String json = EpasMessageEnvelopeConverter.convertRequestToJson(cardInfoRequest);
            sendMessage(json, newTimeoutInfo(ChannelType.SERVICE, 60, this.createEpasTimeoutListener(parameters.getEcrId(), listener), parameters.getEcrId()));
        }
    }

    @Override
    public final synchronized void resetContext(ResetContextParameters parameters, ResetContextResultListener listener) {
        if (isLoggedOut(parameters.getEcrId())) {
            EnableServiceHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
        } else if (isBusy(parameters.getEcrId())) {
            EnableServiceHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
        } else {
            // reset context request may proceed
            EpasSaleToPOIRequest resetContextRequest = IntegrationProtocol.buildEpasResetContextRequest(terminalInformation, parameters);
            this.registerRequest(resetContextRequest, listener);

            String json = EpasMessageEnvelopeConverter.convertRequestToJson(resetContextRequest);
            sendMessage(json, newTimeoutInfo(ChannelType.SERVICE, 60, this.createTimeoutListener(parameters.getEcrId(), listener), parameters.getEcrId()));
        }
    }

    @Override
    public final synchronized void startBalanceInquiry(BalanceInquiryParameters parameters, BalanceInquiryResultListener listener) {
        if (isLoggedOut(parameters.getEcrId())) {
            BalanceInquiryHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
        } else if (isBusy(parameters.getEcrId())) {
            BalanceInquiryHandler.notifyFailure(parameters,terminalInformation.getTerminalId(),listener, FailureErrorType.NotAllowed, null);
        } else {
            // balance inquiry may proceed
            EpasSaleToPOIRequest balanceInquiryRequest = IntegrationProtocol.buildEpasBalanceInquiryRequest(terminalInformation, parameters);
            this.registerRequest(balanceInquiryRequest, listener);

            String json = EpasMessageEnvelopeConverter.convertRequestToJson(balanceInquiryRequest);
            sendMessage(json, newTimeoutInfo(ChannelType.SERVICE, 60, this.createTimeoutListener(parameters.getEcrId(), listener), parameters.getEcrId()));
        }
    }

    @Override
    public final synchronized void startAccountSelection(AccountSelectionParameters parameters, AccountSelectionResultListener listener) {
        if (isLoggedOut(parameters.getEcrId())) {
            AccountSelectionHandler.notifyFailure(parameters,terminalInformation.getTerminalId(),listener, FailureErrorType.LoggedOut, null);
        } else if (isBusy(parameters.getEcrId())) {
            AccountSelectionHandler.notifyFailure(parameters,terminalInformation.getTerminalId(),listener, FailureErrorType.NotAllowed, null);
        } else {
            // Account selection request may proceed
            EpasSaleToPOIRequest accountSelectionRequest = IntegrationProtocol.buildEpasAccountSelectionRequest(terminalInformation, parameters);
            this.registerRequest(accountSelectionRequest, listener);

            String json = EpasMessageEnvelopeConverter.convertRequestToJson(accountSelectionRequest);
            sendMessage(json, newTimeoutInfo(ChannelType.SERVICE, 60, this.createTimeoutListener(parameters.getEcrId(), listener), parameters.getEcrId()));
        }
    }

    @Override
    public final synchronized void startAccountOperationSelection(AccountOperationSelectionParameters parameters, AccountOperationSelectionResultListener listener)
    {
        if (isLoggedOut(parameters.getEcrId())) {
            AccountOperationSelectionHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
        } else if (isBusy(parameters.getEcrId())) {
            AccountOperationSelectionHandler.notifyFailure(parameters,terminalInformation.getTerminalId(),listener, FailureErrorType.NotAllowed, null);
        } else {
            // account operation selection may proceed
            EpasSaleToPOIRequest request = AccountSelectionMapper.createEpasSaleRequest(terminalInformation, parameters);
            this.registerRequest(request,listener);

            String json = EpasMessageEnvelopeConverter.convertRequestToJson(request);
            sendMessage(json,newTimeoutInfo(ChannelType.SERVICE, 60, this.createTimeoutListener(parameters.getEcrId(),listener), parameters.getEcrId()));
        }
    }

    @Override
    public final void onConnectFailed() {
        timeoutScheduler.cancelAll();
        dialogues.clear();
        this.notifyConnectionChanged(ConnectionChangedEventType.ConnectFailed);
    }

    @Override
    public final void onMessage(ByteMessage message) {
        // Only the bytes are decoded here; parsing and dispatch happen later on the loop thread.
        String json = BytesUtil.bytesToString(message.getData());
        enqueueEvent(new PendingRequest(ProtocolEventType.RECEIVE, json, null));
    }

    @Override
    public final void onDisconnected() {
        // Deferred to the loop so that events already queued, such as received messages, are
        // handled before the sessions are cleared.
        enqueueEvent(new PendingRequest(ProtocolEventType.CONNECTION_CLOSED, null, null));
    }

    /**
     * Builds the event, logs it and hands it to the listener captured at call time.
     */
    private void notifyConnectionChanged(ConnectionChangedEventType cct) {
        final ConnectionChangedEvent ccEvent = createConnectionChangedEvent(cct);
        logConnectionChange(ccEvent);
        dispatchConnectionChanged(apiListener, ccEvent);
    }

    private ConnectionChangedEvent createConnectionChangedEvent(ConnectionChangedEventType cct) {
        return new ConnectionChangedEvent.Builder()
                .timestamp(new Date())
                .terminalInformation(terminalInformation)
                .terminalId(terminalInformation.getTerminalId())
                .type(cct)
                .build();
    }

    private static void logConnectionChange(ConnectionChangedEvent ccEvent) {
        logger.warn("Terminal connection change: {}", ccEvent);
    }

    private void dispatchConnectionChanged(final VimApiListener listener, final ConnectionChangedEvent ccEvent) {
        // The listener is a parameter, so a concurrent registerApiListener cannot change it
        // between this check and the callback.
        if (listener == null) {
            logger.error("Unable to notify ECR about connection change: {}. No apiListener available", ccEvent.getType());
            return;
        }
        // Each notification runs on its own new thread, so listener code cannot block the loop;
        // successive notifications therefore have no guaranteed order.
        Thread thread = new Thread(new Runnable() {
            @Override
            public final void run() {
                listener.onConnectionChangedEvent(ccEvent);
            }
        });
        thread.start();
    }

    @Override
    public final void onError(String details) {
        // The type is always SendMessageToTerminalFailed, whatever the details say.
        final CommunicationErrorEvent event = new CommunicationErrorEvent.Builder()
                .terminalId(terminalInformation.getTerminalId())
                .timestamp(new Date())
                .details(details)
                .type(CommunicationErrorType.SendMessageToTerminalFailed).build();

        logger.error("Terminal communication error: {}", event);

        // Copied to a local so a concurrent registerApiListener cannot change the listener between the
        // null check and the callback.
        final VimApiListener listener = apiListener;
        if (listener == null) {
            logger.error("Unable to notify ECR about failure to send message. No apiListener available: {}", event.getDetails());
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public final void run() {
                listener.onCommunicationErrorEvent(event);
            }
        });
        thread.start();
    }

    /**
     * Binds the caller's listener to the ECR's session state for SERVICE-channel requests.
     */
    private TimeoutListener createTimeoutListener(String ecrId, TimeoutListener otherTimeoutListener) {
        return new SessionTimeoutListener(dialogues.get(ecrId), otherTimeoutListener);
    }

    private TimeoutListener createEpasTimeoutListener(String ecrId, TimeoutListener otherTimeoutListener) {
        return new EpasTimeoutListener(terminalInformation, ecrId, dialogues.get(ecrId), this, otherTimeoutListener);
    }

    private void registerRequest(EpasSaleToPOIRequest request, ResultListener listener) {
        // The session is looked up by the header's SaleID, while the busy checks look it up by the
        // parameters' ecrId, so the two must match for later checks to see this request.
        EpasSaleStateHolder dialogue = dialogues.get(request.MessageHeader.SaleID);
        dialogue.storePendingRequest(request, listener);
    }

    private boolean isLoggedOut(String ecrId) {
        return dialogues.get(ecrId).isLoggedOut();
    }

    private boolean isBusy(String ecrId) {
        // Busy means there is either a pending request or a pending cancel-type request, such as a
        // running barcode input.
        return hasPendingRequest(ecrId) || hasActiveDialogue(ecrId);
    }

    private boolean hasPendingRequest(String ecrId) {
        return dialogues.get(ecrId).hasPendingRequest();
    }

    private boolean hasActiveDialogue(String ecrId) {
        return dialogues.get(ecrId).hasPendingCancelRequest();
    }

    public static AdminRequestContext newTimeoutInfo(ChannelType channel, int timeoutSeconds, TimeoutListener timeoutListener, String ecrId) {
        // A null listener yields a null context, which sendMessage accepts and scheduleTimeout
        // ignores. For example, (SERVICE, 60, l, "A") arms a 60-second timer when sent, and
        // (SERVICE, 60, null, "A") arms none.
        if (timeoutListener != null) {
            return new AdminRequestContext(channel, timeoutSeconds, timeoutListener, ecrId);
        }
        return null;
    }

    // CALLBACK: Input.Response Message can be sent back to terminal
    @Override
    public final void sendInputResponse(MessageHeader header, InputRequest request, String fieldValue) {
        EpasSaleToPOIResponse response = InputResponses.buildEpasInputResponse(header, request, fieldValue);
        // These responses answer terminal-originated requests, so they are sent with no timeout
        // context.
        sendMessage(EpasMessageEnvelopeConverter.convertResponseToJson(response), null);
    }

    // CALLBACK: Input.Response Message can be sent back to terminal
    @Override
    public final void sendInputSignatureResponse(MessageHeader header, InputRequest request, Signature signature) {
        EpasSaleToPOIResponse response = InputResponses.buildEpasInputResponse(header, request, signature);
        // Same as the field-value response but carries the captured signature; no timer is armed.
        sendMessage(EpasMessageEnvelopeConverter.convertResponseToJson(response), null);
    }

    // CALLBACK: Input.Response Message can be sent back to terminal
    @Override
    public final void sendInputConfirmResponse(MessageHeader header, InputRequest request, ConfirmType confirm) {
        EpasSaleToPOIResponse response = InputResponses.buildEpasInputResponse(header, request, confirm);
        // Carries the ECR's confirmation choice; no timer is armed.
        sendMessage(EpasMessageEnvelopeConverter.convertResponseToJson(response), null);
    }

    // CALLBACK: Input.Response (cancel) Message can be sent back to terminal
    @Override
    public final void sendInputErrorResponse(MessageHeader header, InputRequest request, String details) {
        // cancel is sent as a response with the error condition set to cancel
        EpasSaleToPOIResponse response = InputResponses.buildEpasInputResponse(header, request, ErrorCondition.Cancel, details);
        // Not tracked by any timer, like the other input responses.
        sendMessage(EpasMessageEnvelopeConverter.convertResponseToJson(response), null);
    }

    // CALLBACK: after ECR has successfully printed. Print.Response(Device) Message can be sent back to terminal
    @Override
    public final void sendPrintResponse(MessageHeader header, PrintRequest request) {
        EpasSaleToPOIResponse response = PrintResponseFactory.createPrintResponse(header, request);
        // Answers the terminal's print request with success; no timer is armed.
        sendMessage(EpasMessageEnvelopeConverter.convertResponseToJson(response), null);
    }

    // CALLBACK: after ECR has failed to print. Print.Response(Device) with error can be sent back to terminal
    @Override
    public final void sendPrintErrorResponse(MessageHeader header, PrintRequest request) {
        // The failure is always reported as DeviceOut with a fixed text, whatever the cause of the
        // print failure.
        EpasSaleToPOIResponse response = PrintResponseFactory.createPrintResponseWithError(header, request,
                ErrorCondition.DeviceOut, "Printer is temporary out of service: ECR software failed to complete print");
        sendMessage(EpasMessageEnvelopeConverter.convertResponseToJson(response), null);
    }

    @Override
    public final void sendMessage(String json, AdminRequestContext adminRequestContext) {
        // Safe to call from any thread here because it only enqueues; the write and the timer
        // start later on the loop thread, in queue order.
        enqueueEvent(createSendEvent(json, adminRequestContext));
    }

    private static PendingRequest createSendEvent(String json, AdminRequestContext adminRequestContext) {
        return new PendingRequest(ProtocolEventType.SEND, json, adminRequestContext);
    }

    @Override
    public final void scheduleTimeout(final AdminRequestContext context) {
        // Does nothing for a null context, a non-positive duration or a missing listener, so such
        // sends go out untimed.
        if (context == null || context.getTimeoutSeconds() <= 0 || context.getTimeoutListener() == null) {
            return;
        }

        // The timer task does not call the listener itself; it queues a TIMEOUT so that expiry is
        // handled in order with received messages on the loop thread.
        timeoutScheduler.scheduleTimeout(context, new TimerTask() {
            @Override
            public final void run() {
                try {
                    PendingRequest timeoutEvent = new PendingRequest(ProtocolEventType.TIMEOUT, null, context);
                    enqueueEvent(timeoutEvent);
                } catch (Exception e) {
                    logger.error("OnTimeout Exception: ", e);
                }
            }
        });
    }

    @Override
    public final void cancelTimeout(ChannelType channel) {
        timeoutScheduler.cancelTimeout(channel);
    }

    @Override
    public final void extendTimeout(ChannelType channel, int timeoutSeconds) {
        timeoutScheduler.resetTimeout(channel, timeoutSeconds);
    }

    @Override
    public final void disconnect() {
        // Acts on the connection directly, bypassing the queue, so any sends still queued are
        // handled after the link is closed.
        connection.disconnect();
    }

    @Override
    public final void startMonitoring() {
        connection.startMonitoring();
    }

    @Override
    public final void stopMonitoring() {
        connection.stopMonitoring();
    }

    private void enqueueEvent(PendingRequest event) {
        // Null events are ignored; put on this unbounded queue does not wait for space, and an
        // interrupt is logged and the event is lost.
        if (event == null) {
            return;
        }
        try {
            eventQueue.put(event);
        } catch (InterruptedException e) {
            logger.error("Failed to put event in queue:", e);
        }
    }

    /**
     * The only consumer of the queue; each event is fully handled before the next one is taken.
     */
    private void eventLoop() {
        logger.info("Start EpasProtocolHandler");

        try {
            while (running) {
                PendingRequest event = eventQueue.take();
                if (event == null) {
                    continue;
                }
                logger.info("TerminalId: {}, Handle event: Type: {}, Load: {}", terminalInformation.getTerminalId(), event.getType(), event.getLoad());

                byte[] bytes;
                switch (event.getType()) {
                    case SEND:
                        AdminRequestContext adminRequestContext = event.getAdminContext();
                        // The timer is armed just before the write; the reply's RECEIVE event can
                        // only be handled after this SEND has finished.
                        this.scheduleTimeout(adminRequestContext);

                        bytes = BytesUtil.stringToBytes(event.getLoad());
                        connection.send(new ByteMessage(bytes));
                        break;
                    case RECEIVE:
                        String json = event.getLoad();
                        if (json == null) {
                            logger.error("TerminalId: {}, Discarding received event with no load", terminalInformation.getTerminalId());
                            break;
                        }
                        // A new ReceiveHandler is built per message with the current listener,
                        // sessions and settings, and it is given this handler for sending replies
                        // and managing timers.
                        new ReceiveHandler(this, dialogues, terminalSettings, apiListener).handle(json);
                        break;
                    case CONNECTION_CLOSED:
                        // Same cleanup as onConnectFailed, but done here in queue order, and
                        // reported as Closed.
                        this.timeoutScheduler.cancelAll();
                        dialogues.clear();
                        this.notifyConnectionChanged(ConnectionChangedEventType.Closed);
                        break;
                    case TIMEOUT:
                        final AdminRequestContext context = event.getAdminContext();
                        if (context == null) {
                            logger.error("TerminalId: {}, Discarding empty Timeout event", terminalInformation.getTerminalId());
                            break;
                        }
                        timeoutScheduler.cancelTimeout(context.getChannelType());
                        String ecrId = context.getEcrId();
                        // The reason carries only the ECR and terminal ids; the channel and
                        // duration appear only in the log line.
                        final TimeoutReason timeoutReason = new TimeoutReason.Builder().ecrId(ecrId).terminalId(terminalInformation.getTerminalId()).build();
                        logger.warn("TerminalId: {}, EcrId: {}, Timeout occurred! Type: {}, Timeout in seconds: {}, TimeoutReason: {}",
                                terminalInformation.getTerminalId(), context.getEcrId(), context.getChannelType(),
                                context.getTimeoutSeconds(), timeoutReason);
                        final TimeoutListener timeoutListenerCopy = context.getTimeoutListener();
                        if (timeoutListenerCopy == null) {
                            logger.error("Unable to notify ECR about timeout. No TimeoutListener available: {}", timeoutReason);
                            break;
                        }

                        // The listener runs on a new thread, so listener code that calls back into
                        // this handler does not stall the loop.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public final void run() {
                                timeoutListenerCopy.onTimeout(timeoutReason);
                            }
                        });
                        thread.start();
                        break;
                    case TERMINATE:
                        // Events queued behind TERMINATE stay in the queue and are discarded by
                        // the next start.
                        running = false;
                        break;
                }
            }
        } catch (InterruptedException e) {
            logger.warn("Event loop interrupted:", e);
        } catch (Exception e) {
            logger.error("Exception in event loop:", e);
            throw e;
        }
        // Cleared so that start and stop see that no loop is running.
        eventLoopThread = null;
        logger.info("Exit EpasProtocolHandler");
    }
}
