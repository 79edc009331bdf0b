/*
 * Connects the ECR-facing request API to a terminal connection for the GPA protocol. Each public
 * request method is synchronized, checks the ECR's dialogue state, begins a dialogue, converts the
 * request to JSON and enqueues a SEND event with a 60-second SERVICE timeout. Connection callbacks
 * and timer tasks also enqueue events, and one EventLoopRunner thread, created by start() and
 * ended by the TERMINATE that stop() enqueues, drains the queue, so transmission, reply handling
 * and timeout handling are serialized there. Caller threads and the loop thread share the
 * dialogues, timeout scheduler, terminal state and event queue, and ECR listener notifications
 * each run on a new thread.
 */
package com.solralio.vim.internal.protocol.gpa;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.TerminalCapabilitiesType;
import com.solralio.vim.api.common.signature_capture.Signature;
import com.solralio.vim.api.configuration.VimConfig;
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
import com.solralio.vim.internal.connection.ConnectionListener;
import com.solralio.vim.internal.connection.TerminalConnection;
import com.solralio.vim.internal.connection.TerminalMessage;
import com.solralio.vim.internal.event.Dialogue;
import com.solralio.vim.internal.event.ProtocolEvent;
import com.solralio.vim.internal.event.ProtocolMessage;
import com.solralio.vim.internal.event.TimeoutScheduler;
import com.solralio.vim.internal.protocol.DialogueStore;
import com.solralio.vim.internal.protocol.DialogueTimeoutListener;
import com.solralio.vim.internal.protocol.MessageSender;
import com.solralio.vim.internal.protocol.Protocol;
import com.solralio.vim.internal.protocol.ProtocolEventType;
import com.solralio.vim.internal.protocol.ServiceScope;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.ErrorCondition;
import com.solralio.vim.internal.protocol.factory.CardInfoRequestFactory;
import com.solralio.vim.internal.protocol.login.InputResponseFactory;
import com.solralio.vim.internal.protocol.login.PrintResponseFactory;
import com.solralio.vim.internal.protocol.factory.ReconciliationRequestFactory;
import com.solralio.vim.internal.protocol.login.SaleToPoiRequestBuilder;
import com.solralio.vim.internal.protocol.login.TerminalCapabilities;
import com.solralio.vim.internal.protocol.factory.TransactionRequestFactory;
import com.solralio.vim.internal.protocol.gpa.dialogue.GpaTimeoutListener;
import com.solralio.vim.internal.protocol.gpa.dialogue.PrintExecutor;
import com.solralio.vim.internal.protocol.gpa.payment.notify.PaymentResultNotifier;
import com.solralio.vim.internal.protocol.gpa.json.GpaMessageEnvelopeConverter;
import com.solralio.vim.internal.protocol.gpa.json.transport_objects.request.GpaSaleToPOIRequest;
import com.solralio.vim.internal.protocol.gpa.json.transport_objects.response.GpaSaleToPOIResponse;
import com.solralio.vim.internal.protocol.nexo.dispatch.failure.AccountOperationSelectionResultNotifier;
import com.solralio.vim.internal.protocol.nexo.dispatch.failure.LoginResultNotifier;
import com.solralio.vim.internal.protocol.nexo.dispatch.failure.TransactionStatusResultNotifier;
import com.solralio.vim.internal.protocol.shared.failure.AccountSelectionResultNotifier;
import com.solralio.vim.internal.protocol.shared.failure.AdminResultNotifier;
import com.solralio.vim.internal.protocol.shared.failure.BalanceInquiryResultNotifier;
import com.solralio.vim.internal.protocol.shared.failure.CardInfoResultNotifier;
import com.solralio.vim.internal.protocol.shared.failure.InputResultNotifier;
import com.solralio.vim.internal.protocol.shared.failure.LogoutResultNotifier;
import com.solralio.vim.internal.protocol.shared.failure.PrintResultNotifier;
import com.solralio.vim.internal.protocol.shared.failure.ReconciliationResultNotifier;
import com.solralio.vim.internal.protocol.shared.failure.ResetContextResultNotifier;
import com.solralio.vim.internal.requests.GpaRequests;
import com.solralio.vim.internal.system_information_collector.SystemInformation;
import com.solralio.vim.internal.util.TextCodec;

import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Concrete Implementation of the Protocol interface for the GPA protocol.
 */
public class GpaProtocolHandler implements ConnectionListener, Protocol, MessageSender {

    /**
     * Package-visible so EventLoopRunner logs under this class's logger.
     */
    static final Logger LOG = LoggerFactory.getLogger(GpaProtocolHandler.class);

