/*
 * Implements the Nexo terminal protocol on top of a TerminalConnection. Public API calls such as
 * login, transaction or print check the per-ECR session state, build a NexoSaleToPOIRequest,
 * register it in the session and convert it to JSON. Outgoing messages, received payloads,
 * connection closure and timer expiries all become ProtocolEvents in one blocking queue, which a
 * single handler thread started by start() drains in order. SEND events arm a timeout and write to
 * the connection, RECEIVE events go to a new ResponseDispatcher, and TIMEOUT events call the
 * stored TimeoutListener on a separate thread. The session registry and the timeout scheduler are
 * shared state: both are cleared when the connection changes, fails or closes, and stop() sends an
 * abort for each registered ECR id before ending the loop.
 */
package com.solralio.vim.internal.protocol.nexo;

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
import com.solralio.vim.internal.connection.ConnectionListener;
import com.solralio.vim.internal.connection.TerminalConnection;
import com.solralio.vim.internal.connection.TerminalMessage;
import com.solralio.vim.internal.connection.TerminalMessageType;
import com.solralio.vim.internal.session.HexFormatter;
import com.solralio.vim.internal.events.ProtocolEvent;
import com.solralio.vim.internal.events.ProtocolMessage;
import com.solralio.vim.internal.events.Session;
import com.solralio.vim.internal.events.TimeoutScheduler;
import com.solralio.vim.internal.protocol.EventType;
import com.solralio.vim.internal.protocol.InputTimeoutListener;
import com.solralio.vim.internal.protocol.MessageSender;
import com.solralio.vim.internal.protocol.Protocol;
import com.solralio.vim.internal.protocol.ServiceScope;
import com.solralio.vim.internal.protocol.SessionRegistry;
import com.solralio.vim.internal.protocol.SessionTimeoutListener;
import com.solralio.vim.internal.protocol.builders.AccountOperationSelectionRequestBuilder;
import com.solralio.vim.internal.protocol.builders.CardInfoRequestBuilder;
import com.solralio.vim.internal.protocol.login.InputResponseFactory;
import com.solralio.vim.internal.protocol.login.PrintResponseFactory;
import com.solralio.vim.internal.protocol.builders.ReconciliationRequestBuilder;
import com.solralio.vim.internal.protocol.login.SaleToPoiRequestBuilder;
import com.solralio.vim.internal.protocol.login.TerminalCapabilities;
import com.solralio.vim.internal.protocol.builders.TransactionRequestBuilder;
import com.solralio.vim.internal.protocol.common.rejections.AccountSelectionRejections;
import com.solralio.vim.internal.protocol.common.rejections.AdminRejections;
import com.solralio.vim.internal.protocol.common.rejections.BalanceInquiryRejections;
import com.solralio.vim.internal.protocol.common.rejections.CardInfoRejections;
import com.solralio.vim.internal.protocol.common.rejections.InputRejections;
import com.solralio.vim.internal.protocol.common.rejections.LogoutRejections;
import com.solralio.vim.internal.protocol.common.rejections.PrintRejections;
import com.solralio.vim.internal.protocol.common.rejections.ReconciliationRejections;
import com.solralio.vim.internal.protocol.common.rejections.ResetContextRejections;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.ErrorCondition;
import com.solralio.vim.internal.protocol.nexo.dispatch.NexoTimeoutListener;
import com.solralio.vim.internal.protocol.nexo.dispatch.PrintHandler;
import com.solralio.vim.internal.protocol.nexo.dispatch.ResponseDispatcher;
import com.solralio.vim.internal.protocol.nexo.dispatch.rejections.AccountOperationSelectionRejections;
import com.solralio.vim.internal.protocol.nexo.dispatch.rejections.LoginRejections;
import com.solralio.vim.internal.protocol.nexo.dispatch.rejections.PrintSession;
import com.solralio.vim.internal.protocol.nexo.dispatch.rejections.TransactionStatusRejections;
import com.solralio.vim.internal.protocol.nexo.json.NexoMessageEnvelopeConverter;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.NexoSaleToPOIResponse;
import com.solralio.vim.internal.requests.ByteUtil;
import com.solralio.vim.internal.system_information_collector.SystemInformation;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Realization of Terminal connection Protocol messages logic.
 * Processes input requests, commands and builds responses
 * Serves internal queue for incoming/outgoing messages.
 * Keeps last session data.
 */
public class NexoProtocolHandler implements ConnectionListener, Protocol, MessageSender {

    /**
     * Static so that the static helpers sleepOneSecond and logConnectionChange can log as well.
     */
    static final Logger logger = LoggerFactory.getLogger(NexoProtocolHandler.class);

    /**
     * Read only in the constructor, for the converter's debug mode, and by login(), which passes
     * it to the login request builder.
     */
    private final VimConfig config;
    /**
     * Passed only to the login request builder; no other operation uses it.
     */
    private final SystemInformation systemInformation;

    /**
     * Connection to the terminal.
     */
    TerminalConnection connection;

    /**
     * Listener notified about connection and communication events.
     */
    VimApiListener apiListener;

    /**
     * Thread that processes input events queue and initiates output connection messages.
     */
    Thread thread;

