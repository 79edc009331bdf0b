/*
 * Turns ECR API calls into EPAS JSON requests for one terminal and runs all terminal traffic
 * through a single worker thread that drains a blocking event queue. Each public API method checks
 * the caller's per-ECR session, records the built request and its listener in that session, and
 * enqueues a SEND event carrying a timeout descriptor. The worker then handles each SEND, RECEIVE,
 * TIMEOUT, CONNECTION_CLOSED and TERMINATE event in arrival order. Connection callbacks and timer
 * tasks only add events, except onConnectFailed and onSendFailure, which act on the calling
 * thread. start() must run before any queued message is sent, and stop() aborts open sessions,
 * queues TERMINATE, then closes the connection.
 */
package com.solralio.vim.internal.protocol.epas;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.TerminalCapabilitiesType;
import com.solralio.vim.api.common.TimeoutReason;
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
import com.solralio.vim.internal.builder.RequestBuilder;
import com.solralio.vim.internal.connection.ConnectionListener;
import com.solralio.vim.internal.connection.TerminalConnection;
import com.solralio.vim.internal.connection.TerminalMessage;
import com.solralio.vim.internal.connection.TerminalMessageType;
import com.solralio.vim.internal.events.ProtocolEvent;
import com.solralio.vim.internal.events.ProtocolMessage;
import com.solralio.vim.internal.events.ServiceSession;
import com.solralio.vim.internal.events.TimeoutScheduler;
import com.solralio.vim.internal.protocol.InputTimeoutListener;
import com.solralio.vim.internal.protocol.MessageSender;
import com.solralio.vim.internal.protocol.Protocol;
import com.solralio.vim.internal.protocol.ProtocolEventType;
import com.solralio.vim.internal.protocol.ServiceScope;
import com.solralio.vim.internal.protocol.SessionRegistry;
import com.solralio.vim.internal.protocol.SessionTimeoutListener;
import com.solralio.vim.internal.protocol.epas.dialogue.EpasTimeoutListener;
import com.solralio.vim.internal.protocol.epas.dialogue.MessageDispatcher;
import com.solralio.vim.internal.protocol.epas.dialogue.PrintDialogue;
import com.solralio.vim.internal.protocol.epas.dialogue.notifiers.AccountOperationSelectionResultNotifier;
import com.solralio.vim.internal.protocol.epas.dialogue.notifiers.LoginResultNotifier;
import com.solralio.vim.internal.protocol.epas.dialogue.notifiers.TransactionResultNotifier;
import com.solralio.vim.internal.protocol.epas.dialogue.notifiers.TransactionStatusResultNotifier;
import com.solralio.vim.internal.protocol.epas.json.EpasMessageEnvelopeConverter;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.EpasSaleToPOIResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.ErrorCondition;
import com.solralio.vim.internal.protocol.messages.AccountOperationSelectionRequestBuilder;
import com.solralio.vim.internal.protocol.messages.CardInfoRequestBuilder;
import com.solralio.vim.internal.protocol.login.InputResponseFactory;
import com.solralio.vim.internal.protocol.messages.PaymentRequestBuilder;
import com.solralio.vim.internal.protocol.login.PrintResponseFactory;
import com.solralio.vim.internal.protocol.messages.ReconciliationRequestBuilder;
import com.solralio.vim.internal.protocol.login.SaleToPoiRequestBuilder;
import com.solralio.vim.internal.protocol.login.TerminalCapabilities;
import com.solralio.vim.internal.protocol.results.notifiers.AccountSelectionResultNotifier;
import com.solralio.vim.internal.protocol.results.notifiers.AdminResultNotifier;
import com.solralio.vim.internal.protocol.results.notifiers.BalanceInquiryResultNotifier;
import com.solralio.vim.internal.protocol.results.notifiers.CardInfoResultNotifier;
import com.solralio.vim.internal.protocol.results.notifiers.InputResultNotifier;
import com.solralio.vim.internal.protocol.results.notifiers.LogoutResultNotifier;
import com.solralio.vim.internal.protocol.results.notifiers.PrintResultNotifier;
import com.solralio.vim.internal.protocol.results.notifiers.ReconciliationResultNotifier;
import com.solralio.vim.internal.protocol.results.notifiers.ResetContextResultNotifier;
import com.solralio.vim.internal.session.MessageEncoding;
import com.solralio.vim.internal.system_information_collector.SystemInformation;

import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ECR Protocol implementation for API working with EPAS serialization
 */
public class EpasProtocolHandler implements ConnectionListener, Protocol, MessageSender {
    static final Logger logger = LoggerFactory.getLogger(EpasProtocolHandler.class);