    /**
     * Response timeout in seconds for requests sent to the terminal
     */
    private static final int DEFAULT_TIMEOUT = 60;

    /**
     * Store of the request dialogues, looked up by ECR id.
     */
    final DialogueStore<Dialogue> dialogues =
            new DialogueStore<Dialogue>(new GpaDialogueFactory());

    /**
     * Information about the terminal this protocol handler is connected with
     */
    final TerminalInformation terminalInformation;

    /**
     * Terminal state maintaining class for taking decisions allowing handling of requests, follow up actions
     */
    final TerminalCapabilities terminalState = new TerminalCapabilities();

    /**
     * Schedule timeout monitoring for the current request dialogue.
     */
    final TimeoutScheduler timeoutScheduler = new TimeoutScheduler();

    /**
     * Protocol specific converter of protocol message objects to/from JSON
     */
    final GpaMessageEnvelopeConverter converter;

    /**
     * Thread for event loop.
     */
    Thread thread;

    /**
     * indicator for event loop.
     */
    boolean running = true;

    /**
     * Queue of protocol events and associated data.
     * Events put in this queue are processed by the single-threaded protocol event loop.
     */
    final BlockingQueue<ProtocolEvent> eventQueue = new LinkedBlockingQueue<ProtocolEvent>();

    /**
     * Listener of the ECR software, notified of events from the terminal
     */
    VimApiListener apiListener;

    /**
     * The connection to the terminal
     */
    TerminalConnection connection;
    /**
     * Used in the constructor for the converter's debug mode and again when building login
     * requests.
     */
    private final VimConfig config;
    /**
     * Used only when building the login request.
     */
    private final SystemInformation systemInformation;

    /**
     *  Constructor for class {@link GpaProtocolHandler}
     *  @param config - current VIM config
     *  @param systemInformation - system info instance
     *  @param connection - terminal connection
     *  @param terminalInformation - information about terminal
     */
    public GpaProtocolHandler(VimConfig config, SystemInformation systemInformation,
            TerminalConnection connection, TerminalInformation terminalInformation) {
        this.config = config;
        this.systemInformation = systemInformation;
        this.connection = connection;
        this.terminalInformation = terminalInformation;
        // The converter's debug mode is read from the config once, here; terminalState is then
        // updated from the terminal information before any request can run, because
        // isTerminalInitiated and print's capability check both read it.
        this.converter = new GpaMessageEnvelopeConverter(config.getDebugMode());
        // listen to connection
        connection.setListener(this);
        // generate initial terminal state information
        terminalState.update(this.terminalInformation);
    }

    @Override
    public final void setConnection(TerminalConnection connection) {
        // no point to keep timers
        timeoutScheduler.cancelAll();
        // no point to keep dialogues
        dialogues.clear();
        // When a connection already exists, the field keeps that object and it is asked to
        // replaceWith the new one; the new object is stored directly only when there was no prior
        // connection.
        if (this.connection != null) {
            this.connection.replaceWith(connection);
        } else {
            this.connection = connection;
        }
    }

    @Override
    public final void setApiListener(VimApiListener listener) {
        // May be null until set; notifyConnectionChanged and onSendFailed check it for null before
        // notifying.
        apiListener = listener;
    }

    @Override
    public final void start() {
        LOG.info("TerminalId: {}, GPA protocol handler is initialising...",
                terminalInformation.getTerminalId());
        // A new loop starts only when there is no thread or the previous one has died; running is
        // reset to true first because an earlier TERMINATE left it false.
        if (thread == null || !thread.isAlive()) {
            running = true;
            thread = new java.lang.Thread(new EventLoopRunner(this));
            thread.start();
        } else {
            LOG.info("GpaProtocolHandler thread already executing");
        }
    }

    @Override
    public final void stop() {
        LOG.info("TerminalId: {}, GPA protocol handler is uninitialising...",
                terminalInformation.getTerminalId());
        // Abort any active dialogues before shutdown
        List<String> ecrIds = dialogues.getActiveEcrIds();
        if (!ecrIds.isEmpty()) {
            for (String eid : ecrIds) {
                // Each abort is only enqueued as a SEND event with no timeout; nothing here waits
                // for the terminal's reply.
                sendAbort(new AbortParameters.Builder().ecrId(eid).build());
            }
            // The one-second pause gives the loop time to take and transmit the queued aborts
            // before the connection is closed below.
            pauseBriefly();
        }
        // add terminate to event queue
        enqueueEvent(new ProtocolEvent(ProtocolEventType.TERMINATE, null, null));
        // The connection is closed right after TERMINATE is enqueued, without waiting for the loop
        // to exit, so events still in the queue may be processed against a closed connection.
        closeConnection();
        if (connection != null) {
            connection.dispose();
        }
    }

