/*
 * Connects the ECR-facing request API to a Nexo terminal connection. Each public request method
 * checks the per-ECR session state, builds a Nexo request, records it in that ECR's session,
 * serializes it to JSON and queues it with an optional timeout context. A single event thread,
 * created by start(), drains one FIFO queue of SEND, RECEIVE, TIMEOUT, CONNECTION_CLOSED and
 * TERMINATE events, so sending, timer scheduling, incoming-message handling and timeout handling
 * all run one after another on that thread. Transport callbacks and timer tasks mostly just
 * enqueue events, while callbacks to ECR listeners run on short-lived threads of their own. stop()
 * aborts known sessions, queues TERMINATE, disconnects and releases the connection, and then waits
 * for the loop to finish.
 */
package com.solralio.vim.internal.protocol.nexo;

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
import com.solralio.vim.internal.core.AdminRequestContext;
import com.solralio.vim.internal.core.NexoSaleStateHolder;
import com.solralio.vim.internal.core.PendingRequest;
import com.solralio.vim.internal.core.TimeoutManager;
import com.solralio.vim.internal.integration.IntegrationProtocol;
import com.solralio.vim.internal.protocol.ChannelType;
import com.solralio.vim.internal.protocol.InputTimeoutListener;
import com.solralio.vim.internal.protocol.MessageSender;
import com.solralio.vim.internal.protocol.ProtocolEventType;
import com.solralio.vim.internal.protocol.ProtocolHandler;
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
import com.solralio.vim.internal.protocol.common.handlers.AccountOperationSelectionHandler;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.ErrorCondition;
import com.solralio.vim.internal.protocol.nexo.dialogue.AbortOnTimeoutListener;
import com.solralio.vim.internal.protocol.nexo.dialogue.NexoMessageReceiver;
import com.solralio.vim.internal.protocol.nexo.dialogue.PrintDialogue;
import com.solralio.vim.internal.protocol.common.handlers.LoginHandler;
import com.solralio.vim.internal.protocol.common.handlers.PaymentHandler;
import com.solralio.vim.internal.protocol.common.handlers.TransactionStatusHandler;
import com.solralio.vim.internal.protocol.nexo.json.NexoMessageEnvelopeConverter;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.NexoSaleToPOIResponse;
import com.solralio.vim.internal.transport.ByteMessage;
import com.solralio.vim.internal.transport.Connection;
import com.solralio.vim.internal.transport.ConnectionListener;
import com.solralio.vim.internal.convert.BytesUtil;

import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays three roles. As a ConnectionListener it receives transport callbacks, as a ProtocolHandler
 * it serves the ECR API, and as a MessageSender it is passed to the message receiver,
 * PrintDialogue and AbortOnTimeoutListener so they can queue messages and manage timeouts through
 * the same event loop.
 */
public class NexoProtocolHandler implements ConnectionListener, ProtocolHandler, MessageSender {
    static final Logger LOG = LoggerFactory.getLogger(NexoProtocolHandler.class);

    /**
     * Holds the loop thread created by start(). The loop sets it back to null only when it ends
     * normally or is interrupted. start() also checks isAlive, so a thread that died from an
     * exception is replaced as well.
     */
    Thread eventThread;
    /**
     * Set to true just before each new loop thread starts. Only the TERMINATE branch, running on
     * the loop thread itself, sets it to false, so the loop ends after the current event.
     */
    boolean running = true;

    /**
     * Unbounded FIFO queue shared by every producer: request methods, transport callbacks and
     * timer tasks. SEND events leave the queue in the order sendMessage was called, so messages
     * reach the connection in that order.
     */
    final BlockingQueue<PendingRequest> eventQueue = new LinkedBlockingQueue<>();
    /**
     * Tracks at most one pending timer per ChannelType, as the channel-keyed cancel and reset
     * calls below show. setConnection, CONNECTION_CLOSED and onConnectFailed cancel all of its
     * timers.
     */
    final TimeoutManager timeoutScheduler = new TimeoutManager();

    /**
     * Replaced only in setConnection and only when no connection exists yet. Otherwise the new
     * connection becomes the delegate of the existing one.
     */
    Connection connection;
    /**
     * Remains null until registerApiListener is called. The notification paths log an error
     * instead of calling it when it is null.
     */
    VimApiListener apiListener;

    /**
     * Per-ECR session state, looked up by ECR id or by a request's SaleID. Every lookup below
     * dereferences the returned holder without a null check. It is cleared whenever the connection
     * is replaced, closed or fails to connect.
     */
    final SessionMap<NexoSaleStateHolder> sessions = new SessionMap<>(new NexoProtocolFactory());
    final TerminalInformation terminalInformation;
    /**
     * Holds the terminal information and answers capability and connection-initiation queries. The
     * same instance is handed to every NexoMessageReceiver created by the loop.
     */
    final TerminalSession capabilities = new TerminalSession();

    /**
     * Registers this handler as the connection's listener, so onMessage, onDisconnected,
     * onConnectFailed and onError arrive here.
     */
    public NexoProtocolHandler(Connection connection, TerminalInformation terminalInformation) {
        this.connection = connection;
        this.terminalInformation = terminalInformation;
        this.connection.setListener(this);

        this.capabilities.setTerminalInformation(terminalInformation);
    }