    /**
     * Used to set the converter's debug mode and, with systemInformation, to build the login
     * request.
     */
    private final VimConfig config;
    /**
     * Read only when the login request is built.
     */
    private final SystemInformation systemInformation;
    /**
     * Turns every outgoing request and response into JSON text, and is shared with the dispatcher,
     * the timeout listeners and PrintDialogue.
     */
    final EpasMessageEnvelopeConverter messageConverter;
    /**
     * Per-ECR dialogue state, looked up by the ECR id from the parameters or by a request's
     * MessageHeader.SaleID. Both the synchronized API methods and the worker's dispatcher use it,
     * and a connection change clears it.
     */
    final SessionRegistry<ServiceSession> sessions = new SessionRegistry<>(new ServiceSessionFactory());
    /**
     * Filled from terminalInformation in the constructor. Consulted for the connection initiation
     * type and for the BarcodeScan and PrinterDocument capabilities, and passed to each
     * MessageDispatcher.
     */
    final TerminalCapabilities terminalState = new TerminalCapabilities();

    /**
     * Wires the handler to the connection but starts no worker; nothing queued is processed until
     * start() is called.
     */
    public EpasProtocolHandler(VimConfig config,
                               SystemInformation systemInformation,
                               TerminalConnection connection, TerminalInformation ti) {
        this.config = config;
        this.systemInformation = systemInformation;
        this.connection = connection;
        this.terminalInformation = ti;
        this.messageConverter = new EpasMessageEnvelopeConverter(config.getDebugMode());
        // Registering this object makes onMessage, onConnectionClosed, onConnectFailed and
        // onSendFailure arrive here. The queue it feeds already exists at this point, because Java
        // runs field initializers before the constructor body.
        connection.setConnectionListener(this);
        terminalState.update(terminalInformation);
    }

    /**
     * Unbounded, so producers never wait for space. The worker is its only consumer, which gives
     * every event one total order.
     */
    final BlockingQueue<ProtocolEvent> eventQueue = new LinkedBlockingQueue<>();
    final TerminalInformation terminalInformation;
    final TimeoutScheduler timers = new TimeoutScheduler();
    /**
     * Not final because setConnection may adopt a new connection when none is set.
     */
    TerminalConnection connection;
    VimApiListener apiListener;
    /**
     * Thread running runEventLoop, or null once the loop has left normally.
     */
    Thread worker;
    /**
     * Cleared only by a TERMINATE event on the worker, and set again by start().
     */
    boolean running = true;

    /**
     * Cancels every timer and drops all sessions, because open dialogues belong to the old link.
     * An existing connection object is updated in place, so the listener registered in the
     * constructor stays attached to it. When there is no current connection, the new one is stored
     * directly.
     */
    @Override
    public final void setConnection(final TerminalConnection connection) {
        this.timers.cancelAll();
        this.sessions.clear();
        if (this.connection != null) {
            this.connection.update(connection);
        } else {
            this.connection = connection;
        }
    }

    @Override
    public final void setApiListener(final VimApiListener apiListener) {
        this.apiListener = apiListener;
    }

    @Override
    public final void start() {
        logger.info("TerminalId: {}, Epas protocol handler is initialising...", terminalInformation.getTerminalId());

        // Only one worker may consume the queue at a time. A second start() while the loop runs
        // is ignored.
        if (worker != null && worker.isAlive()) {
            logger.info("EpasProtocolHandler thread already executing");
            return;
        }
        // TERMINATE leaves running false. Without this reset a restarted loop would fail its first
        // while check and exit at once.
        running = true;
        worker = new Thread(() -> runEventLoop());
        worker.start();
    }

    // Processes queued protocol events on the worker thread until a terminate event arrives.
    private void runEventLoop() {
        logger.info("Start EpasProtocolHandler");
        // Drops events left from an earlier run. For example, stop() called with no live worker
        // leaves TERMINATE and any abort SENDs in the queue; keeping them would end the new loop
        // at once or send stale aborts.
        if (!eventQueue.isEmpty()) {
            logger.warn("Clearing event queue on start. Events cleared: {}", eventQueue.size());
            eventQueue.clear();
        }
        try {
            while (running) {
                final ProtocolEvent event = eventQueue.take();
                if (event == null) {
                    continue;
                }
                logger.info("TerminalId: {}, Handle event: Type: {}, Load: {}",
                        terminalInformation.getTerminalId(), event.getType(), event.getLoad());
                // Each event is fully handled before the next is taken. That is why session
                // updates made by the dispatcher never interleave with sends, timeouts or close
                // handling on this thread.
                switch (event.getType()) {
                    case SEND:
                        handleSend(event);
                        break;
                    case RECEIVE:
                        handleReceive(event);
                        break;
                    case CONNECTION_CLOSED:
                        onClose();
                        break;
                    case TIMEOUT:
                        handleTimeout(event);
                        break;
                    case TERMINATE:
                        running = false;
                        break;
                    default:
                        break;
                }
            }
        } catch (InterruptedException e) {
            logger.warn("Event loop interrupted:", e);
        } catch (Exception e) {
            logger.error("Exception in event loop:", e);
            throw e;
        }
        // Clearing the reference on a normal exit lets a later start() create a fresh worker.
        worker = null;
        logger.info("Exit EpasProtocolHandler");
    }