    /**
     * Flag exists to provide a way for external control over thread processing loop.
     */
    boolean running = true;

    /**
     * Queue for commands/operations/events processing.
     */
    final BlockingQueue<ProtocolEvent> eventQueue = new LinkedBlockingQueue<>();

    /**
     * Timeout events scheduler. Timeout messages are injected into processing queue by timer.
     */
    final TimeoutScheduler timeoutScheduler = new TimeoutScheduler();

    /**
     * Protocol messages converter.
     */
    final NexoMessageEnvelopeConverter messageConverter;

    /**
     * Sessions registry keyed by ECR id.
     */
    final SessionRegistry<Session> sessions = new SessionRegistry<>(new SessionFactory());

    /**
     * Supplies the terminal id written into log lines, events and timeout reasons, and is passed
     * to each request builder and to the abort builder.
     */
    final TerminalInformation terminalInformation;
    /**
     * Loaded once in the constructor. It decides whether login treats the connection as terminal
     * initiated and whether barcode input and printing are offered, and it is handed to each
     * ResponseDispatcher.
     */
    final TerminalCapabilities terminalCapabilities = new TerminalCapabilities();


    /**
     * Wires the handler to its connection and loads capabilities, but does not start the handler
     * thread. Any events queued before start() are discarded when processEvents begins.
     */
    public NexoProtocolHandler(
            VimConfig config,
            SystemInformation systemInformation,
            TerminalConnection connection,
            TerminalInformation terminalInformation) {

        this.config = config;
        this.systemInformation = systemInformation;
        this.connection = connection;
        this.terminalInformation = terminalInformation;
        // One converter instance is shared by all request methods, the abort path, the input and
        // print responses, and every ResponseDispatcher built in the loop.
        messageConverter = new NexoMessageEnvelopeConverter(config.getDebugMode());

        // From here the connection reports connect failures, received messages, closure and send
        // failures to this handler. Received messages and closure are queued, while connect and
        // send failures are handled on the calling thread.
        connection.setListener(this);
        // Capabilities are loaded from the information given at construction; nothing else in this
        // class reloads them.
        terminalCapabilities.load(this.terminalInformation);
    }

    @Override
    public final void setConnection(TerminalConnection connection) {
        // Timeouts and sessions are cleared before the switch, as they are on connect failure and
        // on connection close.
        timeoutScheduler.clear();
        sessions.clear();

        // The field is assigned only when it is empty. Otherwise the existing object is asked to
        // take over through replaceWith, so this.connection keeps referring to the object the
        // constructor registered this handler with.
        if (this.connection == null) {
            this.connection = connection;
        } else {
            this.connection.replaceWith(connection);
        }
    }

    @Override
    public final void setApiListener(VimApiListener apiListener) {
        this.apiListener = apiListener;
    }