    @Override
    public final void setConnection(Connection newConnection) {
        timeoutScheduler.cancelAll();
        sessions.clear();

        if (this.connection != null) {
            this.connection.setDelegate(newConnection);
        } else {
            this.connection = newConnection;
        }

    }

    @Override
    public final void registerApiListener(VimApiListener listener) {
        apiListener = listener;
    }

    @Override
    public final void start() {
        LOG.info("TerminalId: {}, Nexo protocol handler is initialising...", terminalInformation.getTerminalId());

        // A null thread means the loop was never started or ended normally. A dead thread means it
        // ended through an exception. In both cases a new loop is created.
        if (eventThread == null || !eventThread.isAlive()) {
            // Events left from an earlier run are dropped rather than replayed. For example, sends
            // queued after TERMINATE in the previous run would otherwise go out on the new
            // connection.
            if (!eventQueue.isEmpty()) {
                LOG.warn("Clearing event queue on start. Events cleared: {}", eventQueue.size());
                
                eventQueue.clear();
            }
            running = true;
            eventThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    LOG.info("Start NexoProtocolHandler");

                    try {
                        while(running) {
                            // Blocks until an event arrives. An interrupt while waiting ends the
                            // loop through the InterruptedException handler below.
                            PendingRequest event = eventQueue.take();
                        
                            if (event != null) {
                                LOG.info("TerminalId: {}, Handle event: Type: {}, Load: {}",
                                        terminalInformation.getTerminalId(), event.getType(), event.getLoad());

                                switch (event.getType()) {
                                    // Stops the loop after this event. Anything queued behind
                                    // TERMINATE stays in the queue until the next start() clears
                                    // it.
                                    case TERMINATE:
                                        running = false;
                                        break;

                                    // A fresh receiver is built for each incoming message. It
                                    // shares this handler, the sessions, the capabilities and the
                                    // current apiListener, so all state updates from incoming
                                    // messages happen on this thread.
                                    case RECEIVE:
                                        String eventText = event.getLoad();
                                        if (eventText != null) {
                                            NexoMessageReceiver receiver = new NexoMessageReceiver(NexoProtocolHandler.this,
                                                    sessions, capabilities, apiListener);
                                            receiver.handleIncomingMessage(eventText);
                                        } else {
                                            LOG.error("TerminalId: {}, Discarding receive event with no load",
                                                    terminalInformation.getTerminalId());
                                        }
                                        break;

                                    case SEND:
                                        // The timer starts when the message is actually handed to
                                        // the connection, not when it was queued. A null or
                                        // incomplete context schedules nothing, as scheduleTimeout
                                        // shows.
                                        scheduleTimeout(event.getAdminContext());

                                        byte[] bytes = BytesUtil.stringToBytes(event.getLoad());
                                        connection.send(new ByteMessage(bytes));
                                        break;

                                    // Handled on the loop thread, after any earlier queued events,
                                    // before all timers and sessions are dropped and the ECR is
                                    // told the link closed.
                                    case CONNECTION_CLOSED:
                                        timeoutScheduler.cancelAll();
                                        sessions.clear();
                                        notifyConnectionChanged(ConnectionChangedEventType.Closed);
                                        break;

                                    case TIMEOUT:
                                        // TIMEOUT events always carry the context that scheduled
                                        // them. A null context can only come from elsewhere and is
                                        // logged and discarded.
                                        AdminRequestContext context = event.getAdminContext();
                                        if (context != null) {
                                            // Clears the expired entry for this channel so the
                                            // scheduler no longer tracks it before the listener
                                            // reacts.
                                            timeoutScheduler.cancelTimeout(context.getChannelType());
                                            final TimeoutReason timeoutReason = new TimeoutReason.Builder()
                                                    .ecrId(context.getEcrId())
                                                    .terminalId(terminalInformation.getTerminalId())
                                                    .build();
                                            LOG.warn("TerminalId: {}, EcrId: {}, Timeout occurred! Type: {}, Timeout in seconds: {}, TimeoutReason: {}",
                                                    terminalInformation.getTerminalId(),
                                                    context.getEcrId(),
                                                    context.getChannelType(),
                                                    context.getTimeoutSeconds(),
                                                    timeoutReason);
                                            final TimeoutListener timeoutListener = context.getTimeoutListener();
                                            if (timeoutListener != null) {
                                                // The listener runs on its own thread, so the loop
                                                // is not blocked by ECR callback code. The listener
                                                // may also queue further events, such as an abort,
                                                // without waiting on this thread.
                                                Thread t = new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        timeoutListener.onTimeout(timeoutReason);
                                                    }
                                                });
                                                t.start();
                                            } else {
                                                LOG.error("Unable to notify ECR about timeout. No TimeoutListener available: {}",
                                                        timeoutReason);
                                            }
                                        } else {
                                            LOG.error("TerminalId: {}, Discarding empty Timeout event",
                                                    terminalInformation.getTerminalId());
                                        }
                                        break;
                                }
                            }
                        }
                    }
                    catch(InterruptedException e) {
                        // Ends the loop without rethrowing, so the code below still clears
                        // eventThread.
                        LOG.warn("Event loop interrupted:", e);
                    }
                    catch(Exception e) {
                        LOG.error("Exception in event loop:", e);
                        // Rethrowing ends the thread with the exception and skips the reset below.
                        // The dead thread is still replaced on the next start() because of the
                        // isAlive check.
                        throw e;
                    }

                    eventThread = null;
                    LOG.info("Exit NexoProtocolHandler");
                }
            });
            eventThread.start();
        }
        else {
            LOG.info("NexoProtocolHandler thread already executing");
        }
    }

    @Override
    public final void stop() {
        LOG.info("TerminalId: {}, Nexo protocol handler is uninitialising...", terminalInformation.getTerminalId());

        // send abort for every known session
        List<String> ecrIds = sessions.getEcrIds();
        // Aborts go straight through sendAbort, skipping the logged-out and busy checks in
        // abort(). For example, two known ECR ids queue two abort messages followed by a single
        // one-second pause, not one pause per id.
        if (!ecrIds.isEmpty()) {
            for (String ecrId : ecrIds) {
                 sendAbort(new AbortParameters.Builder().ecrId(ecrId).build());
            }
            // Gives the loop thread time to send the queued aborts before disconnect() runs on
            // this calling thread.
            sleepBriefly();
        }

        enqueueEvent(new PendingRequest(ProtocolEventType.TERMINATE, null, null));
        // Runs on the calling thread right away, not through the queue.
        disconnect();
        if (connection != null) {
            connection.release();
        }

        Thread loopThread = eventThread;
        // Joining from the loop thread itself would wait forever, so stop() called from that
        // thread, for example from within an event, returns without waiting.
        if (loopThread != null && loopThread != Thread.currentThread()) {
            try {
                loopThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see that it was interrupted.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Sleeps one second. An interruption is logged and the method simply returns early.
     */
    private static void sleepBriefly() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            LOG.warn("Interrupted while sleeping:", e);
        }
    }

    @Override
    public final synchronized void login(LoginParameters input, LoginResultListener listener) {
    	
    	// Unlike the other requests, a login is refused only when the pending request is something
    	// other than a Login. A pending cancel request does not block it. For example, a pending
    	// Login leaves notAllowed false and the login is sent again, while a pending payment gives
    	// NotAllowed.
    	boolean notAllowed = false;
        String ecrId = input.getEcrId();
        if(hasRequestSession(ecrId)) {
            NexoSaleToPOIRequest nexoRequest = sessions.get(ecrId).getPendingRequest();
            notAllowed = !(nexoRequest.MessageHeader.MessageCategory == MessageCategory.Login);
        }
        if (notAllowed) {
            LoginHandler.notifyFailure(input, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
        } else if (capabilities.getConnectionInitiationType() == ConnectionInitiationType.TerminalInitiated
                && !connection.isConnected()) {
            LoginHandler.notifyFailure(input, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.TemporaryUnavailable, null);
            notAllowed = true;
        }
        if (notAllowed) {
            LOG.warn("TerminalId: {}, EcrId: {}, Not allowed to start login request.",
                    terminalInformation.getTerminalId(), input.getEcrId());
            return;
        }

        NexoSaleToPOIRequest nexoRequest = LoginMessageBuilder.buildNexoLoginRequest(terminalInformation, input);

        // The request is stored in the session before it is queued, so a response handled on the
        // event thread can always find its pending request.
        forwardToSession(nexoRequest, listener);
        
        String messageJson = NexoMessageEnvelopeConverter.convertRequestToJson(nexoRequest);
        TimeoutListener wrappedListener = wrapTimeoutListener(input.getEcrId(), listener);
        // Login, logout, admin, reconciliation, status, reset and the selection and balance
        // requests all use a 60-second SERVICE timer whose listener is wrapped with the ECR's
        // session.
        AdminRequestContext timeoutCommand = createTimeoutCommand(ChannelType.SERVICE, 60, wrappedListener, input.getEcrId());

        sendMessage(messageJson, timeoutCommand);
    }

    @Override
    public final synchronized void logout(LogoutParameters input, LogoutResultListener listener) {
        // When the session is already logged out, the listener is answered through notifyLoggedOut
        // without contacting the terminal.
        if (isLoggedOut(input.getEcrId())) {
            LogoutHandler.notifyLoggedOut(input, terminalInformation.getTerminalId(), listener);
            return;
        }

        // A pending request or a pending cancel request refuses the logout with Busy.
        boolean notAllowed = isBusy(input.getEcrId());
        if (notAllowed) {
            LogoutHandler.notifyFailure(input, terminalInformation.getTerminalId(), listener, FailureErrorType.Busy, null);
        }

        if (notAllowed) {
            LOG.warn("TerminalId: {}, EcrId: {}, Not allowed to start logout request.",
                    terminalInformation.getTerminalId(), input.getEcrId());
            return;
        }

        NexoSaleToPOIRequest nexoRequest = IntegrationProtocol.buildNexoLogoutRequest(terminalInformation, input);

        forwardToSession(nexoRequest, listener);

        String messageJson = NexoMessageEnvelopeConverter.convertRequestToJson(nexoRequest);
        TimeoutListener wrappedListener = wrapTimeoutListener(input.getEcrId(), listener);
        AdminRequestContext timeoutCommand = createTimeoutCommand(ChannelType.SERVICE, 60, wrappedListener, input.getEcrId());

        sendMessage(messageJson, timeoutCommand);
    }

    @Override
    public final synchronized void startTransaction(TransactionParameters input, TransactionResultListener listener) {
        boolean notAllowed = false;

        // Logged-out is checked first, so a logged-out ECR gets LoggedOut even when the session is
        // also busy.
        if (isLoggedOut(input.getEcrId())) {
            PaymentHandler.notifyFailure(input, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            notAllowed = true;
        } else if (isBusy(input.getEcrId())) {
            PaymentHandler.notifyFailure(input, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
            notAllowed = true;
        }

        if (notAllowed) {
            LOG.warn("TerminalId: {}, EcrId: {}, Not allowed to start transaction request.",
                    terminalInformation.getTerminalId(), input.getEcrId());
            return;
        }

        NexoSaleToPOIRequest nexoRequest = null;
        // Purchase, Refund, OneTimeReservation and ReservationCompletion share one payment
        // builder, and Reversal has its own. Any other type throws UnsupportedOperationException
        // before anything is stored or sent, and no listener callback is made.
        switch (input.getTransactionType()) {
            case Purchase:
            case Refund:
            case OneTimeReservation:
            case ReservationCompletion:
                nexoRequest = PaymentMessageBuilder.buildNexoPaymentRequest(terminalInformation, input);
                break;
            case Reversal:
                nexoRequest = IntegrationProtocol.buildNexoReversalRequest(terminalInformation, input);
                break;
            default:
                final String errorMessage = "Unhandled transaction type: " + input.getTransactionType();
                LOG.error(errorMessage);
                throw new UnsupportedOperationException(errorMessage);
        }

        // The session entry is found through the SaleID in the built header, not through
        // input.getEcrId() as the checks above are.
        forwardToSession(nexoRequest, listener);
        
        String messageJson = NexoMessageEnvelopeConverter.convertRequestToJson(nexoRequest);
        // Transactions use AbortOnTimeoutListener instead of the session wrapper. It is built with
        // this sender, the ECR id and the session, so it has what it needs to queue messages on
        // timeout.
        TimeoutListener abortOnTimeoutListener = createNexoTimeoutListener(input.getEcrId(), listener);
        AdminRequestContext timeoutCommand = createTimeoutCommand(ChannelType.SERVICE, 60, abortOnTimeoutListener,
                input.getEcrId());

        sendMessage(messageJson, timeoutCommand);
    }

    @Override
    public final synchronized void startAdmin(AdminParameters input, AdminResultListener listener) {
        boolean notAllowed = false;

        if (isLoggedOut(input.getEcrId())) {
            AdminHandler.notifyFailure(input, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            notAllowed = true;
        } else if (isBusy(input.getEcrId())) {
            AdminHandler.notifyFailure(input, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
            notAllowed = true;
        }

        // Unlike login, logout and startTransaction, a refused admin request is reported only to
        // the listener and is not logged.
        if (notAllowed) {
            return;
        }

        NexoSaleToPOIRequest nexoRequest = IntegrationProtocol.buildNexoAdminRequest(terminalInformation, input);

        forwardToSession(nexoRequest, listener);

        String messageJson = NexoMessageEnvelopeConverter.convertRequestToJson(nexoRequest);
        TimeoutListener wrappedListener = wrapTimeoutListener(input.getEcrId(), listener);
        AdminRequestContext timeoutCommand = createTimeoutCommand(ChannelType.SERVICE, 60, wrappedListener,
                input.getEcrId());

        sendMessage(messageJson, timeoutCommand);
    }

    @Override
    public final synchronized void startReconciliation(ReconciliationParameters input, ReconciliationResultListener listener) {
        boolean notAllowed = false;

        if (isLoggedOut(input.getEcrId())) {
            ReconciliationHandler.notifyFailure(input, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            notAllowed = true;
        } else if (isBusy(input.getEcrId())) {
            ReconciliationHandler.notifyFailure(input, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
            notAllowed = true;
        }

        if (notAllowed) {
            return;
        }

        NexoSaleToPOIRequest nexoRequest = ReconciliationMessageFactory
                .createNexoReconciliationRequest(terminalInformation, input);

        forwardToSession(nexoRequest, listener);

        String messageJson = NexoMessageEnvelopeConverter.convertRequestToJson(nexoRequest);
        TimeoutListener wrappedListener = wrapTimeoutListener(input.getEcrId(), listener);
        AdminRequestContext timeoutCommand = createTimeoutCommand(ChannelType.SERVICE, 60, wrappedListener,
                input.getEcrId());

        sendMessage(messageJson, timeoutCommand);
    }

    @Override
    public final synchronized void transactionStatus(TransactionStatusParameters input, TransactionStatusResultListener listener) {
        // Only the logged-out state is checked. This is the only request method here without a
        // busy check, so a status request can be stored and sent while another request is pending
        // for the same ECR.
        boolean notAllowed = false;

        if (isLoggedOut(input.getEcrId())) {
            TransactionStatusHandler.notifyFailure(input, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            notAllowed = true;
        }

        if (notAllowed) {
            return;
        }

        NexoSaleToPOIRequest nexoRequest = TerminalSession.createNexoTransactionStatusRequest(terminalInformation,
                input);

        forwardToSession(nexoRequest, listener);

        String messageJson = NexoMessageEnvelopeConverter.convertRequestToJson(nexoRequest);
        TimeoutListener wrappedListener = wrapTimeoutListener(input.getEcrId(), listener);
        AdminRequestContext timeoutCommand = createTimeoutCommand(ChannelType.SERVICE, 60, wrappedListener,
                input.getEcrId());

        sendMessage(messageJson, timeoutCommand);
    }

    @Override
    public final synchronized void abort(AbortParameters input) {
        String ecrId = input.getEcrId();
        // Aborts are only forwarded when the ECR is logged in and has a pending request or pending
        // cancel request. Otherwise the call is logged and does nothing.
        if (isLoggedOut(ecrId)) {
            LOG.warn("EcrId: {}, Abort discarded, logged out!", ecrId);
            return;
        }

        if (!isBusy(ecrId)) {
            LOG.warn("EcrId: {}, Abort discarded, no dialogue in progress!", ecrId);
            return;
        }

        sendAbort(input);
    }

    /**
     * Sent without a timeout context, so no timer is scheduled for the abort itself.
     */
    private void sendAbort(AbortParameters input) {
        MessageHeader messageHeader = findMessageHeader(input.getEcrId());
        NexoSaleToPOIRequest nexoRequest = IntegrationProtocol.buildNexoAbortRequest(terminalInformation,
                input, messageHeader);

        String messageJson = NexoMessageEnvelopeConverter.convertRequestToJson(nexoRequest);
        sendMessage(messageJson, null);
    }

    /**
     * Prefers the header of the pending request and falls back to the header of the pending cancel
     * request. When neither exists it returns null, which stop() can pass on because it skips the
     * busy check.
     */
    private MessageHeader findMessageHeader(String ecrId) {
        MessageHeader messageHeader = null;
        if (hasRequestSession(ecrId)) {
            messageHeader = sessions.get(ecrId).getPendingRequest().MessageHeader;
        } else if (hasResponseSession(ecrId)) {
            messageHeader = sessions.get(ecrId).getPendingCancelRequest().MessageHeader;
        }
        return messageHeader;
    }

    @Override
    public final synchronized void startInput(InputParameters params, InputResultListener listener) {
        boolean notAllowed = false;

        if (isLoggedOut(params.getEcrId())) {
            InputHandler.notifyFailure(params, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            notAllowed = true;
        } else if (isBusy(params.getEcrId())) {
            InputHandler.notifyFailure(params, terminalInformation.getTerminalId(), listener, FailureErrorType.Busy, null);
            notAllowed = true;
        }

        if (notAllowed) {
            return;
        }

        // Only Barcode input is implemented, and only when the terminal reports the BarcodeScan
        // capability. Otherwise the listener gets UnavailableService.
        switch (params.getInputType()) {
            case Barcode:
                if (!capabilities.hasCapability(TerminalCapabilitiesType.BarcodeScan)) {
                    InputHandler.notifyFailure(params, terminalInformation.getTerminalId(), listener,
                            FailureErrorType.UnavailableService, null);
                    return;
                }

                NexoSaleToPOIRequest nexoRequest = IntegrationProtocol.buildNexoInputRequest(terminalInformation,
                        params);
                // Input is stored as a pending cancel request rather than a pending request.
                // isBusy still sees it through hasResponseSession, and findMessageHeader uses its
                // header when no pending request exists.
                sessions.get(nexoRequest.MessageHeader.SaleID).storePendingCancelRequest(nexoRequest, listener);
                String messageJson = NexoMessageEnvelopeConverter.convertRequestToJson(nexoRequest);
                TimeoutListener wrappedListener = new InputTimeoutListener(sessions.get(params.getEcrId()), listener);
                // Input timers use the DEVICE channel, so they can coexist with a SERVICE timer,
                // since the scheduler tracks one timer per channel.
                AdminRequestContext timeoutCommand = createTimeoutCommand(ChannelType.DEVICE, 60, wrappedListener,
                        params.getEcrId());
                sendMessage(messageJson, timeoutCommand);
                break;

            default:
                // Unsupported input types are only logged. The listener receives no callback, and
                // nothing is stored or sent.
                LOG.warn("TerminalId: {}, EcrId: {}, Start Input of type {} is called, but not supported.",
                        terminalInformation.getTerminalId(), params.getEcrId(), params.getInputType());
                break;
        }
    }

    @Override
    public final synchronized void startTerminalPrint(PrintParameters params, PrintResultListener listener) {
        boolean notAllowed = false;
        
        if (isLoggedOut(params.getEcrId())) {
            PrintHandler.notifyFailure(params, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            notAllowed = true;
        } else if (isBusy(params.getEcrId())) {
            PrintHandler.notifyFailure(params, terminalInformation.getTerminalId(), listener, FailureErrorType.Busy, null);
            notAllowed = true;
        } else if (!capabilities.hasCapability(TerminalCapabilitiesType.PrinterDocument)) {
            PrintHandler.notifyFailure(params, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.UnavailableService, null);
            notAllowed = true;
        }

        if (notAllowed) {
            return;
        }

        PrintDialogue printDialogue = 
        		new PrintDialogue(params, terminalInformation, sessions.get(params.getEcrId()), this, listener);
        printDialogue.start();
    }

    @Override
    public final synchronized void getCardInfo(CardInfoParameters params, CardInfoResultListener listener) {
        boolean notAllowed = false;

        if (isLoggedOut(params.getEcrId())) {
            CardAcquisitionHandler.notifyFailure(params, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            notAllowed = true;
        } else if (isBusy(params.getEcrId())) {
            CardAcquisitionHandler.notifyFailure(params, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
            notAllowed = true;
        }

        if (notAllowed) {
            return;
        }

        NexoSaleToPOIRequest nexoRequest = CardAcquisitionRequests.buildNexoRequest(terminalInformation, params);
        forwardToSession(nexoRequest, listener);
        String messageJson = NexoMessageEnvelopeConverter.convertRequestToJson(nexoRequest);
        // Card information requests use the same abort-on-timeout listener as transactions, unlike
        // the other admin-style requests.
        TimeoutListener abortOnTimeoutListener = createNexoTimeoutListener(params.getEcrId(), listener);
        AdminRequestContext timeoutCommand = createTimeoutCommand(ChannelType.SERVICE, 60, abortOnTimeoutListener,
                params.getEcrId());
        sendMessage(messageJson, timeoutCommand);
    }

    @Override
    public final synchronized void resetContext(ResetContextParameters params, ResetContextResultListener listener) {
        boolean notAllowed = false;

        if (isLoggedOut(params.getEcrId())) {
            // Failures for a context reset are reported through EnableServiceHandler.
            EnableServiceHandler.notifyFailure(params, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            notAllowed = true;
        } else if (isBusy(params.getEcrId())) {
            EnableServiceHandler.notifyFailure(params, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
            notAllowed = true;
        }

        if (notAllowed) {
            return;
        }

        NexoSaleToPOIRequest nexoRequest = IntegrationProtocol.buildNexoResetContextRequest(terminalInformation, params);

        forwardToSession(nexoRequest, listener);

        String messageJson = NexoMessageEnvelopeConverter.convertRequestToJson(nexoRequest);
        TimeoutListener wrappedListener = wrapTimeoutListener(params.getEcrId(), listener);
        AdminRequestContext timeoutCommand = createTimeoutCommand(ChannelType.SERVICE, 60, wrappedListener, params.getEcrId());

        sendMessage(messageJson, timeoutCommand);
    }

    @Override
    public final synchronized void startBalanceInquiry(BalanceInquiryParameters params, BalanceInquiryResultListener listener) {
        boolean notAllowed = false;

        if (isLoggedOut(params.getEcrId())) {
            BalanceInquiryHandler.notifyFailure(params, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            notAllowed = true;
        } else if (isBusy(params.getEcrId())) {
            BalanceInquiryHandler.notifyFailure(params, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
            notAllowed = true;
        }

        if (notAllowed) {
            return;
        }

        NexoSaleToPOIRequest nexoRequest = IntegrationProtocol.buildNexoBalanceInquiryRequest(terminalInformation, params);

        forwardToSession(nexoRequest, listener);

        String messageJson = NexoMessageEnvelopeConverter.convertRequestToJson(nexoRequest);
        TimeoutListener wrappedListener = wrapTimeoutListener(params.getEcrId(), listener);
        AdminRequestContext timeoutCommand = createTimeoutCommand(ChannelType.SERVICE, 60, wrappedListener, params.getEcrId());

        sendMessage(messageJson, timeoutCommand);
    }

    @Override
    public final synchronized void startAccountSelection(AccountSelectionParameters params, AccountSelectionResultListener listener) {
        boolean notAllowed = false;

        if (isLoggedOut(params.getEcrId())) {
            AccountSelectionHandler.notifyFailure(params, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            notAllowed = true;
        } else if (isBusy(params.getEcrId())) {
            AccountSelectionHandler.notifyFailure(params, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
            notAllowed = true;
        }

        if (notAllowed) {
            return;
        }

        NexoSaleToPOIRequest nexoRequest = IntegrationProtocol.buildNexoAccountSelectionRequest(terminalInformation, params);

        forwardToSession(nexoRequest, listener);

        String messageJson = NexoMessageEnvelopeConverter.convertRequestToJson(nexoRequest);
        TimeoutListener wrappedListener = wrapTimeoutListener(params.getEcrId(), listener);
        AdminRequestContext timeoutCommand = createTimeoutCommand(ChannelType.SERVICE, 60, wrappedListener, params.getEcrId());

        sendMessage(messageJson, timeoutCommand);
    }

    @Override
    public final synchronized void startAccountOperationSelection(AccountOperationSelectionParameters parameters, AccountOperationSelectionResultListener listener) {
        boolean notAllowed = false;

        if (isLoggedOut(parameters.getEcrId())) {
            AccountOperationSelectionHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            notAllowed = true;
        } else if (isBusy(parameters.getEcrId())) {
            AccountOperationSelectionHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
            notAllowed = true;
        }

        if (notAllowed) {
            return;
        }

        // The request is built by AccountSelectionMapper, and the rest follows the shared store,
        // serialize, 60-second SERVICE timer and send sequence.
        NexoSaleToPOIRequest nexoRequest = AccountSelectionMapper.createNexoSaleRequest(terminalInformation, parameters);

        forwardToSession(nexoRequest, listener);

        String messageJson = NexoMessageEnvelopeConverter.convertRequestToJson(nexoRequest);
        TimeoutListener wrappedListener = wrapTimeoutListener(parameters.getEcrId(), listener);
        AdminRequestContext timeoutCommand = createTimeoutCommand(ChannelType.SERVICE, 60, wrappedListener, parameters.getEcrId());

        sendMessage(messageJson, timeoutCommand);
    }

    @Override
    public final void onConnectFailed() {
        timeoutScheduler.cancelAll();
        sessions.clear();
        notifyConnectionChanged(ConnectionChangedEventType.ConnectFailed);
    }

    @Override
    public final void onMessage(ByteMessage message) {
        // Only converts the bytes and queues them. Parsing and session updates happen later on the
        // event thread, in arrival order.
        String strMessage = BytesUtil.bytesToString(message.getData());
        enqueueEvent(new PendingRequest(ProtocolEventType.RECEIVE, strMessage, null));
    }

    @Override
    public final void onDisconnected() {
        // Queued so that the close is handled after any messages that arrived before it.
        enqueueEvent(new PendingRequest(ProtocolEventType.CONNECTION_CLOSED, null, null));
    }

    /**
     * Shared by CONNECTION_CLOSED, which runs on the loop thread, and onConnectFailed, which runs
     * on the caller thread. The event is logged before dispatch.
     */
    private void notifyConnectionChanged(ConnectionChangedEventType changeType) {
        ConnectionChangedEvent event = buildConnectionChangedEvent(changeType);
        logConnectionChange(event);

        dispatchConnectionChanged(apiListener, event);
    }

    /**
     * Each event is stamped with the current time when it is built, not with the time the
     * transport reported the change.
     */
    private ConnectionChangedEvent buildConnectionChangedEvent(ConnectionChangedEventType changeType) {
        return new ConnectionChangedEvent.Builder()
                .timestamp(new Date())
                .terminalInformation(terminalInformation)
                .terminalId(terminalInformation.getTerminalId())
                .type(changeType)
                .build();
    }

    private static void logConnectionChange(ConnectionChangedEvent event) {
        LOG.warn("Terminal connection change: {}", event);
    }

    /**
     * The listener arrives as a parameter holding the field's value at the moment of the call, and
     * the callback runs on a new thread so neither the loop nor the transport waits on ECR code.
     */
    private void dispatchConnectionChanged(final VimApiListener apiListener, final ConnectionChangedEvent event) {
        if (apiListener != null) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    apiListener.onConnectionChangedEvent(event);
                }
            });
            t.start();
        } else {
            LOG.error("Unable to notify ECR about connection change: {}. No apiListener available", event.getType());
        }
    }

    @Override
    public final void onError(String details) {
        // Every transport error is reported as SendMessageToTerminalFailed, carrying the
        // transport's details text.
        final CommunicationErrorEvent event = new CommunicationErrorEvent.Builder()
                .terminalId(terminalInformation.getTerminalId())
                .timestamp(new Date())
                .details(details)
                .type(CommunicationErrorType.SendMessageToTerminalFailed)
                .build();

        LOG.error("Terminal communication error: {}", event);

        // The field is read once into a local so the check and the call use the same listener even
        // if registerApiListener runs in between.
        final VimApiListener listener = apiListener;
        if (listener != null) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    listener.onCommunicationErrorEvent(event);
                }
            });
            t.start();
        } else {
            LOG.error("Unable to notify ECR about failure to send message. No apiListener available: {}",
                        event.getDetails());
        }
    }

    private TimeoutListener wrapTimeoutListener(String ecrId, TimeoutListener timeoutListener) {
        // SessionTimeoutListener pairs the ECR's session with the caller's listener. It is used by
        // the requests that do not abort on timeout.
        return new SessionTimeoutListener(sessions.get(ecrId), timeoutListener);
    }

    private TimeoutListener createNexoTimeoutListener(String ecrId, TimeoutListener timeoutListener) {
        return new AbortOnTimeoutListener(terminalInformation, ecrId, sessions.get(ecrId), this, timeoutListener);
    }

    private void forwardToSession(NexoSaleToPOIRequest nexoRequest, ResultListener listener) {
        // The session is chosen by the header's SaleID.
        sessions.get(nexoRequest.MessageHeader.SaleID).storePendingRequest(nexoRequest, listener);
    }
    
    private boolean isLoggedOut(String ecrId) {
        return sessions.get(ecrId).isLoggedOut();
    }
    
    /**
     * Busy means either a pending request or a pending cancel request, such as a barcode input, is
     * stored for the ECR.
     */
    private boolean isBusy(String ecrId) {
        return hasRequestSession(ecrId) || hasResponseSession(ecrId);
    }
    
    private boolean hasRequestSession(String ecrId) {
        return sessions.get(ecrId).hasPendingRequest();
    }

    private boolean hasResponseSession(String ecrId) {
        return sessions.get(ecrId).hasPendingCancelRequest();
    }

    /**
     * Returns null when there is no listener, and scheduleTimeout ignores a null context. For
     * example, a 60-second SERVICE command with a listener is scheduled when its SEND event is
     * handled, but with a null listener no timer is ever created.
     */
    public static AdminRequestContext createTimeoutCommand(ChannelType channel, int timeoutInSeconds,
            TimeoutListener timeoutListener, String ecrId) {
        AdminRequestContext context = null;

        if (timeoutListener != null) {
            context = new AdminRequestContext(channel, timeoutInSeconds, timeoutListener, ecrId);
        }

        return context;
    }

    @Override
    public final void sendInputResponse(MessageHeader messageHeader, InputRequest inputRequest, String text) {
        NexoSaleToPOIResponse nexoResponse = InputResponses.buildNexoInputResponse(messageHeader, inputRequest, text);
        String messageJson = NexoMessageEnvelopeConverter.convertResponseToJson(nexoResponse);
        sendMessage(messageJson, null);
    }

    @Override
    public final void sendInputSignatureResponse(MessageHeader messageHeader, InputRequest inputRequest, Signature signature) {
        NexoSaleToPOIResponse nexoResponse = InputResponses.buildNexoInputResponse(messageHeader, inputRequest, signature);
        String messageJson = NexoMessageEnvelopeConverter.convertResponseToJson(nexoResponse);
        sendMessage(messageJson, null);       
    }            

    @Override
    public final void sendInputConfirmResponse(MessageHeader messageHeader, InputRequest inputRequest, ConfirmType confirmation) {
        NexoSaleToPOIResponse nexoResponse = InputResponses.buildNexoInputResponse(messageHeader, inputRequest, confirmation);
        String messageJson = NexoMessageEnvelopeConverter.convertResponseToJson(nexoResponse);
        sendMessage(messageJson, null);
    }

    @Override
    public final void sendInputErrorResponse(MessageHeader messageHeader, InputRequest inputRequest, String details) {
        // An input error is sent as an input response with ErrorCondition.Cancel and the caller's
        // details text.
        NexoSaleToPOIResponse nexoResponse = InputResponses.buildNexoInputResponse(messageHeader, inputRequest,
                ErrorCondition.Cancel, details);
        String messageJson = NexoMessageEnvelopeConverter.convertResponseToJson(nexoResponse);
        sendMessage(messageJson, null);
    }

    @Override
    public final void sendPrintResponse(MessageHeader messageHeader, PrintRequest request) {
        NexoSaleToPOIResponse nexoResponse = PrintResponseFactory.createNexoPrintResponse(messageHeader, request);
        String messageJson = NexoMessageEnvelopeConverter.convertResponseToJson(nexoResponse);
        sendMessage(messageJson, null);
    }

    @Override
    public final void sendPrintErrorResponse(MessageHeader messageHeader, PrintRequest request) {
        // Print failures always carry the fixed text above with ErrorCondition.DeviceOut, whatever
        // the cause was on the ECR side.
        String errorDetails = "Printer is temporary out of service: ECR software failed to complete print";
        NexoSaleToPOIResponse nexoResponse = PrintResponseFactory.createNexoPrintResponseWithError(
                messageHeader, request, ErrorCondition.DeviceOut, errorDetails);
        String messageJson = NexoMessageEnvelopeConverter.convertResponseToJson(nexoResponse);
        sendMessage(messageJson, null);
    }

    @Override
    public final void sendMessage(String content, AdminRequestContext requestContext) {
        enqueueEvent(buildSendEvent(content, requestContext));
    }

    private static PendingRequest buildSendEvent(String content, AdminRequestContext requestContext) {
        return new PendingRequest(ProtocolEventType.SEND, content, requestContext);
    }

    @Override
    public final void scheduleTimeout(final AdminRequestContext context) {
        // All three conditions must hold. A null context such as an abort's, a timeout of zero or
        // less, or a missing listener means no timer. For example, a context of 60 seconds with a
        // listener schedules one TimerTask.
        if (context != null && context.getTimeoutSeconds() > 0 && context.getTimeoutListener() != null) {
            TimerTask t = new TimerTask() {    
           
                @Override
                public void run() {
                    // The timer thread only queues a TIMEOUT event. Cancelling the channel timer
                    // and calling the listener happen on the loop thread, in order with sends and
                    // received messages.
                    try {
                        // Create event. Processed by event thread
                        PendingRequest event = new PendingRequest(ProtocolEventType.TIMEOUT, null, context);
                        enqueueEvent(event);
                        
                    } catch (Exception e) {
                        LOG.error("OnTimeout Exception: ", e);
                    }
                }
            };
            
            // The scheduler files the task under the context, which the loop's TIMEOUT handling
            // later cancels by channel.
            timeoutScheduler.scheduleTimeout(context, t);
        }
    }

    @Override
    public final void cancelTimeout(ChannelType channel) {
        // Cancels only the timer for the given channel, so for example cancelling DEVICE leaves a
        // SERVICE timer running.
        timeoutScheduler.cancelTimeout(channel);
    }

    @Override
    public final void extendTimeout(ChannelType channel, int seconds) {
        // Restarts the channel's timer with the given number of seconds.
        timeoutScheduler.resetTimeout(channel, seconds);
    }

    @Override
    public final void disconnect() {
        // Called directly on the caller's thread. stop() also uses it.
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
        // Null events are ignored. The queue is unbounded, so put does not wait for space, and an
        // interrupt during put only logs and drops the event.
        if (event != null) {
            try {
                eventQueue.put(event);
                
            } catch (InterruptedException e) {
                LOG.error("Failed to put event in queue:", e);
            }
        }
    }
}