    /**
     * The timer is scheduled before the bytes go out, so the deadline counts from the moment the
     * worker sends. A null ProtocolMessage, as used for aborts and input or print replies,
     * schedules nothing.
     */
    private void handleSend(final ProtocolEvent event) {
        scheduleTimeout(event.getProtocolMessage());
        final byte[] data = MessageEncoding.encode(event.getLoad());
        // The text is encoded to bytes and wrapped as an APPLICATION_MESSAGE frame; connection
        // failures are reported back through onSendFailure.
        connection.send(new TerminalMessage(TerminalMessageType.APPLICATION_MESSAGE, data));
    }

    private void handleReceive(final ProtocolEvent event) {
        final String load = event.getLoad();
        if (load == null) {
            logger.error("TerminalId: {}, Discarding received event with no load", terminalInformation.getTerminalId());
            return;
        }
        // A fresh dispatcher is built for each message from the current apiListener, so a listener
        // set later applies to later messages. It gets this handler as MessageSender, so any reply
        // it sends is queued behind the current event.
        new MessageDispatcher(messageConverter, this, sessions, terminalState, apiListener).handle(load);
    }

    /**
     * Runs on the worker when a timer task fires. It cancels every timer of the message's scope,
     * builds a TimeoutReason from the ECR and terminal ids, and hands it to the listener stored in
     * the ProtocolMessage.
     */
    private void handleTimeout(final ProtocolEvent event) {
        final ProtocolMessage protocolMessage = event.getProtocolMessage();
        if (protocolMessage == null) {
            logger.error("TerminalId: {}, Discarding empty Timeout event", terminalInformation.getTerminalId());
            return;
        }
        // Cancels the whole scope (SERVICE or DEVICE), not just this timer, so other deadlines in
        // that scope stop as well.
        timers.cancel(protocolMessage.getScope());
        final TimeoutReason reason = new TimeoutReason.Builder()
                .ecrId(protocolMessage.getEcrId())
                .terminalId(terminalInformation.getTerminalId())
                .build();
        logger.warn("TerminalId: {}, EcrId: {}, Timeout occurred! Type: {}, Timeout in seconds: {}, TimeoutReason: {}",
                terminalInformation.getTerminalId(), protocolMessage.getEcrId(), protocolMessage.getScope(),
                protocolMessage.getTimeoutSeconds(), reason);
        notifyTimeout(protocolMessage.getTimeoutListener(), reason);
    }