    @Override
    public final void start() {
        logger.info("TerminalId: {}, Nexo protocol handler is initialising...", terminalInformation.getTerminalId());

        // A second start() while the handler thread is alive is ignored, so a running loop is not
        // duplicated.
        if (thread != null && thread.isAlive()) {
            logger.info("NexoProtocolHandler thread already executing");
            return;
        }

        // Reset because a TERMINATE event sets it to false; without this, a restart after stop()
        // would leave the loop at once without taking any event.
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                processEvents();
            }
        });
        thread.start();
    }

    private void processEvents() {
        logger.info("Start NexoProtocolHandler");

        // Events queued while no thread was running are discarded here, including SENDs from API
        // calls and any leftover TERMINATE. A stale TERMINATE would otherwise end the new loop as
        // soon as it was taken.
        if (!eventQueue.isEmpty()) {
            logger.warn("Clearing event queue on start. Events cleared: {}", Integer.valueOf(eventQueue.size()));
            eventQueue.clear();
        }

        try {
            while (running) {
                // take() blocks until an event arrives, so the loop idles without polling. An
                // interrupt of this thread ends the loop through the InterruptedException handler
                // below.
                ProtocolEvent event = eventQueue.take();
                if (event == null) {
                    continue;
                }

                logger.info("TerminalId: {}, Handle event: Type: {}, Load: {}",
                        terminalInformation.getTerminalId(), event.getType(), event.getText());

                // Events are handled strictly in queue order on this one thread, so sends,
                // received messages, closure and timeouts for all ECRs are serialized here.
                switch (event.getType()) {
                    case SEND: {
                        // The timeout is armed before the write, using the ProtocolMessage
                        // attached by sendMessage. SEND events without one, such as aborts and the
                        // input and print responses, start no timer.
                        startTimeout(event.getMessage());
                        // Send payloads travel through the queue as JSON text and are written
                        // as UTF-8 bytes; onMessageReceived encodes received bytes with
                        // HexFormatter.toHex.
                        byte[] payload = event.getText().getBytes(StandardCharsets.UTF_8);
                        connection.send(new TerminalMessage(TerminalMessageType.APPLICATION_MESSAGE, payload));
                        break;
                    }

                    case RECEIVE: {
                        String text = event.getText();
                        // A RECEIVE event without text is logged and dropped before any dispatcher
                        // is created.
                        if (text == null) {
                            logger.error("TerminalId: {}, Discarding receive event with no load",
                                    terminalInformation.getTerminalId());
                            break;
                        }

                        // A fresh dispatcher is built for every received message from the shared
                        // converter, sessions and capabilities, with this handler as its
                        // MessageSender, so replies it sends are queued behind the current event.
                        // apiListener is read at this moment, so a listener set later affects only
                        // later messages.
                        new ResponseDispatcher(messageConverter, this, sessions, terminalCapabilities, apiListener)
                                .dispatch(text);
                        break;
                    }

                    // Closure arrives through the queue, so it is processed after every event
                    // queued before it. Only then are timeouts and sessions cleared and the API
                    // listener told Closed.
                    case CONNECTION_CLOSED:
                        timeoutScheduler.clear();
                        sessions.clear();
                        notifyConnectionChanged(ConnectionChangedEventType.Closed);
                        break;

                    case TIMEOUT: {
                        ProtocolMessage message = event.getMessage();
                        if (message == null) {
                            logger.error("TerminalId: {}, Discarding empty Timeout event",
                                    terminalInformation.getTerminalId());
                            break;
                        }

                        // Every pending timer in the message's scope is cancelled, not only the
                        // one that fired.
                        timeoutScheduler.cancel(message.getScope());

                        // The reason carries the ECR id stored in the ProtocolMessage when the
                        // request was sent, plus the current terminal id.
                        final TimeoutReason reason = new TimeoutReason.Builder()
                                .ecrId(message.getEcrId())
                                .terminalId(terminalInformation.getTerminalId())
                                .build();

                        logger.warn("TerminalId: {}, EcrId: {}, Timeout occurred! Type: {}, Timeout in seconds: {}, TimeoutReason: {}",
                                terminalInformation.getTerminalId(),
                                message.getEcrId(),
                                message.getScope(),
                                message.getTimeoutSeconds(),
                                reason);

                        final TimeoutListener listener = message.getListener();
                        if (listener == null) {
                            logger.error("Unable to notify ECR about timeout. No TimeoutListener available: {}", reason);
                            break;
                        }

                        // The listener runs on its own thread, so ECR code it calls cannot stall
                        // the event loop while it handles the timeout.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onTimeout(reason);
                            }
                        }).start();
                        break;
                    }

                    // Ends the loop after this iteration. Events still queued behind it stay in
                    // the queue and are cleared by the next start().
                    case TERMINATE:
                        running = false;
                        break;

                    default:
                        break;
                }
            }
        } catch (InterruptedException e) {
            // An interrupt ends the loop without rethrowing, and execution falls through to
            // clearing the thread field below.
            logger.warn("Event loop interrupted:", e);
        } catch (Exception e) {
            // Unchecked exceptions are logged and rethrown, which ends the handler thread without
            // clearing the thread field. start() can still restart the loop because it checks
            // isAlive().
            logger.error("Exception in event loop:", e);
            throw e;
        }

        thread = null;
        logger.info("Exit NexoProtocolHandler");
    }

    @Override
    public final void stop() {
        logger.info("TerminalId: {}, Nexo protocol handler is uninitialising...", terminalInformation.getTerminalId());

        // An abort is sent for every ECR id the registry returns, without the logged-out and
        // dialogue checks that abort() applies.
        final List<String> ecrIds = sessions.ecrIds();
        if (!ecrIds.isEmpty()) {
            for (String ecrId : ecrIds) {
                sendAbort(new AbortParameters.Builder().ecrId(ecrId).build());
            }
            // The aborts are only queued at this point. The pause gives the handler thread a
            // second to write them before disconnect() below.
            sleepOneSecond();
        }

        // TERMINATE goes in behind the aborts, so in FIFO order the loop handles them first.
        // disconnect() and close() run right away on this thread and do not wait for the loop to
        // reach it.
        enqueue(new ProtocolEvent(EventType.TERMINATE, null, null));

        disconnect();

        if (connection != null) {
            connection.close();
        }
    }

    private static void sleepOneSecond() {
        try {
            // An interrupt only shortens the pause and is logged; stop() then carries on with
            // TERMINATE and disconnect.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            logger.warn("Interrupted while sleeping:", e);
        }
    }

    /**
     * All API operations are synchronized on this handler, so the check for an open dialogue and
     * the registration of the new request cannot interleave between two callers. Unlike the
     * others, login does not check isLoggedOut.
     */
    @Override
    public final synchronized void login(LoginParameters parameters, final LoginResultListener listener) {
        final String ecrId = parameters.getEcrId();

        // A login may only interrupt a dialogue that is itself a login on a terminal initiated connection
        boolean allowed = !hasDialogueInProgress(ecrId)
                || (hasRequestInProgress(ecrId)
                        && sessions.get(ecrId).getRequest().MessageHeader.MessageCategory == MessageCategory.Login
                        && isTerminalInitiated());

        // Example: an ECR with a pending Login request on a TerminalInitiated connection may log
        // in again. The same ECR with a pending transaction request, or with only a response open,
        // is refused with NotAllowed.
        boolean reject;
        if (!allowed) {
            LoginRejections.reject(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
            reject = true;
        } else if (isTerminalInitiated() && !connection.isConnected()) {
            LoginRejections.reject(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.TemporaryUnavailable, null);
            reject = true;
        } else {
            reject = false;
        }

        if (reject) {
            logger.warn("TerminalId: {}, EcrId: {}, Not allowed to start login request.",
                    terminalInformation.getTerminalId(), parameters.getEcrId());
            return;
        }

        final NexoSaleToPOIRequest request = SaleToPoiRequestBuilder.buildNexoSaleRequest(config, systemInformation, terminalInformation, parameters);
        // The request is registered before it is queued, so as soon as this method returns, later
        // calls for this ECR see a dialogue in progress.
        registerRequest(request, listener);

        final String text = messageConverter.convertRequestToJson(request);

        TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        // A 60 second SERVICE-scope timeout is attached. It starts when the handler thread takes
        // the SEND event, not at this call.
        sendMessage(text, createTimeoutMessage(ServiceScope.SERVICE, 60, timeoutListener, parameters.getEcrId()));
    }

    private boolean isTerminalInitiated() {
        return terminalCapabilities.getInitiationType() == ConnectionInitiationType.TerminalInitiated;
    }

    @Override
    public final synchronized void logout(LogoutParameters parameters, LogoutResultListener listener) {
        // An ECR that is already logged out gets notifyLoggedOut rather than a failure; an open
        // dialogue yields Busy.
        if (isLoggedOut(parameters.getEcrId())) {
            LogoutRejections.notifyLoggedOut(parameters, terminalInformation.getTerminalId(), listener);
            return;
        }

        // return if already in progress
        if (hasDialogueInProgress(parameters.getEcrId())) {
            LogoutRejections.reject(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.Busy, null);
            logger.warn("TerminalId: {}, EcrId: {}, Not allowed to start logout request.",
                    terminalInformation.getTerminalId(), parameters.getEcrId());
            return;
        }

        NexoSaleToPOIRequest request = ByteUtil.buildLogoutRequest(terminalInformation, parameters);
        registerRequest(request, listener);

        String text = messageConverter.convertRequestToJson(request);

        TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        sendMessage(text, createTimeoutMessage(ServiceScope.SERVICE, 60, timeoutListener, parameters.getEcrId()));
    }

    @Override
    public final synchronized void transaction(TransactionParameters parameters, TransactionResultListener listener) {
        // Rejections here go through PrintSession.reject. The warning at the end of the method is
        // logged only for the two rejected cases, because the accepted branch returns early.
        if (isLoggedOut(parameters.getEcrId())) {
            PrintSession.reject(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
        } else if (hasDialogueInProgress(parameters.getEcrId())) {
            PrintSession.reject(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
        } else {
            NexoSaleToPOIRequest request;
            // Purchase, Refund and both reservation types share one builder, and Reversal has its
            // own. Any other type throws UnsupportedOperationException before anything is
            // registered, so the session stays free.
            switch (parameters.getTransactionType()) {
                case Purchase:
                case Refund:
                case OneTimeReservation:
                case ReservationCompletion:
                    request = TransactionRequestBuilder.build(terminalInformation, parameters);
                    break;
                case Reversal:
                    request = ByteUtil.buildReversalRequest(terminalInformation, parameters);
                    break;
                default:
                    String message = "Unhandled transaction type: " + parameters.getTransactionType();
                    logger.error(message);
                    throw new UnsupportedOperationException(message);
            }

            registerRequest(request, listener);

            String text = messageConverter.convertRequestToJson(request);

            // Transactions use createNexoTimeoutListener, which also receives the converter and
            // this handler as MessageSender, unlike the SessionTimeoutListener most other
            // operations use.
            TimeoutListener timeoutListener = createNexoTimeoutListener(parameters.getEcrId(), listener);
            sendMessage(text, createTimeoutMessage(ServiceScope.SERVICE, 60, timeoutListener, parameters.getEcrId()));
            return;
        }

        logger.warn("TerminalId: {}, EcrId: {}, Not allowed to start transaction request.",
                terminalInformation.getTerminalId(), parameters.getEcrId());
    }

    @Override
    public final synchronized void admin(AdminParameters parameters, AdminResultListener listener) {
        // Checks LoggedOut first, then NotAllowed if a request or a response is still open for
        // this ECR; the same gate is used by most operations below.
        if (isLoggedOut(parameters.getEcrId())) {
            AdminRejections.reject(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            return;
        } else if (hasDialogueInProgress(parameters.getEcrId())) {
            AdminRejections.reject(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
            return;
        }

        NexoSaleToPOIRequest request = ByteUtil.buildAdminRequest(terminalInformation, parameters);
        registerRequest(request, listener);

        String text = messageConverter.convertRequestToJson(request);

        TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        sendMessage(text, createTimeoutMessage(ServiceScope.SERVICE, 60, timeoutListener, parameters.getEcrId()));
    }

    @Override
    public final synchronized void reconciliation(ReconciliationParameters parameters, ReconciliationResultListener listener) {
        if (isLoggedOut(parameters.getEcrId())) {
            ReconciliationRejections.reject(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            return;
        } else if (hasDialogueInProgress(parameters.getEcrId())) {
            ReconciliationRejections.reject(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
            return;
        }

        // Built by its own builder, then registered and queued with a 60 second SERVICE timeout
        // and a SessionTimeoutListener, like admin.
        NexoSaleToPOIRequest request = ReconciliationRequestBuilder.build(terminalInformation, parameters);
        registerRequest(request, listener);

        String text = messageConverter.convertRequestToJson(request);


        TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        sendMessage(text, createTimeoutMessage(ServiceScope.SERVICE, 60, timeoutListener, parameters.getEcrId()));
    }

    @Override
    public final synchronized void transactionStatus(TransactionStatusParameters parameters, final TransactionStatusResultListener listener) {
        // Status queries are checked only for logout. An open dialogue does not block them, and
        // registerRequest then starts this request on the same session.
        if (isLoggedOut(parameters.getEcrId())) {
            TransactionStatusRejections.reject(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            return;
        }

        NexoSaleToPOIRequest request = TerminalCapabilities.buildTransactionStatusRequest(terminalInformation, parameters);
        registerRequest(request, listener);

        String text = messageConverter.convertRequestToJson(request);

        TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        sendMessage(text, createTimeoutMessage(ServiceScope.SERVICE, 60, timeoutListener, parameters.getEcrId()));
    }

    @Override
    public final synchronized void abort(AbortParameters parameters) {
        String ecrId = parameters.getEcrId();
        // Abort is dropped with only a warning when the ECR is logged out or has no request or
        // response open. The caller gets no result either way, since abort takes no listener.
        if (isLoggedOut(ecrId)) {
            logger.warn("EcrId: {}, Abort discarded, logged out!", ecrId);
        } else if (!hasDialogueInProgress(ecrId)) {
            logger.warn("EcrId: {}, Abort discarded, no dialogue in progress!", ecrId);
        } else {
            sendAbort(parameters);
        }
    }

    private void sendAbort(final AbortParameters parameters) {
        // The abort builder receives the header of the open request or response. The message is
        // queued with no ProtocolMessage, so no timeout is armed, and the session is not touched
        // here.
        final MessageHeader header = findMessageHeader(parameters.getEcrId());
        final NexoSaleToPOIRequest request = ByteUtil.buildAbortRequest(terminalInformation, parameters, header);
        sendMessage(messageConverter.convertRequestToJson(request), (ProtocolMessage) null);
    }

    private MessageHeader findMessageHeader(final String ecrId) {

        // Prefers the request header when both a request and a response are open. Returns null
        // when neither is open, a case abort() rules out before calling sendAbort but stop() does
        // not.
        if (hasRequestInProgress(ecrId)) {
            return sessions.get(ecrId).getRequest().MessageHeader;
        } else if (hasResponseInProgress(ecrId)) {
            return sessions.get(ecrId).getResponse().MessageHeader;
        } else {
            return null;
        }
    }

    @Override
    public final synchronized void input(InputParameters parameters, InputResultListener listener) {
        // Input is rejected as Busy rather than NotAllowed while a dialogue is open.
        if (isLoggedOut(parameters.getEcrId())) {
            InputRejections.reject(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            return;
        } else if (hasDialogueInProgress(parameters.getEcrId())) {
            InputRejections.reject(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.Busy, null);
            return;
        }

        // Only Barcode is handled, and only when BarcodeScan is among the loaded capabilities;
        // without it the listener gets UnavailableService.
        switch (parameters.getInputType()) {
            case Barcode:
                if (terminalCapabilities.supports(TerminalCapabilitiesType.BarcodeScan)) {
                    NexoSaleToPOIRequest request = ByteUtil.buildInputRequest(terminalInformation, parameters);
                    // Uses startInputRequest instead of registerRequest. The session is found by
                    // the header's SaleID while the timeout listener uses parameters.getEcrId(),
                    // so both must name the same ECR for the timeout to reach the session that
                    // holds the request.
                    sessions.get(request.MessageHeader.SaleID).startInputRequest(request, listener);

                    final String text = messageConverter.convertRequestToJson(request);

                    InputTimeoutListener inputTimeoutListener = new InputTimeoutListener(
                            sessions.get(parameters.getEcrId()),
                            listener);

                    // DEVICE scope rather than SERVICE, so cancelTimeouts(SERVICE) leaves this
                    // timer running.
                    sendMessage(text, createTimeoutMessage(
                            ServiceScope.DEVICE, 60, inputTimeoutListener, parameters.getEcrId()));

                    break;
                } else {
                    InputRejections.reject(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.UnavailableService, null);
                    return;
                }

            default:
                logger.warn("TerminalId: {}, EcrId: {}, Start Input of type {} is called, but not supported.",
                        terminalInformation.getTerminalId(), parameters.getEcrId(), parameters.getInputType());
        }
    }

    @Override
    public final synchronized void print(PrintParameters parameters, PrintResultListener listener) {

        // Checks run in order: LoggedOut, then Busy, then the PrinterDocument capability. An
        // accepted print is handed to a PrintHandler, which gets this handler as its sender, so
        // this method registers and queues nothing itself.
        if (isLoggedOut(parameters.getEcrId())) {
            PrintRejections.reject(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
        } else if (hasDialogueInProgress(parameters.getEcrId())) {
            PrintRejections.reject(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.Busy, null);
        } else if (!terminalCapabilities.supports(TerminalCapabilitiesType.PrinterDocument)) {
            PrintRejections.reject(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.UnavailableService, null);
        } else {
            new PrintHandler(
                    parameters, terminalInformation, sessions.get(parameters.getEcrId()), messageConverter, this, listener).start();
        }
    }

    @Override
    public final synchronized void cardInfo(CardInfoParameters parameters, CardInfoResultListener listener) {
        // Card info follows transaction in using createNexoTimeoutListener; an open dialogue
        // yields NotAllowed.
        if (isLoggedOut(parameters.getEcrId())) {
            CardInfoRejections.reject(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            return;
        } else if (hasDialogueInProgress(parameters.getEcrId())) {
            CardInfoRejections.reject(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
            return;
        }

        NexoSaleToPOIRequest request = CardInfoRequestBuilder.build(terminalInformation, parameters);
        registerRequest(request, listener);

        String text = messageConverter.convertRequestToJson(request);

        final TimeoutListener timeoutListener = createNexoTimeoutListener(parameters.getEcrId(), listener);
        sendMessage(text, createTimeoutMessage(ServiceScope.SERVICE, 60, timeoutListener, parameters.getEcrId()));
    }

    @Override
    public final synchronized void resetContext(ResetContextParameters parameters, ResetContextResultListener listener) {
        // Refused with NotAllowed while a request or response is open for the ECR, so it only
        // proceeds on an idle session.
        if (isLoggedOut(parameters.getEcrId())) {
            ResetContextRejections.reject(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            return;
        } else if (hasDialogueInProgress(parameters.getEcrId())) {
            ResetContextRejections.reject(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
            return;
        }

        NexoSaleToPOIRequest request = ByteUtil.buildResetContextRequest(terminalInformation, parameters);
        registerRequest(request, listener);

        String text = messageConverter.convertRequestToJson(request);


        TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        sendMessage(text, createTimeoutMessage(ServiceScope.SERVICE, 60, timeoutListener, parameters.getEcrId()));
    }

    @Override
    public final synchronized void balanceInquiry(BalanceInquiryParameters parameters, BalanceInquiryResultListener listener) {
        // Gated on LoggedOut and NotAllowed, then built, registered and queued with a 60 second
        // SERVICE timeout and a SessionTimeoutListener.
        if (isLoggedOut(parameters.getEcrId())) {
            BalanceInquiryRejections.reject(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            return;
        } else if (hasDialogueInProgress(parameters.getEcrId())) {
            BalanceInquiryRejections.reject(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
            return;
        }

        final NexoSaleToPOIRequest request = ByteUtil.buildBalanceInquiryRequest(terminalInformation, parameters);
        registerRequest(request, listener);

        String text = messageConverter.convertRequestToJson(request);


        TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        sendMessage(text, createTimeoutMessage(ServiceScope.SERVICE, 60, timeoutListener, parameters.getEcrId()));
    }

    @Override
    public final synchronized void accountSelection(AccountSelectionParameters parameters, final AccountSelectionResultListener listener) {
        // Same gate and send path as balanceInquiry, with its own rejection helper and builder.
        if (isLoggedOut(parameters.getEcrId())) {
            AccountSelectionRejections.reject(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            return;
        } else if (hasDialogueInProgress(parameters.getEcrId())) {
            AccountSelectionRejections.reject(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
            return;
        }

        NexoSaleToPOIRequest request = ByteUtil.buildAccountSelectionRequest(terminalInformation, parameters);
        registerRequest(request, listener);

        String text = messageConverter.convertRequestToJson(request);

        TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        sendMessage(text, createTimeoutMessage(ServiceScope.SERVICE, 60, timeoutListener, parameters.getEcrId()));
    }

    @Override
    public final synchronized void accountOperationSelection(
            AccountOperationSelectionParameters parameters,
            final AccountOperationSelectionResultListener listener) {

        // Same gate as the other account operations; only the builder and the rejection helper
        // differ.
        if (isLoggedOut(parameters.getEcrId())) {
            AccountOperationSelectionRejections.reject(
                    parameters,
                    terminalInformation.getTerminalId(),
                    listener,
                    FailureErrorType.LoggedOut,
                    null);
            return;
        } else if (hasDialogueInProgress(parameters.getEcrId())) {
            AccountOperationSelectionRejections.reject(
                    parameters,
                    terminalInformation.getTerminalId(),
                    listener,
                    FailureErrorType.NotAllowed,
                    null);
            return;
        }

        final NexoSaleToPOIRequest request = AccountOperationSelectionRequestBuilder.build(terminalInformation, parameters);
        registerRequest(request, listener);

        final String text = messageConverter.convertRequestToJson(request);

        final TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        sendMessage(text, createTimeoutMessage(ServiceScope.SERVICE, 60, timeoutListener, parameters.getEcrId()));
    }

    @Override
    public final void onConnectFailed() {
        // Runs on the caller's thread, not through the queue, so state is cleared at once even
        // while events remain queued. CONNECTION_CLOSED, by contrast, waits its turn in the loop.
        timeoutScheduler.clear();
        sessions.clear();

        notifyConnectionChanged(ConnectionChangedEventType.ConnectFailed);
    }

    /**
     * Puts the received message into the event queue; it is processed by the handler thread.
     *
     * @param message Message Nexo protocol message object.
     */
    @Override
    public final void onMessageReceived(final TerminalMessage message) {
        // Only the encoded text is queued; the TerminalMessage itself is not kept.
        String text = HexFormatter.toHex(message.getPayload());
        enqueue(new ProtocolEvent(EventType.RECEIVE, text, null));
    }

    @Override
    public final void onConnectionClosed() {
        // Closure is queued rather than handled here, so events already ahead of it are processed
        // before sessions and timers are cleared.
        enqueue(new ProtocolEvent(EventType.CONNECTION_CLOSED, null, null));
    }

    /**
     * Informs ECR with connection changing event.
     *
     * @param type Connection Change Event Type.
     */
    private void notifyConnectionChanged(ConnectionChangedEventType type) {
        ConnectionChangedEvent event = buildConnectionChangedEvent(type);

        logConnectionChange(event);

        notifyListener(apiListener, event);
    }

    private ConnectionChangedEvent buildConnectionChangedEvent(ConnectionChangedEventType type) {
        // The timestamp is taken when the event is built, which for a queued closure is when the
        // handler thread reaches it rather than when the connection reported it.
        return new ConnectionChangedEvent.Builder()
                .timestamp(new Date())
                .terminalInformation(terminalInformation)
                .terminalId(terminalInformation.getTerminalId())
                .type(type)
                .build();
    }

    private static void logConnectionChange(ConnectionChangedEvent event) {
        logger.warn("Terminal connection change: {}", event);
    }

    /**
     * Notifies listener in a separate thread.
     *
     * @param listener API listener
     * @param event    Connection change event
     */
    private void notifyListener(final VimApiListener listener, final ConnectionChangedEvent event) {

        // The listener is passed in, so the null check and the notifying thread use the same
        // reference. Each event gets its own thread, so delivery order between events is not
        // guaranteed.
        if (listener == null) {

            logger.error("Unable to notify ECR about connection change: {}. No apiListener available", event.getType());
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onConnectionChangedEvent(event);
            }
        }).start();
    }

    @Override
    public final void onSendFailed(String details) {
        // Runs on the caller's thread. The event is built and logged before the listener check, so
        // the failure is logged even when no listener is set.
        final CommunicationErrorEvent event = new CommunicationErrorEvent.Builder()
                .terminalId(terminalInformation.getTerminalId())
                .timestamp(new Date())
                .details(details)
                .type(CommunicationErrorType.SendMessageToTerminalFailed)
                .build();

        logger.error("Terminal communication error: {}", event);

        // Copied to a local so the null check and the notifying thread see the same listener even
        // if setApiListener runs meanwhile.
        final VimApiListener listener = apiListener;
        if (listener == null) {
            logger.error("Unable to notify ECR about failure to send message. No apiListener available: {}", event.getDetails());
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onTerminalCommunicationErrorEvent(event);
            }
        }).start();
    }

    private TimeoutListener createTimeoutListener(final String ecrId, TimeoutListener listener) {
        // Binds the timeout to the session object the registry returns for this ECR at request
        // time.
        return new SessionTimeoutListener(sessions.get(ecrId), listener);
    }

    private TimeoutListener createNexoTimeoutListener(final String ecrId, TimeoutListener listener) {
        return new NexoTimeoutListener(terminalInformation, ecrId, sessions.get(ecrId), messageConverter, this, listener);
    }

    private void registerRequest(NexoSaleToPOIRequest request, ResultListener listener) {
        // Keys the session by the request header's SaleID rather than the parameters' ECR id, so
        // builders must put the ECR id there for the checks in the API methods to see this
        // request.
        sessions.get(request.MessageHeader.SaleID).startRequest(request, listener);
    }

    private boolean isLoggedOut(final String ecrId) {
        // Each helper below fetches the ECR's session from the registry on every call.
        return sessions.get(ecrId).isLoggedOut();
    }

    private boolean hasDialogueInProgress(final String ecrId) {
        // True while either a request or a response is open for the ECR; most operations treat
        // either one as busy.
        return hasRequestInProgress(ecrId) || hasResponseInProgress(ecrId);
    }

    private boolean hasRequestInProgress(final String ecrId) {
        return sessions.get(ecrId).hasRequest();
    }

    private boolean hasResponseInProgress(final String ecrId) {
        return sessions.get(ecrId).hasResponse();
    }

    public static ProtocolMessage createTimeoutMessage(ServiceScope scope, int seconds, TimeoutListener listener, String ecrId) {
        // A null listener yields a null message, which makes the SEND carry no timeout because
        // startTimeout returns early. Example: scope SERVICE, 60 seconds, a listener and ECR id e
        // give a 60 second SERVICE timeout for e.
        return listener == null ? null : new ProtocolMessage(scope, seconds, listener, ecrId);
    }

    @Override
    public final void respondInputText(
            MessageHeader messageHeader,
            InputRequest inputRequest,
            String textResult) {

        // Answers an InputRequest with text. This and the following respond, cancel and fail
        // methods build a response from the given header and request and queue it with no
        // ProtocolMessage, so no timer is started.
        final NexoSaleToPOIResponse response = InputResponseFactory.buildTextResponse(
                messageHeader,
                inputRequest,
                textResult);

        sendMessage(messageConverter.convertResponseToJson(response), (ProtocolMessage) null);
    }

    @Override
    public final void respondInputSignature(
            MessageHeader messageHeader,
            InputRequest inputRequest,
            Signature signature) {

        final NexoSaleToPOIResponse response = InputResponseFactory.buildSignatureResponse(
                messageHeader,
                inputRequest,
                signature);

        sendMessage(messageConverter.convertResponseToJson(response), (ProtocolMessage) null);
    }

    @Override
    public final void respondInputConfirm(
            MessageHeader messageHeader,
            InputRequest inputRequest,
            ConfirmType confirmationType) {

        final NexoSaleToPOIResponse response = InputResponseFactory.buildConfirmResponse(
                messageHeader,
                inputRequest,
                confirmationType);

        sendMessage(messageConverter.convertResponseToJson(response), (ProtocolMessage) null);
    }

    @Override
    public final void cancelInput(MessageHeader messageHeader, InputRequest inputRequest, String errorMessage) {
        // Replies with ErrorCondition.Cancel and the caller's message instead of an input result.
        final NexoSaleToPOIResponse response = InputResponseFactory.buildErrorResponse(
                messageHeader,
                inputRequest,
                ErrorCondition.Cancel,
                errorMessage);

        sendMessage(messageConverter.convertResponseToJson(response), (ProtocolMessage) null);
    }

    @Override
    public final void respondPrint(MessageHeader messageHeader, PrintRequest printRequest) {
        final NexoSaleToPOIResponse response = PrintResponseFactory.buildPrintResponse(messageHeader, printRequest);
        sendMessage(messageConverter.convertResponseToJson(response), (ProtocolMessage) null);
    }

    @Override
    public final void failPrint(MessageHeader messageHeader, PrintRequest printRequest) {

        // The response always reports DeviceOut with a fixed text, whatever made printing fail.
        final NexoSaleToPOIResponse response = PrintResponseFactory.buildPrintErrorResponse(
                messageHeader,
                printRequest,
                ErrorCondition.DeviceOut,
                "Printer is temporary out of service: ECR software failed to complete print");

        sendMessage(messageConverter.convertResponseToJson(response), (ProtocolMessage) null);
    }

    @Override
    public final void sendMessage(String text, ProtocolMessage protocolMessage) {
        // Only queues the message, so callers on any thread return at once and the write happens
        // on the handler thread in queue order.
        enqueue(buildSendEvent(text, protocolMessage));
    }

    private static ProtocolEvent buildSendEvent(String text, ProtocolMessage protocolMessage) {
        return new ProtocolEvent(EventType.SEND, text, protocolMessage);
    }

    @Override
    public final void startTimeout(final ProtocolMessage message) {
        // Nothing is scheduled for a null message, a non-positive duration or a missing listener.
        // For example, 60 seconds with a listener schedules a task, while 0 seconds does not.
        if (message == null || message.getTimeoutSeconds() <= 0 || message.getListener() == null) {
            return;
        }

        timeoutScheduler.schedule(message, new TimerTask() {
            @Override
            public void run() {
                try {
                    // The task queues a TIMEOUT event instead of calling the listener, so expiry
                    // is handled on the handler thread in order with sends and receives.
                    ProtocolEvent event = new ProtocolEvent(EventType.TIMEOUT, null, message);
                    enqueue(event);
                } catch (Exception e) {
                    logger.error("OnTimeout Exception: ", e);
                }
            }
        });
    }

    @Override
    public final void cancelTimeouts(final ServiceScope scope) {
        // Cancels by scope alone, so every pending timer of that scope is affected, whichever ECR
        // it belongs to.
        timeoutScheduler.cancel(scope);
    }

    @Override
    public final void extendTimeouts(ServiceScope scope, int seconds) {
        // Passes only the scope and seconds to the scheduler, so the change applies to that scope
        // as a whole.
        timeoutScheduler.extend(scope, seconds);
    }

    @Override
    public final void disconnect() {
        // This and connect() and reconnect() below act on the current connection directly on the
        // caller's thread, without going through the queue.
        connection.disconnect();
    }

    @Override
    public final void connect() {
        connection.connect();
    }

    @Override
    public final void reconnect() {
        connection.reconnect();
    }

    private void enqueue(ProtocolEvent newEvent) {
        // Null events are ignored. The queue is an unbounded LinkedBlockingQueue, so put() does
        // not wait for space; if the thread is interrupted, the event is logged and lost.
        if (newEvent == null) {
            return;
        }

        try {
            eventQueue.put(newEvent);
        } catch (InterruptedException e) {
            logger.error("Failed to put event in queue:", e);
        }
    }
}