    /**
     * Pause for one second
     */
    private static void pauseBriefly() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            LOG.warn("Interrupted while sleeping:", ex);
        }
    }

    /**
     * Refused as NotAllowed when isAllowedToLogin fails, and as TemporaryUnavailable when the
     * terminal opens the connection but none is up; otherwise the request is built from the
     * config, system and terminal information, its dialogue is begun, and it is enqueued with a
     * 60-second SERVICE timeout.
     */
    @Override
    public final synchronized void login(final LoginParameters params,
            final LoginResultListener listener) {
        if (!isAllowedToLogin(params.getEcrId())) {
            LoginResultNotifier.reportFailure(params,
                    terminalInformation.getTerminalId(), listener,
                    FailureErrorType.NotAllowed, null);
            LOG.warn("TerminalId: {}, EcrId: {}, Not allowed to start login request.",
                    terminalInformation.getTerminalId(), params.getEcrId());
            return;
        }
        // With a terminal-initiated connection, the request is refused rather than queued while
        // the connection is down.
        if (isTerminalInitiated() && !connection.isConnected()) {
            LoginResultNotifier.reportFailure(params,
                    terminalInformation.getTerminalId(), listener,
                    FailureErrorType.TemporaryUnavailable, null);
            LOG.warn("TerminalId: {}, EcrId: {}, Not allowed to start login request.",
                    terminalInformation.getTerminalId(), params.getEcrId());
            return;
        }
        GpaSaleToPOIRequest gpr = SaleToPoiRequestBuilder
                .buildLoginRequest(config, systemInformation, terminalInformation, params);
        // The dialogue is begun before the SEND event is enqueued, so by the time the loop thread
        // handles a reply, the dialogue already holds this request and its listener.
        dispatchRequest(gpr, listener);
        String json = converter.convertRequestToJson(gpr);
        TimeoutListener timeoutListener = wrapTimeout(params.getEcrId(), listener);
        // The entry is never null here because wrapTimeout always returns a listener;
        // DEFAULT_TIMEOUT gives 60 seconds under ServiceScope.SERVICE.
        ProtocolMessage timeout = createTimeoutEntry(ServiceScope.SERVICE, DEFAULT_TIMEOUT,
                timeoutListener, params.getEcrId());
        send(json, timeout);
    }

    /**
     * Login is allowed when the ECR has no dialogue at all, or, on a terminal-initiated
     * connection, when its dialogue is a login dialogue whose stored request has category Login.
     * Example: with only a transaction dialogue running, hasDialogue is true and hasLoginDialogue
     * is false, so both branches fail and login is refused.
     */
    private boolean isAllowedToLogin(String ecrId) {
        return !hasDialogue(ecrId)
                || (hasLoginDialogue(ecrId)
                        && dialogues.get(ecrId).getLoginRequest().MessageHeader.MessageCategory == MessageCategory.Login
                        && isTerminalInitiated());
    }

    private boolean isTerminalInitiated() {
        // equals is called on the constant, so a null initiation type counts as not
        // terminal-initiated instead of throwing.
        ConnectionInitiationType connectionInitiationType = terminalState.getConnectionInitiationType();
        if (ConnectionInitiationType.TerminalInitiated.equals(connectionInitiationType)) {
            return true;
        }
        return false;
    }

    /**
     * An ECR that is already logged out gets reportLoggedOut and nothing is sent; a running
     * dialogue makes the logout fail as Busy.
     */
    @Override
    public final synchronized void logout(final LogoutParameters params,
            final LogoutResultListener listener) {
        if (isLoggedOut(params.getEcrId())) {
            LogoutResultNotifier.reportLoggedOut(params, terminalInformation.getTerminalId(),
                    listener);
            return;
        }
        if (hasDialogue(params.getEcrId())) {
            LogoutResultNotifier.reportFailure(params, terminalInformation.getTerminalId(),
                    listener, FailureErrorType.Busy, null);
            LOG.warn("TerminalId: {}, EcrId: {}, Not allowed to start logout request.",
                    terminalInformation.getTerminalId(), params.getEcrId());
            return;
        }
        GpaSaleToPOIRequest gpr = GpaRequests.buildLogoutRequest(terminalInformation, params);
        dispatchRequest(gpr, listener);
        String json = converter.convertRequestToJson(gpr);
        TimeoutListener timeoutListener = wrapTimeout(params.getEcrId(), listener);
        ProtocolMessage timeout = createTimeoutEntry(ServiceScope.SERVICE, DEFAULT_TIMEOUT,
                timeoutListener, params.getEcrId());
        send(json, timeout);
    }

    /**
     * Refusals (LoggedOut, then NotAllowed for a running dialogue) happen before any request is
     * built, so a refused call leaves the ECR's dialogue untouched.
     */
    @Override
    public final synchronized void transaction(final TransactionParameters params,
            final TransactionResultListener listener) {
        if (isLoggedOut(params.getEcrId())) {
            PaymentResultNotifier.reportFailure(params, terminalInformation.getTerminalId(),
                    listener, FailureErrorType.LoggedOut, null);
            LOG.warn("TerminalId: {}, EcrId: {}, Not allowed to start transaction request.",
                    terminalInformation.getTerminalId(), params.getEcrId());
            return;
        }
        if (hasDialogue(params.getEcrId())) {
            PaymentResultNotifier.reportFailure(params, terminalInformation.getTerminalId(),
                    listener, FailureErrorType.NotAllowed, null);
            LOG.warn("TerminalId: {}, EcrId: {}, Not allowed to start transaction request.",
                    terminalInformation.getTerminalId(), params.getEcrId());
            return;
        }
        GpaSaleToPOIRequest gpr;
        // Reversal uses its own builder, while purchase, refund and both reservation types share
        // TransactionRequestFactory. Any other type throws UnsupportedOperationException, and
        // because this happens before dispatchRequest, no dialogue is begun for it.
        switch (params.getTransactionType()) {
            case Reversal:
                gpr = GpaRequests.buildReversalRequest(terminalInformation, params);
                break;
            case Purchase:
            case Refund:
            case OneTimeReservation:
            case ReservationCompletion:
                gpr = TransactionRequestFactory.create(terminalInformation, params);
                break;
            default:
                String error = new StringBuilder("Unhandled transaction type: ")
                        .append(params.getTransactionType()).toString();
                LOG.error(error);
                throw new UnsupportedOperationException(error);
        }

        dispatchRequest(gpr, listener);
        String json = converter.convertRequestToJson(gpr);
        // Transactions use GpaTimeoutListener, which is also given the terminal information,
        // converter and this handler, instead of the plain DialogueTimeoutListener used by most
        // other requests.
        TimeoutListener timeoutListener = createGpaTimeoutListener(params.getEcrId(), listener);
        ProtocolMessage timeout = createTimeoutEntry(ServiceScope.SERVICE, DEFAULT_TIMEOUT,
                timeoutListener, params.getEcrId());
        send(json, timeout);
    }

    /**
     * Same gate as transaction: LoggedOut first, then NotAllowed while a dialogue runs; unlike
     * login, logout and transaction, these refusals are not logged.
     */
    @Override
    public final synchronized void admin(final AdminParameters params,
            final AdminResultListener listener) {
        if (isLoggedOut(params.getEcrId())) {
            AdminResultNotifier.reportFailure(params, terminalInformation.getTerminalId(),
                    listener, FailureErrorType.LoggedOut, null);
            return;
        }
        if (hasDialogue(params.getEcrId())) {
            AdminResultNotifier.reportFailure(params, terminalInformation.getTerminalId(),
                    listener, FailureErrorType.NotAllowed, null);
            return;
        }
        GpaSaleToPOIRequest gpr = GpaRequests.buildAdminRequest(terminalInformation, params);
        dispatchRequest(gpr, listener);
        String json = converter.convertRequestToJson(gpr);
        TimeoutListener timeoutListener = wrapTimeout(params.getEcrId(), listener);
        ProtocolMessage timeout = createTimeoutEntry(ServiceScope.SERVICE, DEFAULT_TIMEOUT,
                timeoutListener, params.getEcrId());
        send(json, timeout);
    }

    /**
     * Follows the admin pattern, with ReconciliationRequestFactory building the request.
     */
    @Override
    public final synchronized void reconcile(final ReconciliationParameters params,
            final ReconciliationResultListener listener) {
        if (isLoggedOut(params.getEcrId())) {
            ReconciliationResultNotifier.reportFailure(params, terminalInformation.getTerminalId(),
                    listener, FailureErrorType.LoggedOut, null);
            return;
        }
        if (hasDialogue(params.getEcrId())) {
            ReconciliationResultNotifier.reportFailure(params, terminalInformation.getTerminalId(),
                    listener, FailureErrorType.NotAllowed, null);
            return;
        }
        GpaSaleToPOIRequest gpr = ReconciliationRequestFactory.create(terminalInformation,
                params);
        dispatchRequest(gpr, listener);
        String json = converter.convertRequestToJson(gpr);
        TimeoutListener timeoutListener = wrapTimeout(params.getEcrId(), listener);
        ProtocolMessage timeout = createTimeoutEntry(ServiceScope.SERVICE, DEFAULT_TIMEOUT,
                timeoutListener, params.getEcrId());
        send(json, timeout);
    }

    /**
     * Only the logged-out check applies; there is no running-dialogue check, so a status request
     * is begun and sent even while another dialogue for the same ECR is active.
     */
    @Override
    public final synchronized void transactionStatus(final TransactionStatusParameters params,
            final TransactionStatusResultListener listener) {
        if (isLoggedOut(params.getEcrId())) {
            TransactionStatusResultNotifier.reportFailure(params,
                    terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            return;
        }
        GpaSaleToPOIRequest gpr = TerminalCapabilities.buildTransactionStatusRequest(terminalInformation, params);
        dispatchRequest(gpr, listener);
        String json = converter.convertRequestToJson(gpr);
        TimeoutListener timeoutListener = wrapTimeout(params.getEcrId(), listener);
        ProtocolMessage timeout = createTimeoutEntry(ServiceScope.SERVICE, DEFAULT_TIMEOUT,
                timeoutListener, params.getEcrId());
        send(json, timeout);
    }

    /**
     * An abort reaches the terminal only for a logged-in ECR with a running dialogue; otherwise it
     * is only logged, and the caller gets no callback because abort takes no listener.
     */
    @Override
    public final synchronized void abort(AbortParameters params) {
        final String ecrId = params.getEcrId();
        if (isLoggedOut(ecrId)) {
            LOG.warn("EcrId: {}, Abort discarded, logged out!", ecrId);
        } else if (!hasDialogue(ecrId)) {
            LOG.warn("EcrId: {}, Abort discarded, no dialogue in progress!", ecrId);
        } else {
            sendAbort(params);
        }
    }

    /**
     * Sent with a null timeout entry, so no timer starts and no dialogue is begun; the header of
     * the running request is passed to the abort builder.
     */
    private void sendAbort(AbortParameters params) {
        MessageHeader header = findHeader(params.getEcrId());
        GpaSaleToPOIRequest gpr = GpaRequests.buildAbortRequest(terminalInformation, params, header);
        send(converter.convertRequestToJson(gpr), null);
    }

    /**
     * Prefers the login request's header over the transaction request's; returns null when the ECR
     * has neither dialogue, and that null is what buildAbortRequest then receives.
     */
    private MessageHeader findHeader(String ecrId) {
        if (hasLoginDialogue(ecrId)) {
            return dialogues.get(ecrId).getLoginRequest().MessageHeader;
        }
        if (hasTransactionDialogue(ecrId)) {
            return dialogues.get(ecrId).getTransactionRequest().MessageHeader;
        }
        return null;
    }

    /**
     * Input is never sent to the terminal through this handler: every call reports
     * UnavailableService at once.
     */
    @Override
    public final synchronized void input(final InputParameters params,
            final InputResultListener listener) {
        InputResultNotifier.reportFailure(params, terminalInformation.getTerminalId(),
                        listener, FailureErrorType.UnavailableService, null);
    }

    /**
     * Checks run in order: LoggedOut, then Busy for a running dialogue, then the PrinterDocument
     * capability in terminalState. Only when all pass does a PrintExecutor get the ECR's dialogue
     * and this handler and carry out the print.
     */
    @Override
    public final synchronized void print(final PrintParameters params,
            final PrintResultListener listener) {
        if (isLoggedOut(params.getEcrId())) {
            PrintResultNotifier.reportFailure(params, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.LoggedOut, null);
        } else if (hasDialogue(params.getEcrId())) {
            PrintResultNotifier.reportFailure(params, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.Busy, null);
        } else if (!terminalState.supports(TerminalCapabilitiesType.PrinterDocument)) {
            PrintResultNotifier
            .reportFailure(params, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.UnavailableService, null);
        } else {
            PrintExecutor printExecutor = new PrintExecutor(params, terminalInformation,
                    dialogues.get(params.getEcrId()), converter, this, listener);
            printExecutor.execute();
        }
    }

    /**
     * Like transaction, card info reports NotAllowed while a dialogue runs and uses
     * GpaTimeoutListener for its 60-second timeout.
     */
    @Override
    public final synchronized void cardInfo(final CardInfoParameters params,
            final CardInfoResultListener listener) {
        if (isLoggedOut(params.getEcrId())) {
            CardInfoResultNotifier.reportFailure(params, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.LoggedOut, null);
            return;
        }
        if (hasDialogue(params.getEcrId())) {
            CardInfoResultNotifier.reportFailure(params, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.NotAllowed, null);
            return;
        }
        GpaSaleToPOIRequest gpr = CardInfoRequestFactory.create(terminalInformation, params);
        dispatchRequest(gpr, listener);
        String json = converter.convertRequestToJson(gpr);
        TimeoutListener timeoutListener = createGpaTimeoutListener(params.getEcrId(), listener);
        ProtocolMessage timeout = createTimeoutEntry(ServiceScope.SERVICE, DEFAULT_TIMEOUT,
                timeoutListener, params.getEcrId());
        send(json, timeout);
    }

    /**
     * Same pattern as admin, with GpaRequests building the reset-context request.
     */
    @Override
    public final synchronized void resetContext(final ResetContextParameters params,
            final ResetContextResultListener listener) {
        if (isLoggedOut(params.getEcrId())) {
            ResetContextResultNotifier.reportFailure(params,
                    terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            return;
        }
        if (hasDialogue(params.getEcrId())) {
            ResetContextResultNotifier.reportFailure(params,
                    terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
            return;
        }
        GpaSaleToPOIRequest gpr = GpaRequests.buildResetContextRequest(terminalInformation, params);
        dispatchRequest(gpr, listener);
        String json = converter.convertRequestToJson(gpr);
        TimeoutListener timeoutListener = wrapTimeout(params.getEcrId(), listener);
        ProtocolMessage timeout = createTimeoutEntry(ServiceScope.SERVICE, DEFAULT_TIMEOUT,
                timeoutListener, params.getEcrId());
        send(json, timeout);
    }

    /**
     * Same pattern as admin, with GpaRequests building the balance-inquiry request.
     */
    @Override
    public final synchronized void balanceInquiry(final BalanceInquiryParameters params,
            final BalanceInquiryResultListener listener) {
        if (isLoggedOut(params.getEcrId())) {
            BalanceInquiryResultNotifier.reportFailure(params,
                    terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            return;
        }
        if (hasDialogue(params.getEcrId())) {
            BalanceInquiryResultNotifier.reportFailure(params,
                    terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
            return;
        }
        GpaSaleToPOIRequest gpr = GpaRequests.buildBalanceInquiryRequest(terminalInformation, params);
        dispatchRequest(gpr, listener);
        String json = converter.convertRequestToJson(gpr);
        TimeoutListener timeoutListener = wrapTimeout(params.getEcrId(), listener);
        ProtocolMessage timeout = createTimeoutEntry(ServiceScope.SERVICE, DEFAULT_TIMEOUT,
                timeoutListener, params.getEcrId());
        send(json, timeout);
    }

    /**
     * Account selection, like account operation selection below, is never sent: every call reports
     * UnavailableService.
     */
    @Override
    public final synchronized void accountSelection(final AccountSelectionParameters params,
            final AccountSelectionResultListener listener) {
        AccountSelectionResultNotifier.reportFailure(params, terminalInformation.getTerminalId(),
                listener, FailureErrorType.UnavailableService, null);
    }

    @Override
    public final synchronized void accountOperationSelection(
            final AccountOperationSelectionParameters params,
            final AccountOperationSelectionResultListener listener) {
        AccountOperationSelectionResultNotifier.reportFailure(params, terminalInformation.getTerminalId(),
                listener, FailureErrorType.UnavailableService, null);
    }

    /**
     * Unlike onConnectionClosed, this clears timers and dialogues directly on the calling thread
     * rather than through the event queue, then reports ConnectFailed.
     */
    @Override
    public final void onConnectFailed() {
        // no point to keep timers
        timeoutScheduler.cancelAll();
        // no point to keep dialogues
        dialogues.clear();
        // notify client
        notifyConnectionChanged(ConnectionChangedEventType.ConnectFailed);
    }

    /**
     * Only decoding happens on the connection's calling thread; handling waits for the loop thread
     * so it stays ordered with sends and timeouts.
     */
    @Override
    public final void onMessageReceived(TerminalMessage message) {
        byte[] msgContent = message.getData();
        String load = TextCodec.toText(msgContent);
        // Enqueue the message text as a RECEIVE event
        enqueueEvent(new ProtocolEvent(ProtocolEventType.RECEIVE, load, null));
    }

    /**
     * Cleanup for a closed connection runs on the loop thread after any events already queued, in
     * the CONNECTION_CLOSED case.
     */
    @Override
    public final void onConnectionClosed() {
        enqueueEvent(new ProtocolEvent(ProtocolEventType.CONNECTION_CLOSED, null, null));
    }

    /**
     * Called from the loop thread for Closed and from onConnectFailed for ConnectFailed; builds a
     * timestamped event, logs it at warn level and hands it to the listener.
     */
    void notifyConnectionChanged(final ConnectionChangedEventType type) {
        final ConnectionChangedEvent event = createConnectionChangedEvent(type);
        logConnectionChange(event);
        dispatchConnectionChanged(apiListener, event);
    }

    private ConnectionChangedEvent createConnectionChangedEvent(final ConnectionChangedEventType type) {
        ConnectionChangedEvent connectionChangedEvent = new ConnectionChangedEvent.Builder()
                .timestamp(new Date()).terminalInformation(terminalInformation)
                .terminalId(terminalInformation.getTerminalId()).type(type).build();
        return connectionChangedEvent;
    }

    private static void logConnectionChange(ConnectionChangedEvent event) {
        LOG.warn("Terminal connection change: {}", event);
    }

    private void dispatchConnectionChanged(final VimApiListener apiListener,
            final ConnectionChangedEvent event) {
        if (apiListener == null) {
            LOG.error("Unable to notify ECR about connection change: {}. No apiListener available",
                      event.getType());
            return;
        }
        // Each notification gets its own thread, so the caller never blocks on the ECR callback;
        // as a result, two notifications may reach the listener in either order.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                apiListener.onConnectionChangedEvent(event);
            }
        }).start();
    }

    @Override
    public final void onSendFailed(String details) {
        // The details text supplied by the connection is carried in a SendMessageToTerminalFailed
        // event.
        final CommunicationErrorEvent event = new CommunicationErrorEvent.Builder()
                .terminalId(terminalInformation.getTerminalId()).timestamp(new Date()).details(details)
                .type(CommunicationErrorType.SendMessageToTerminalFailed).build();
        LOG.error("Terminal communication error: {}", event);
        // apiListener is read once into a local, so the null check and the notifier see the same
        // value even if setApiListener runs in between.
        VimApiListener listener = apiListener;
        if (listener == null) {
            LOG.error("Unable to notify ECR about failure to send message. " 
                    + "No apiListener available: {}", event.getDetails());
            return;
        }
        new Thread(new CommunicationErrorNotifier(this, listener, event)).start();
    }

    /**
     * Create a decorator around original request listener to add setting timeout for a dialog.
     * @param ecrId - ECR id
     * @param listener - request listener
     * @return DialogueTimeoutListener instance
     */
    private TimeoutListener wrapTimeout(String ecrId, TimeoutListener listener) {
        // dialogues.get is called at wrap time, so the wrapper stays bound to the dialogue object
        // held for that ECR id at this moment.
        return new DialogueTimeoutListener(dialogues.get(ecrId), listener);
    }

    /**
     * Builds the timeout listener for transaction and card info requests, giving it the terminal
     * information, the ECR's dialogue, the converter and this handler as its MessageSender.
     */
    private TimeoutListener createGpaTimeoutListener(String ecrId, TimeoutListener listener) {
        return new GpaTimeoutListener(terminalInformation, ecrId,
                dialogues.get(ecrId), converter, this, listener);
    }

    /**
     * The dialogue is looked up by the request header's SaleID, and begin stores the request and
     * its result listener there.
     */
    private void dispatchRequest(final GpaSaleToPOIRequest gpaPoiSale, final ResultListener listener) {
        dialogues.get(gpaPoiSale.MessageHeader.SaleID)
            .begin(gpaPoiSale, listener);
    }

    /**
     * Login state is kept per ECR id in that ECR's dialogue object.
     */
    private boolean isLoggedOut(final String ecrId) {
        return dialogues.get(ecrId).isLoggedOut();
    }

    /**
     * Check if a dialogue exists
     * @param ecrId - ECR id
     * @return true if dialogue if found
     */
    private boolean hasDialogue(String ecrId) {
        // A login-type or a transaction-type dialogue counts as running; either one blocks most
        // new requests for that ECR.
        return hasLoginDialogue(ecrId) || hasTransactionDialogue(ecrId);
    }

    /**
     * Check if a login-related dialogue exists
     * @param ecrId - ECR id
     * @return true if login dialogue found
     */
    private boolean hasLoginDialogue(final String ecrId) {
        return dialogues.get(ecrId).hasLoginDialogue();
    }

    /**
     * Check if a transaction dialogue exists
     * @param ecrId - ECR id
     * @return true if transaction dialogue found
     */
    private boolean hasTransactionDialogue(final String ecrId) {
        return dialogues.get(ecrId).hasTransactionDialogue();
    }

    /**
     * Create a timeout object to describe the timeout parameters for an expected response
     * 
     * @param scope - scope of the timeout
     * @param seconds - timeout in seconds
     * @param listener - listen to the timeout events
     * @param ecrId - ECR id the timeout belongs to
     * @return ProtocolMessage instance, or null when no listener is given
     */
    public static ProtocolMessage createTimeoutEntry(final ServiceScope scope,
                                                   final int seconds,
                                                   final TimeoutListener listener,
                                                   final String ecrId) {
        // A null listener yields a null entry, which startTimeout ignores, so no timer is created.
        return listener == null ? null : new ProtocolMessage(scope, seconds, listener, ecrId);
    }

    /**
     * Each respond method converts a response to a terminal request and enqueues it with a null
     * timeout, so no timer is started for these replies.
     */
    @Override
    public final void respondInput(MessageHeader header, InputRequest request, String text) {
        GpaSaleToPOIResponse gpr = InputResponseFactory.createTextResponse(header, request, text);
        send(converter.convertResponseToJson(gpr), null);
    }

    @Override
    public final void respondInputSignature(MessageHeader header, InputRequest request,
            Signature signature) {
        GpaSaleToPOIResponse gpr = InputResponseFactory.createSignatureResponse(header, request, signature);
        send(converter.convertResponseToJson(gpr), null);
    }

    @Override
    public final void respondInputConfirm(MessageHeader header, InputRequest request,
            ConfirmType confirmType) {
        GpaSaleToPOIResponse gpr = InputResponseFactory.createConfirmResponse(header, request, confirmType);
        send(converter.convertResponseToJson(gpr), null);
    }

    @Override
    public final void respondInputError(MessageHeader header, InputRequest request,
            String errorDetails) {
        // Input errors are always reported to the terminal with ErrorCondition.Cancel.
        GpaSaleToPOIResponse gpr = InputResponseFactory.createErrorResponse(header, request,
                ErrorCondition.Cancel, errorDetails);
        send(converter.convertResponseToJson(gpr), null);
    }

    @Override
    public final void respondPrint(MessageHeader header, PrintRequest request) {
        GpaSaleToPOIResponse gpr = PrintResponseFactory.createResponse(header, request);
        send(converter.convertResponseToJson(gpr), null);
    }

    @Override
    public final void respondPrintError(MessageHeader header, PrintRequest request) {
        // Print failures are always reported as DeviceOut with a fixed explanatory text.
        GpaSaleToPOIResponse gpr = PrintResponseFactory.createErrorResponse(
                header, request, ErrorCondition.DeviceOut,
                "Printer is temporary out of service: ECR software failed to complete print");
        send(converter.convertResponseToJson(gpr), null);
    }

    @Override
    public final void send(String message, ProtocolMessage timeout) {
        // Only enqueues the message; the timer start and the write happen later on the loop
        // thread, in queue order.
        enqueueEvent(createSendEvent(message, timeout));
    }

    private static ProtocolEvent createSendEvent(final String message, final ProtocolMessage timeout) {
        return new ProtocolEvent(ProtocolEventType.SEND, message, timeout);
    }

    @Override
    public final void startTimeout(final ProtocolMessage msg) {
        // No timer is set when the entry is missing, the duration is zero or negative, or there is
        // no listener; for example, a createTimeoutEntry call with a null listener returns null
        // and stops here.
        if (msg == null || msg.getSeconds() <= 0 || msg.getListener() == null) {
            return;
        }
        // The timer notifies no one itself when it fires; it enqueues a TIMEOUT event so the loop
        // thread cancels that scope and notifies the listener.
        timeoutScheduler.schedule(msg, new TimerTask() {
            @Override
            public final void run() {
                try {
                    ProtocolEvent event = new ProtocolEvent(ProtocolEventType.TIMEOUT, null, msg);
                    enqueueEvent(event);
                } catch (Exception e) {
                    LOG.error("OnTimeout Exception: ", e);
                }
            }
        });
    }

    @Override
    public final void cancelTimeouts(ServiceScope scope) {
        timeoutScheduler.cancel(scope);
    }

    @Override
    public final void startTimeouts(ServiceScope scope, int secondsToRetain) {
        // Passes the scope and the retained seconds on to the scheduler's restart.
        this.timeoutScheduler.restart(scope, secondsToRetain);
    }

    @Override
    public final void closeConnection() {
        connection.close();
    }

    @Override
    public final void openConnection() {
        connection.open();
    }

    @Override
    public final void reopenConnection() {
        connection.reopen();
    }

    /**
     * Transfers an event to the core thread
     * @param event event to queue
     */
    private void enqueueEvent(ProtocolEvent event) {
        // A null event is dropped silently.
        if (event == null) {
            return;
        }
        try {
            // The queue has no set capacity, so put does not wait for space; if the thread is
            // interrupted while putting, the event is logged and lost.
            eventQueue.put(event);
        } catch (InterruptedException ex) {
            LOG.error("Failed to put event in queue:", ex);
        }
    }

}