    /**
     * Listener code runs on its own thread, so a slow or blocking callback cannot stall the event
     * loop. A missing listener is only logged.
     */
    private void notifyTimeout(final TimeoutListener listener, final TimeoutReason reason) {
        if (listener == null) {
            logger.error("Unable to notify ECR about timeout. No TimeoutListener available: {}", reason);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onTimeout(reason);
            }
        }).start();
    }

    @Override
    public final void stop() {
        logger.info("TerminalId: {}, Epas protocol handler is uninitialising...", terminalInformation.getTerminalId());

        // Abort SENDs are queued ahead of TERMINATE, so a running worker transmits them before its
        // loop ends.
        final List<String> ecrIds = this.sessions.getActiveEcrIds();
        // Abort any active & open sessions before closing connection
        if (!ecrIds.isEmpty()) {
            for (String ecrId : ecrIds) {
                sendAbort(new AbortParameters.Builder().ecrId(ecrId).build());
            }
            // close() below runs on the caller's thread. The one-second pause gives the worker
            // time to write the queued aborts before the connection goes away.
            sleepBriefly();
        }

        // The worker stops after handling this event; sends queued after it stay in the queue
        // until the next start() clears them.
        enqueueEvent(new ProtocolEvent(ProtocolEventType.TERMINATE, null, null));

        if (connection != null) {
            connection.close();
        }
    }

    /**
     * Fixed 1000 ms wait; an interrupt ends it early and is only logged.
     */
    private static void sleepBriefly() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            logger.warn("Interrupted while sleeping:", e);
        }
    }


    @Override
    public final synchronized void login(final LoginParameters parameters, final LoginResultListener listener) {
        final String ecrId = parameters.getEcrId();
        final boolean blocked;
        if (hasDialogue(ecrId)
                && !(hasRequest(ecrId)
                && sessions.get(ecrId).getRequest().MessageHeader.MessageCategory == MessageCategory.Login
                && isTerminalInitiated())) {
            LoginResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.NotAllowed, null);
            blocked = true;
        } else if (isTerminalInitiated() && !connection.isConnected()) {
            LoginResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.TemporaryUnavailable, null);
            blocked = true;
        } else {
            blocked = false;
        }
        if (blocked) {
            logger.warn("TerminalId: {}, EcrId: {}, Not allowed to start login request.", terminalInformation.getTerminalId(), parameters.getEcrId());
            return;
        }
        // Unlike the other builders, the login request also takes config and systemInformation.
        final EpasSaleToPOIRequest epasRequest = SaleToPoiRequestBuilder.buildLoginRequest(config, systemInformation, terminalInformation, parameters);
        // The request and listener are stored before sending so that the worker's dispatcher can
        // match the terminal's response. From then on hasDialogue is true, which blocks other
        // calls on this ECR id; because the API methods are synchronized, the check and the store
        // happen as one step.
        forwardRequest(epasRequest, listener);
        final String requestText = messageConverter.convertRequestToJson(epasRequest);

        final TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        // Every request-type call uses a 60-second deadline in the SERVICE scope. The listener
        // wraps the session, so a timeout can reach both the session and the ECR listener.
        final ProtocolMessage timeoutEvent = createTimeoutEvent(ServiceScope.SERVICE, 60, timeoutListener, parameters.getEcrId());
        send(requestText, timeoutEvent);
    }

    /**
     * True only for ConnectionInitiationType.TerminalInitiated as recorded in terminalState.
     */
    private boolean isTerminalInitiated() {
        return terminalState.getConnectionInitiationType() == ConnectionInitiationType.TerminalInitiated;
    }

    @Override
    public final synchronized void logout(final LogoutParameters parameters, final LogoutResultListener listener) {
        if (isLoggedOut(parameters.getEcrId())) {
            LogoutResultNotifier.notifyLoggedOut(parameters, terminalInformation.getTerminalId(), listener);
            return;
        } else if (hasDialogue(parameters.getEcrId())) {
            LogoutResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.Busy, null);
            logger.warn("TerminalId: {}, EcrId: {}, Not allowed to start logout request.", terminalInformation.getTerminalId(), parameters.getEcrId());
            return;
        }
        final EpasSaleToPOIRequest epasRequest = RequestBuilder.buildLogoutRequest(terminalInformation, parameters);
        forwardRequest(epasRequest, listener);
        final String requestText = messageConverter.convertRequestToJson(epasRequest);

        final TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        final ProtocolMessage timeoutEvent = createTimeoutEvent(ServiceScope.SERVICE, 60, timeoutListener, parameters.getEcrId());
        send(requestText, timeoutEvent);
    }

    /**
     * Wraps the ECR's session and listener in a SessionTimeoutListener. Used by every request-type
     * call except transaction and cardInfo.
     */
    private TimeoutListener createTimeoutListener(String ecrId, TimeoutListener listener) {
        final ServiceSession session = this.sessions.get(ecrId);
        return new SessionTimeoutListener(session, listener);
    }

    /**
     * Unlike createTimeoutListener, this gives the listener the terminal information, the
     * converter and this handler as MessageSender, so it can build and queue messages itself when
     * the timeout fires. Used by transaction and cardInfo.
     */
    private TimeoutListener createEpasTimeoutListener(String ecrId, TimeoutListener listener) {
        final ServiceSession session = this.sessions.get(ecrId);
        return new EpasTimeoutListener(terminalInformation, ecrId, session, messageConverter, this, listener);
    }

    @Override
    public final synchronized void transaction(final TransactionParameters parameters, final TransactionResultListener listener) {
        if (isLoggedOut(parameters.getEcrId())) {
            TransactionResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.LoggedOut, null);
            logger.warn("TerminalId: {}, EcrId: {}, Not allowed to start transaction request.", terminalInformation.getTerminalId(), parameters.getEcrId());
            return;
        } else if (hasDialogue(parameters.getEcrId())) {
            TransactionResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.NotAllowed, null);
            logger.warn("TerminalId: {}, EcrId: {}, Not allowed to start transaction request.", terminalInformation.getTerminalId(), parameters.getEcrId());
            return;
        }
        final EpasSaleToPOIRequest epasRequest;
        switch (parameters.getTransactionType()) {
            case Purchase:
            case Refund:
            case OneTimeReservation:
            case ReservationCompletion:
                // Purchase, Refund, OneTimeReservation and ReservationCompletion share the payment
                // builder; Reversal has its own.
                epasRequest = PaymentRequestBuilder.build(terminalInformation, parameters);
                break;
            case Reversal:
                epasRequest = RequestBuilder.buildReversalRequest(terminalInformation, parameters);
                break;
            // Throws before forwardRequest, so an unsupported type leaves no request recorded and
            // no timer scheduled, and the caller gets an exception instead of a listener callback.
            default:
                final String err = String.format("Unhandled transaction type: %s", parameters.getTransactionType());
                logger.error(err);
                throw new UnsupportedOperationException(err);
        }
        forwardRequest(epasRequest, listener);
        final String requestText = messageConverter.convertRequestToJson(epasRequest);

        final TimeoutListener timeoutListener = createEpasTimeoutListener(parameters.getEcrId(), listener);
        final ProtocolMessage timeoutEvent = createTimeoutEvent(ServiceScope.SERVICE, 60, timeoutListener, parameters.getEcrId());
        send(requestText, timeoutEvent);
    }

    @Override
    public final synchronized void admin(final AdminParameters parameters, final AdminResultListener listener) {
        if (isLoggedOut(parameters.getEcrId())) {
            AdminResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.LoggedOut, null);
            return;
        } else if (hasDialogue(parameters.getEcrId())) {
            AdminResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.NotAllowed, null);
            return;
        }
        final EpasSaleToPOIRequest epasRequest = RequestBuilder.buildAdminRequest(terminalInformation, parameters);
        forwardRequest(epasRequest, listener);
        final String requestText = messageConverter.convertRequestToJson(epasRequest);

        final TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        final ProtocolMessage timeoutEvent = createTimeoutEvent(ServiceScope.SERVICE, 60, timeoutListener, parameters.getEcrId());
        send(requestText, timeoutEvent);
    }

    @Override
    public final synchronized void reconciliation(final ReconciliationParameters parameters, final ReconciliationResultListener listener) {
        if (isLoggedOut(parameters.getEcrId())) {
            ReconciliationResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.LoggedOut, null);
            return;
        } else if (hasDialogue(parameters.getEcrId())) {
            ReconciliationResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.NotAllowed, null);
            return;
        }
        final EpasSaleToPOIRequest epasRequest = ReconciliationRequestBuilder.build(terminalInformation, parameters);
        forwardRequest(epasRequest, listener);
        final String requestText = messageConverter.convertRequestToJson(epasRequest);

        final TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        final ProtocolMessage timeoutEvent = createTimeoutEvent(ServiceScope.SERVICE, 60, timeoutListener, parameters.getEcrId());
        send(requestText, timeoutEvent);
    }

    @Override
    public final synchronized void transactionStatus(final TransactionStatusParameters parameters, final TransactionStatusResultListener listener) {
        if (isLoggedOut(parameters.getEcrId())) {
            TransactionStatusResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.LoggedOut, null);
            return;
        }
        final EpasSaleToPOIRequest epasRequest = TerminalCapabilities.createTransactionStatusRequest(terminalInformation, parameters);
        forwardRequest(epasRequest, listener);
        final String requestText = messageConverter.convertRequestToJson(epasRequest);

        final TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        final ProtocolMessage timeoutEvent = createTimeoutEvent(ServiceScope.SERVICE, 60, timeoutListener, parameters.getEcrId());
        send(requestText, timeoutEvent);
    }

    @Override
    public final synchronized void abort(AbortParameters parameters) {
        final String ecrId = parameters.getEcrId();

        if (isLoggedOut(ecrId)) {
            logger.warn("EcrId: {}, Abort discarded, logged out!", ecrId);
            return;
        }
        if (!hasDialogue(ecrId)) {
            logger.warn("EcrId: {}, Abort discarded, no dialogue in progress!", ecrId);
            return;
        }

        sendAbort(parameters);
    }

    /**
     * Reuses the current dialogue's header so that the abort refers to the exchange in progress.
     * The message is sent with no ProtocolMessage, so no timer is started. stop() calls this
     * directly, bypassing abort()'s checks.
     */
    private void sendAbort(AbortParameters parameters) {
        MessageHeader messageHeader = getMessageHeader(parameters.getEcrId());

        final EpasSaleToPOIRequest request = RequestBuilder.buildAbortRequest(terminalInformation, parameters, messageHeader);
        final String requestText = messageConverter.convertRequestToJson(request);
        send(requestText, null);
    }

    /**
     * The stored request's header wins over the stored response's. The result is null when the
     * session holds neither.
     */
    private MessageHeader getMessageHeader(final String ecrId) {
        MessageHeader messageHeader = null;
        if (hasRequest(ecrId)) {
            final EpasSaleToPOIRequest request = this.sessions.get(ecrId).getRequest();
            messageHeader = request.MessageHeader;
        } else if (hasResponse(ecrId)) {
            final EpasSaleToPOIResponse response = this.sessions.get(ecrId).getResponse();
            messageHeader = response.MessageHeader;
        }
        return messageHeader;
    }

    @Override
    public final synchronized void input(final InputParameters parameters, final InputResultListener listener) {
        if (isLoggedOut(parameters.getEcrId())) {
            InputResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.LoggedOut, null);
            return;
        } else if (hasDialogue(parameters.getEcrId())) {
            InputResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.Busy, null);
            return;
        }

        switch (parameters.getInputType()) {
            case Barcode:
                if (terminalState.isSupported(TerminalCapabilitiesType.BarcodeScan)) {
                    final EpasSaleToPOIRequest request = RequestBuilder.buildInputRequest(terminalInformation, parameters);
                    // Stored with setInputRequest instead of forwardRequest, keyed by the
                    // request's SaleID header, while the timeout listener below looks the session
                    // up by the parameters' ECR id.
                    this.sessions.get(request.MessageHeader.SaleID).setInputRequest(request, listener);

                    final String requestText = messageConverter.convertRequestToJson(request);

                    final String ecrId = parameters.getEcrId();
                    final InputTimeoutListener timeoutListener = new InputTimeoutListener(sessions.get(ecrId), listener);
                    // Input uses the DEVICE scope with a 60-second deadline, so a SERVICE-scope
                    // timeout does not cancel it.
                    final ProtocolMessage timeoutEvent = createTimeoutEvent(ServiceScope.DEVICE, 60, timeoutListener, parameters.getEcrId());
                    send(requestText, timeoutEvent);
                    return;
                }
                InputResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                        FailureErrorType.UnavailableService, null);
                return;
            // Any other input type is only logged; the listener receives no callback.
            default:
            logger.warn("TerminalId: {}, EcrId: {}, Start Input of type {} is called, but not supported.", terminalInformation.getTerminalId(), parameters.getEcrId(), parameters.getInputType());
            return;
        }
    }

    @Override
    public final synchronized void print(final PrintParameters parameters, final PrintResultListener listener) {
        if (isLoggedOut(parameters.getEcrId())) {
            PrintResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.LoggedOut, null);
            return;
        } else if (hasDialogue(parameters.getEcrId())) {
            PrintResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.Busy, null);
            return;
        } else if (!terminalState.isSupported(TerminalCapabilitiesType.PrinterDocument)) {
            PrintResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.UnavailableService, null);
            return;
        }

        final PrintDialogue actor = new PrintDialogue(parameters, this.terminalInformation, this.sessions.get(parameters.getEcrId()), this.messageConverter, this, listener);
        actor.start();
    }

    @Override
    public final synchronized void cardInfo(final CardInfoParameters parameters, final CardInfoResultListener listener) {
        if (isLoggedOut(parameters.getEcrId())) {
            CardInfoResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.LoggedOut, null);
            return;
        } else if (hasDialogue(parameters.getEcrId())) {
            CardInfoResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.NotAllowed, null);
            return;
        }
        final EpasSaleToPOIRequest epasRequest = CardInfoRequestBuilder.build(terminalInformation, parameters);
        forwardRequest(epasRequest, listener);
        final String requestText = messageConverter.convertRequestToJson(epasRequest);

        final TimeoutListener timeoutListener = createEpasTimeoutListener(parameters.getEcrId(), listener);
        final ProtocolMessage timeoutEvent = createTimeoutEvent(ServiceScope.SERVICE, 60, timeoutListener, parameters.getEcrId());
        send(requestText, timeoutEvent);
    }

    @Override
    public final synchronized void resetContext(final ResetContextParameters parameters, final ResetContextResultListener listener) {
        if (isLoggedOut(parameters.getEcrId())) {
            ResetContextResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.LoggedOut, null);
            return;
        } else if (hasDialogue(parameters.getEcrId())) {
            ResetContextResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.NotAllowed, null);
            return;
        }
        final EpasSaleToPOIRequest epasRequest = RequestBuilder.buildResetContextRequest(terminalInformation, parameters);
        forwardRequest(epasRequest, listener);
        final String requestText = messageConverter.convertRequestToJson(epasRequest);

        final TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        final ProtocolMessage timeoutEvent = createTimeoutEvent(ServiceScope.SERVICE, 60, timeoutListener, parameters.getEcrId());
        send(requestText, timeoutEvent);
    }

    @Override
    public final synchronized void balanceInquiry(final BalanceInquiryParameters parameters, final BalanceInquiryResultListener listener) {
        if (isLoggedOut(parameters.getEcrId())) {
            BalanceInquiryResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.LoggedOut, null);
            return;
        } else if (hasDialogue(parameters.getEcrId())) {
            BalanceInquiryResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.NotAllowed, null);
            return;
        }
        final EpasSaleToPOIRequest request = RequestBuilder.buildBalanceInquiryRequest(terminalInformation, parameters);
        forwardRequest(request, listener);
        final String requestText = messageConverter.convertRequestToJson(request);

        final TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        final ProtocolMessage timeoutEvent = createTimeoutEvent(ServiceScope.SERVICE, 60, timeoutListener, parameters.getEcrId());
        send(requestText, timeoutEvent);
    }

    @Override
    public final synchronized void accountSelection(final AccountSelectionParameters parameters, final AccountSelectionResultListener listener) {
        if (isLoggedOut(parameters.getEcrId())) {
            AccountSelectionResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.LoggedOut, null);
            return;
        } else if (hasDialogue(parameters.getEcrId())) {
            AccountSelectionResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.NotAllowed, null);
            return;
        }
        final EpasSaleToPOIRequest epasRequest = RequestBuilder.buildAccountSelectionRequest(terminalInformation, parameters);
        forwardRequest(epasRequest, listener);
        final String requestText = messageConverter.convertRequestToJson(epasRequest);

        final TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        final ProtocolMessage timeoutEvent = createTimeoutEvent(ServiceScope.SERVICE, 60, timeoutListener, parameters.getEcrId());
        send(requestText, timeoutEvent);
    }

    @Override
    public final synchronized void accountOperationSelection(final AccountOperationSelectionParameters parameters, final AccountOperationSelectionResultListener listener) {
        if (isLoggedOut(parameters.getEcrId())) {
            AccountOperationSelectionResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.LoggedOut, null);
            return;
        } else if (hasDialogue(parameters.getEcrId())) {
            AccountOperationSelectionResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.NotAllowed, null);
            return;
        }
        final EpasSaleToPOIRequest epasRequest = AccountOperationSelectionRequestBuilder.build(terminalInformation, parameters);
        forwardRequest(epasRequest, listener);
        final String requestText = messageConverter.convertRequestToJson(epasRequest);

        final TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        final ProtocolMessage timeoutEvent = createTimeoutEvent(ServiceScope.SERVICE, 60, timeoutListener, parameters.getEcrId());
        send(requestText, timeoutEvent);
    }

    @Override
    public final void onConnectFailed() {
        this.timers.cancelAll();
        this.sessions.clear();
        notifyConnectionChanged(ConnectionChangedEventType.ConnectFailed);
    }

    @Override
    public final void onMessage(final TerminalMessage message) {
        final byte[] data = message.getPayload();
        final String msg = MessageEncoding.decode(data);
        final ProtocolEvent event = new ProtocolEvent(ProtocolEventType.RECEIVE, msg, null);
        enqueueEvent(event);
    }

    @Override
    public final void onConnectionClosed() {
        final ProtocolEvent event = new ProtocolEvent(ProtocolEventType.CONNECTION_CLOSED, null, null);
        enqueueEvent(event);
    }

    /**
     * Runs on the worker. Cancelling timers first stops a pending timeout from being reported for
     * a dialogue that the cleared session no longer holds.
     */
    private void onClose() {
        this.timers.cancelAll();
        this.sessions.clear();
        notifyConnectionChanged(ConnectionChangedEventType.Closed);
    }

    /**
     * Builds, logs and delivers a ConnectionChangedEvent stamped with the current time and the
     * terminal's identity.
     */
    private void notifyConnectionChanged(final ConnectionChangedEventType type) {
        final ConnectionChangedEvent event = buildConnectionChangedEvent(type);
        logConnectionChange(event);
        dispatchConnectionChanged(apiListener, event);
    }

    private ConnectionChangedEvent buildConnectionChangedEvent(final ConnectionChangedEventType type) {
        return new ConnectionChangedEvent.Builder()
                .timestamp(new Date())
                .terminalInformation(terminalInformation)
                .terminalId(terminalInformation.getTerminalId())
                .type(type)
                .build();
    }

    private static void logConnectionChange(final ConnectionChangedEvent event) {
        logger.warn("Terminal connection change: {}", event);
    }

    /**
     * Each event is delivered on a new thread so the listener cannot block the caller. As a
     * result, two quick changes may reach the listener in either order.
     */
    private void dispatchConnectionChanged(final VimApiListener listener, final ConnectionChangedEvent event) {
        if (listener == null) {
            logger.error("Unable to notify ECR about connection change: {}. No apiListener available", event.getType());
            return;
        }
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        listener.onConnectionChangedEvent(event);
                    }
                }
        ).start();
    }

    @Override
    public final void onSendFailure(final String message) {
        final CommunicationErrorEvent event = new CommunicationErrorEvent.Builder()
                .terminalId(terminalInformation.getTerminalId())
                .timestamp(new Date())
                .details(message)
                .type(CommunicationErrorType.SendMessageToTerminalFailed)
                .build();

        logger.error("Terminal communication error: {}", event);

        // Reading the field once means the null check and the later call in the new thread use the
        // same listener even if setApiListener runs in between.
        final VimApiListener listener = apiListener;
        if (listener != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    listener.onCommunicationErrorEvent(event);
                }
            }).start();
        } else {
            logger.error("Unable to notify ECR about failure to send message. No apiListener available: {}", event.getDetails());
        }
    }

    private boolean isLoggedOut(String ecrId) {
        return this.sessions.get(ecrId).isLoggedOut();
    }

    /**
     * A dialogue is open while the session holds either a request or a response. Most API calls
     * refuse to start while it is open.
     */
    private boolean hasDialogue(String ecrId) {
        return hasRequest(ecrId) || hasResponse(ecrId);
    }

    private boolean hasRequest(String ecrId) {
        return this.sessions.get(ecrId).hasRequest();
    }

    private boolean hasResponse(String ecrId) {
        return this.sessions.get(ecrId).hasResponse();
    }

    /**
     * Keyed by the request's MessageHeader.SaleID, not by the parameters, so the builder's header
     * decides which session holds the dialogue.
     */
    private void forwardRequest(final EpasSaleToPOIRequest epasRequest, final ResultListener listener) {
        this.sessions.get(epasRequest.MessageHeader.SaleID).setRequest(epasRequest, listener);
    }

    /**
     * Returns null when there is no listener, which makes send() skip scheduling. Static and
     * public, so other senders can build the same descriptor.
     */
    public static ProtocolMessage createTimeoutEvent(final ServiceScope scope, final int timeoutS, final TimeoutListener listener, String ecrId) {
        if (listener == null) {
            return null;
        }
        return new ProtocolMessage(scope, timeoutS, listener, ecrId);
    }

    @Override
    public final void sendInputResponse(final MessageHeader messageHeader, final InputRequest inputRequest, final String response) {
        final EpasSaleToPOIResponse epasResponse = InputResponseFactory.createTextResponse(messageHeader, inputRequest, response);
        final String msg = messageConverter.convertResponseToJson(epasResponse);
        send(msg, null);
    }

    @Override
    public final void sendInputSignatureResponse(final MessageHeader messageHeader, final InputRequest inputRequest, final Signature signature) {
        final EpasSaleToPOIResponse epasResponse = InputResponseFactory.createSignatureResponse(messageHeader, inputRequest, signature);
        final String msg = messageConverter.convertResponseToJson(epasResponse);
        send(msg, null);
    }

    @Override
    public final void sendInputConfirmResponse(final MessageHeader messageHeader, final InputRequest inputRequest, final ConfirmType confirmType) {
        final EpasSaleToPOIResponse epasResponse = InputResponseFactory.createConfirmResponse(messageHeader, inputRequest, confirmType);
        final String msg = messageConverter.convertResponseToJson(epasResponse);
        send(msg, null);
    }

    @Override
    public final void sendInputCancel(final MessageHeader messageHeader, final InputRequest inputRequest, final String comment) {
        final EpasSaleToPOIResponse epasResponse = InputResponseFactory.createErrorResponse(messageHeader, inputRequest, ErrorCondition.Cancel, comment);
        final String msg = messageConverter.convertResponseToJson(epasResponse);
        send(msg, null);
    }

    @Override
    public final void sendPrintResponse(final MessageHeader messageHeader, final PrintRequest request) {
        final EpasSaleToPOIResponse epasResponse = PrintResponseFactory.createResponse(messageHeader, request);
        final String msg = messageConverter.convertResponseToJson(epasResponse);
        send(msg, null);
    }

    @Override
    public final void sendPrintError(final MessageHeader messageHeader, final PrintRequest request) {
        final EpasSaleToPOIResponse epasResponse = PrintResponseFactory.createErrorResponse(messageHeader, request, ErrorCondition.DeviceOut, "Printer is temporary out of service: ECR software failed to complete print");
        final String msg = messageConverter.convertResponseToJson(epasResponse);
        send(msg, null);
    }

    @Override
    public final void send(final String message, final ProtocolMessage protocolMessage) {
        enqueueEvent(buildSendEvent(message, protocolMessage));
    }

    /**
     * The text becomes the event's load and the ProtocolMessage travels with it so that handleSend
     * can schedule the deadline.
     */
    private static ProtocolEvent buildSendEvent(final String message, final ProtocolMessage protocolMessage) {
        return new ProtocolEvent(ProtocolEventType.SEND, message, protocolMessage);
    }

    @Override
    public final void scheduleTimeout(final ProtocolMessage pm) {
        if (pm == null
                || pm.getTimeoutSeconds() <= 0
                || pm.getTimeoutListener() == null) {
            return;
        }
        // The timer task only queues a TIMEOUT event. The real handling, including the cancel and
        // the notification, therefore runs on the worker in order with other events.
        this.timers.schedule(pm, new TimerTask() {
            @Override
            public void run() {
                try {
                    final ProtocolEvent event = new ProtocolEvent(ProtocolEventType.TIMEOUT, null, pm);
                    enqueueEvent(event);
                } catch (Exception e) {
                    logger.error("OnTimeout Exception: ", e);
                }
            }
        });
    }

    @Override
    public final void stopTimers(ServiceScope scope) {
        this.timers.cancel(scope);
    }

    @Override
    public final void startTimer(ServiceScope scope, int timeout) {
        this.timers.start(scope, timeout);
    }

    @Override
    public final void connect() {
        this.connection.connect();
    }

    @Override
    public final void disconnect() {
        this.connection.disconnect();
    }

    @Override
    public final void reconnect() {
        this.connection.reconnect();
    }

    /**
     * Null events are ignored. put never waits for space on this unbounded queue, but if the
     * caller is interrupted the event is dropped and only logged.
     */
    private void enqueueEvent(final ProtocolEvent event) {
        if (event == null) {
            return;
        }
        try {
            this.eventQueue.put(event);
        } catch (InterruptedException e) {
            logger.error("Failed to put event in queue:", e);
        }
    }
}
