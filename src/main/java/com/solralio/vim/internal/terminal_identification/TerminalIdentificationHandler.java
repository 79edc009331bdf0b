/*
 * Runs the identification exchange for one incoming connection on its own event-loop thread.
 * Connection callbacks (onMessage, onDisconnected, onError) and the accept and reject calls made
 * through HandlerCallback are turned into TerminalContext events on a blocking queue, so every
 * decision is taken one event at a time by the thread that start() launches. A received request is
 * parsed, a protocol is chosen, a TerminalInformation is built, and the listener gets an
 * IdentificationResult whose callback later queues TERMINAL_ACCEPT or TERMINAL_REJECT. The loop
 * ends when a TERMINATE event is handled, which terminate() queues after an accept, a send failure
 * or a closed connection.
 */
package com.solralio.vim.internal.terminal_identification;

import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.api.terminal_information.TerminalSubDevice;
import com.solralio.vim.api.terminal_information.TerminalSubDeviceType;
import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionInitiationType;
import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionManagementType;
import com.solralio.vim.api.terminal_information.terminal_connection.TcpTerminalConnection;
import com.solralio.vim.internal.convert.BytesUtil;
import com.solralio.vim.internal.core.TerminalContext;
import com.solralio.vim.internal.integration.IntegrationProtocol;
import com.solralio.vim.internal.integration.IntegrationProtocols;
import com.solralio.vim.internal.integration.TerminalCounter;
import com.solralio.vim.internal.terminal_identification.json.TIPMessageEnvelopeConverter;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.TIPMessageEnvelope;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.common.TIPProtocol;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.request.POIIdentificationRequest;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.request.TIPSubDevice;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.request.TIPSubDeviceType;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.response.POIIdentificationResponse;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.response.TIPErrorCondition;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.response.TIPResponse;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.response.TIPResult;
import com.solralio.vim.internal.transport.ByteMessage;
import com.solralio.vim.internal.transport.Connection;
import com.solralio.vim.internal.transport.ConnectionListener;
import com.solralio.vim.internal.transport.SocketEndpoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TerminalIdentificationHandler handles TIP identify request response process for new connections.
 * This class
 * - listens at the connection
 * - deserializes incoming TIP identify requests
 * - selects integration protocol from the TIP request protocol list.
 * - converts received data into TerminalInformation.
 * - callbacks for terminal accept and reject
 * - closes connection once identification is finished or canceled
 */
public class TerminalIdentificationHandler implements ConnectionListener {

    private static final Logger LOG = LoggerFactory.getLogger(TerminalIdentificationHandler.class);
    /**
     * The connection being identified; on acceptance it is handed to the listener, otherwise this
     * handler disconnects it.
     */
    private final Connection connection;
    private final IdentificationListener listener;
    /**
     * Unbounded queue feeding the event loop; producers are the connection callbacks and
     * acceptTerminal or rejectTerminal, possibly on other threads, while take() blocks the loop
     * until an event arrives.
     */
    private final BlockingQueue<TerminalContext> eventQueue = new LinkedBlockingQueue<>();
    /**
     * Read and cleared only on the event-loop thread, when TERMINATE is handled; events still
     * queued after that are never processed.
     */
    private boolean running = true;
    /**
     * Set when TerminalCounter.tryAcquire succeeded for this connection; used only by the event
     * loop thread.
     */
    private boolean slotAcquired = false;

    public TerminalIdentificationHandler(Connection connection, IdentificationListener listener) {
        this.connection = connection;
        this.listener = listener;
        // Registering in the constructor means any callback that fires before the loop runs is
        // queued rather than lost.
        this.connection.setListener(this);
    }

    /**
     * Can be called from any thread; it only queues the event, so the success response and the
     * connection hand-over happen later on the event loop.
     */
    public final void acceptTerminal(TerminalInformation terminalInformation) {
        enqueue(new TerminalContext(HandlerEvent.TERMINAL_ACCEPT, null, terminalInformation));
    }

    /**
     * Queues a rejection; the loop then returns any acquired counter slot, sends a Refusal error
     * and disconnects. No TERMINATE is queued for it, so the loop keeps running until a later
     * event queues one.
     */
    public final void rejectTerminal() {
        enqueue(new TerminalContext(HandlerEvent.TERMINAL_REJECT, null, null));
    }

    /**
     * Returns right away after launching a new thread that starts the connection and then handles
     * queued events one at a time until TERMINATE.
     */
    public final void start() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                LOG.info("Start TerminalIdentificationHandler");

                // The connection is started on the loop thread, after this handler was set as its
                // listener in the constructor.
                connection.start();
                try {
                    while (running) {
                        // take() blocks until an event is queued, so the loop waits without
                        // spinning; a LinkedBlockingQueue never holds null, so the check below
                        // does not skip real events.
                        final TerminalContext event = eventQueue.take();
                        if (event != null) {
                            LOG.debug("Handle event: Type: {}, Load: {}", event.getType(),
                                event.getLoad());

                            switch (event.getType()) {
                                case RECEIVE:
                                    final String receivedStr = event.getLoad();
                                    // A RECEIVE event with a null payload is dropped with no reply
                                    // and no disconnect.
                                    if (receivedStr == null) {
                                        LOG.error("Discarding RECEIVE event with no load");
                                        break;
                                    }
                                    // convert JSON message to TIP envelope object
                                    final TIPMessageEnvelope envelope = TIPMessageEnvelopeConverter.convertJsonToTIPEnvelope(
                                        receivedStr);
                                    // envelope missing or not valid
                                    if (!((null != envelope) && envelope.isValid())) {
                                        // A null envelope or one failing isValid() gets a
                                        // MessageFormat error; the response is sent before
                                        // disconnect() so it goes out on the still-open
                                        // connection.
                                        LOG.error("Invalid TIP message received. Message: {}",
                                            receivedStr);
                                        sendErrorResponse(TIPErrorCondition.MessageFormat);
                                        connection.disconnect();
                                    } else if (!envelope.isRequest()) {
                                        // A valid envelope that is not a request gets no error
                                        // reply; the connection is only dropped.
                                        LOG.error("Unexpected TIP message received. Message: {}",
                                            receivedStr);
                                        connection.disconnect();
                                    } else if (!connection.isBusy()) {
                                        // isBusy() being false is treated as an already-closed
                                        // connection, so the request is dropped without any reply.
                                        LOG.warn(
                                            "Connection already closed. Discarding received TIP request.");
                                    } else {
                                        // build integration protocol set and choose to protocol to use
                                        // decide to accept or reject identification request
                                        final POIIdentificationRequest request = envelope.getRequest();
                                        // Ordered list without repeats: the primary Protocol
                                        // first, then each new entry of SupportedProtocols in
                                        // order. Example: Protocol P and SupportedProtocols [P, Q]
                                        // give [P, Q].
                                        List<IntegrationProtocol> protocols = new ArrayList<>();
                                        // parseProtocol returns null for a missing or unparseable
                                        // primary protocol, which is then left out instead of
                                        // failing the request.
                                        final IntegrationProtocol requestedProtocol = parseProtocol(
                                            request.Protocol);
                                        if (null != requestedProtocol) {
                                            protocols.add(requestedProtocol);
                                        }
                                        // add protocol(s) being part of the supported protocol list
                                        if (null != request.SupportedProtocols) {
                                            for (TIPProtocol tipProtocol : request.SupportedProtocols) {
                                                final IntegrationProtocol supportedProtocol = parseProtocol(
                                                    tipProtocol);
                                                // Invalid entries are skipped, and one equal to an
                                                // entry already listed is not added a second time.
                                                if ((null != supportedProtocol) && !protocols.contains(
                                                    supportedProtocol)) {
                                                    protocols.add(supportedProtocol);
                                                }
                                            }
                                        }

                                        // get supported integration protocols
                                        final List<IntegrationProtocol> supported = new ArrayList<>(
                                            protocols);
                                        // Keeps, in order, only the entries equal to some member
                                        // of IntegrationProtocols.ALL; the copy leaves the parsed
                                        // list untouched.
                                        supported.retainAll(Arrays.asList(
                                            IntegrationProtocols.ALL));
                                        // If nothing remains, the terminal gets UnavailableService
                                        // and is disconnected; the listener is not notified and no
                                        // counter slot is taken.
                                        if (supported.isEmpty()) {
                                            LOG.error("TIP request with no supported protocols received.");
                                            sendErrorResponse(TIPErrorCondition.UnavailableService);
                                            connection.disconnect();
                                        } else {
                                            // select the most suitable integration protocol to use
                                            final IntegrationProtocol selectedProtocol;
                                            // NEXO wins over EPAS whatever order the terminal
                                            // listed them in, so [EPAS, NEXO] still selects NEXO.
                                            // A list holding neither reaches the exception, which
                                            // leaves the loop through the generic catch and ends
                                            // the thread.
                                            if (supported.contains(IntegrationProtocols.NEXO)) {
                                                // use NEXO if NEXO is supported
                                                selectedProtocol = IntegrationProtocols.NEXO;
                                            } else if (supported.contains(IntegrationProtocols.EPAS)) {
                                                // use EPAS if EPAS is supported and not NEXO
                                                selectedProtocol = IntegrationProtocols.EPAS;
                                            } else {
                                                // should not happen
                                                throw new IllegalStateException(
                                                    "Error choosing protocol");
                                            }
                                            // The connection's remote address becomes the
                                            // terminal's socket address, and the connection is
                                            // recorded as terminal-initiated and persistent.
                                            final SocketEndpoint endPoint = connection.getEndpoint();
                                            // prepare terminal information with protocol info and IP address
                                            final TerminalInformation terminalInformation = new TerminalInformation.Builder()
                                                .serialNumber(
                                                    request.POITerminal.POISerialNumber)
                                                .terminalId(request.POITerminal.POIID)
                                                .protocolName(selectedProtocol.getProtocolName())
                                                .protocolVersion(
                                                    selectedProtocol.getProtocolVersion())
                                                .subDevices(convertSubDevices(
                                                    request.POITerminal.SubDevice))
                                                .terminalConnection(
                                                    new TcpTerminalConnection.Builder()
                                                        .socketAddress(endPoint.getAddress())
                                                        .connectionInitiationType(
                                                            ConnectionInitiationType.TerminalInitiated)
                                                        .connectionManagementType(
                                                            ConnectionManagementType.ConnectionPersistent)
                                                        .build())
                                                .build();

                                            if (null == terminalInformation) {
                                                LOG.error(
                                                    "Failed to identify terminal. TerminalInformation is null");
                                                connection.disconnect();
                                            } else if (listener.isTerminalAlreadyAccepted(
                                                terminalInformation)) {
                                                // A terminal the listener already knows is offered
                                                // to the listener again without taking a new counter
                                                // slot, so slotAcquired stays false and a later
                                                // reject releases nothing.
                                                LOG.warn("Terminal reconnect: {}",
                                                    terminalInformation.getSerialNumber());
                                                notifyReceived(listener, terminalInformation);
                                            } else if (TerminalCounter.tryAcquire()) {
                                                // Remembered so TERMINAL_REJECT can return the slot;
                                                // when tryAcquire fails, the branch below refuses
                                                // the terminal and the listener never hears of it.
                                                slotAcquired = true;
                                                notifyReceived(listener, terminalInformation);
                                            } else {
                                                // Refusal here means the counter had no free slot.
                                                sendErrorResponse(TIPErrorCondition.Refusal);
                                                connection.disconnect();
                                            }
                                        }
                                    }

                                    break;

                                // Replies Success naming the protocol stored in the
                                // TerminalInformation built at RECEIVE time, then hands the
                                // still-open connection to the listener and ends the loop; the
                                // connection is not disconnected here.
                                case TERMINAL_ACCEPT:
                                    // send a success response back to terminal
                                    final TerminalInformation terminalInformation = event.getInformation();
                                    final POIIdentificationResponse response = new POIIdentificationResponse();
                                    response.Response = new TIPResponse();
                                    response.Response.Result = TIPResult.Success;
                                    response.ChosenProtocol = new TIPProtocol();
                                    response.ChosenProtocol.Name = terminalInformation.getProtocolName();
                                    response.ChosenProtocol.Version = terminalInformation.getProtocolVersion();
                                    // The success response goes to connection.send before the
                                    // listener is given the connection.
                                    sendResponse(
                                        TIPMessageEnvelopeConverter.convertTIPResponseToJson(response));
                                    // notify terminal identification finished
                                    if (terminalInformation == null) {
                                        LOG.error(
                                            "Failed to notify terminal identification finished. TerminalInformation is null.");
                                    } else {
                                        // From here the listener holds the connection; once
                                        // TERMINATE is handled, this handler processes none of the
                                        // connection's later events.
                                        listener.onTerminalIdentificationFinished(
                                            terminalInformation, connection);
                                    }
                                    // terminate() only queues TERMINAL, so events already waiting
                                    // in the queue are still handled first.
                                    terminate();
                                    break;

                                case TERMINAL_REJECT:
                                    // Returns the slot taken by tryAcquire when the terminal was
                                    // first identified, if one was taken.
                                    if (slotAcquired) {
                                        // Cleared before the release so a second reject cannot
                                        // return the same slot twice.
                                        slotAcquired = false;
                                        TerminalCounter.release();
                                    }
                                    // The error is sent before disconnect() so it can still leave
                                    // on the open connection.
                                    sendErrorResponse(TIPErrorCondition.Refusal);
                                    connection.disconnect();
                                    break;

                                case SEND_FAILED:
                                    LOG.info(
                                        "Send failed during terminal identification process");
                                    // Disconnect, enqueue TERMINATE, then release. TERMINATE
                                    // is only handled after this case finishes, so release() runs
                                    // while the loop is still active.
                                    connection.disconnect();
                                    terminate();
                                    connection.release();
                                    break;
                                // A close caused by this handler's own disconnect() or by the
                                // terminal ends the loop without sending anything.
                                case CONNECTION_CLOSED:
                                    LOG.info(
                                        "Connection closed during terminal identification process");
                                    terminate();
                                    break;

                                case TERMINATE:
                                    // The only place running is cleared; the while condition is
                                    // checked right after this break, so the thread exits and
                                    // later queued events stay unprocessed.
                                    running = false;
                                    break;

                                default:
                                    break;
                            }
                        }

                    }
                } catch (InterruptedException e) {
                    // An interrupt while waiting in take() leaves the loop; after logging, the
                    // thread finishes normally with the exit message.
                    LOG.warn("Event loop interrupted:", e);
                } catch (Exception e) {
                    LOG.error("Exception in event loop:", e);
                    // Unchecked exceptions, such as the IllegalStateException from protocol
                    // selection, are logged and rethrown, ending the thread without the exit
                    // message.
                    throw e;
                }
                // Reached after TERMINATE is handled or after an interrupt.
                LOG.info("Exit TerminalIdentificationHandler");
            }
        }).start();
    }

    /***************** ConnectionListener implementation *************************/

    @Override
    public final void onConnectFailed() {
        // onConnectFailed only logs an error here, because a handler for incoming connections does not
        // expect this callback.
        LOG.error("TerminalIdentificationHandler onConnectFailed!");
    }

    @Override
    public final void onMessage(ByteMessage message) {
        // Runs on the connection's callback thread; only decoding happens here, and parsing waits
        // for the loop, so each ByteMessage is handled as one whole message.
        final String strMsg = BytesUtil.bytesToString(message.getData());
        enqueue(new TerminalContext(HandlerEvent.RECEIVE, strMsg, null));
    }

    @Override
    public final void onDisconnected() {
        // Becomes CONNECTION_CLOSED, which queues TERMINATE.
        enqueue(new TerminalContext(HandlerEvent.CONNECTION_CLOSED, null, null));
    }

    @Override
    public final void onError(String message) {
        // The error text is ignored; every error becomes SEND_FAILED, which disconnects,
        // terminates and releases the connection.
        enqueue(new TerminalContext(HandlerEvent.SEND_FAILED, null, null));
    }

    /**
     * Enqueues new TerminalContext to event queue.
     *
     * @param event TerminalContext to enqueue
     */
    private void enqueue(TerminalContext event) {
        // Null events are ignored, so nothing null ever reaches the queue.
        if (event == null) {
            return;
        }
        try {
            // The queue is unbounded, so put() does not wait for space; it throws only if the
            // calling thread is interrupted, and then the event is dropped with just an error log.
            eventQueue.put(event);
        } catch (InterruptedException e) {
            LOG.error("Failed to put event in queue:", e);
        }
    }

    /**
     * Parses Integration protocol from TIP protocol.
     *
     * @param tipProtocol TIP protocol object
     *
     * @return an integration protocol object or null if the parsing fails
     */
    private static IntegrationProtocol parseProtocol(TIPProtocol tipProtocol) {
        IntegrationProtocol protocol = null;
        try {
            // Any exception here, including a NullPointerException when tipProtocol itself is
            // null, becomes a null result, so callers only need a null check.
            protocol = new IntegrationProtocol.Builder().setProtocolName(
                tipProtocol.Name).setProtocolVersion(tipProtocol.Version).build();
        } catch (Exception e) {
            // The null guards matter because tipProtocol may be the very null that caused the
            // failure.
            LOG.warn("Discarding invalid protocol: '{} {}'",
                (null == tipProtocol) ? null : tipProtocol.Name,
                (null == tipProtocol) ? null : tipProtocol.Version);
            return null; // parsing error, discard invalid protocol
        }
        return protocol;
    }

    private List<TerminalSubDevice> convertSubDevices(final TIPSubDevice[] tipSubDevices) {
        // Null or empty input yields an immutable empty list; otherwise invalid entries are
        // skipped in input order, so three entries with one missing ID give a two-element list.
        if ((null == tipSubDevices) || (0 == tipSubDevices.length)) {
            return Collections.emptyList();
        }
        final List<TerminalSubDevice> list = new ArrayList<>(tipSubDevices.length);
        for (final TIPSubDevice subDevice : tipSubDevices) {
            if (isValidSubDevice(subDevice)) {
                list.add(toTerminalSubDevice(subDevice));
            } else {
                LOG.warn("Invalid subDevice received in TIP request");
            }
        }
        return list;
    }

    private static boolean isValidSubDevice(final TIPSubDevice tipSubDevice) {
        // A sub-device needs a non-null Type and a non-empty ID; an ID made only of spaces still
        // passes.
        return ((null != tipSubDevice)
            && (null != tipSubDevice.Type)
            && (null != tipSubDevice.ID)
            && (!tipSubDevice.ID.isEmpty()));
    }

    private TerminalSubDevice toTerminalSubDevice(final TIPSubDevice tipSubDevice) {
        // Only called for entries that passed isValidSubDevice, so Type and ID are non-null here.
        return new TerminalSubDevice(
            toSubDeviceType(tipSubDevice.Type),
            tipSubDevice.ID);
    }

    private static TerminalSubDeviceType toSubDeviceType(
        final TIPSubDeviceType tipSubDeviceType) {
        // The null check comes first because switching on a null enum value throws
        // NullPointerException.
        if (null == tipSubDeviceType) {
            return TerminalSubDeviceType.Unknown;
        }
        switch (tipSubDeviceType) {
            case Hardware:
                return TerminalSubDeviceType.Hardware;
            case Logical:
                return TerminalSubDeviceType.Logical;
            // Any TIP type other than Hardware or Logical maps to Unknown.
            default:
                return TerminalSubDeviceType.Unknown;

        }
    }

    /************* Private Methods ***************/

    /**
     * Creates an IdentificationResult object from received data and passes it to the listener.
     * The IdentificationResult contains callbacks for accepting/rejecting the terminal.
     *
     * @param listener            listener for notifying new terminal identification
     * @param terminalInformation The TerminalInformation object created during request processing.
     *
     */
    private void notifyReceived(IdentificationListener listener, TerminalInformation terminalInformation) {
        // Called on the event loop; the listener's decision comes back through the result's
        // HandlerCallback and is queued like any other event.
        final IdentificationResult result = createResult(terminalInformation);
        listener.onTerminalIdentificationReceived(result);
    }

    private IdentificationResult createResult(TerminalInformation terminalInformation) {
        // Each result gets its own callback bound to this handler and this TerminalInformation,
        // and that same object returns in TERMINAL_ACCEPT.
        final IdentificationCallback callback = new HandlerCallback(terminalInformation, this);
        return new IdentificationResult(terminalInformation, callback);
    }

    /**
     * Sends error response using Connection.
     *
     * @param errorCondition TIPErrorCondition containing description of an error.
     */
    private void sendErrorResponse(TIPErrorCondition errorCondition) {
        // Error responses here share the Failure result and differ only in ErrorCondition:
        // MessageFormat, UnavailableService or Refusal.
        final POIIdentificationResponse errorResponse = buildErrorResponse(errorCondition);
        final String message = TIPMessageEnvelopeConverter.convertTIPResponseToJson(errorResponse);
        sendResponse(message);
    }

    /**
     * Creates POIIdentificationResponse object with provided error condition.
     *
     * @param errCondition TIPErrorCondition that is set to POIIdentificationResponse.
     *
     * @return {@link POIIdentificationResponse} Created POIIdentificationResponse object.
     */
    private static POIIdentificationResponse buildErrorResponse(TIPErrorCondition errCondition) {
        final POIIdentificationResponse errorResponse = new POIIdentificationResponse();
        errorResponse.Response = new TIPResponse();
        // Failure responses carry no ChosenProtocol, unlike the success response built for
        // TERMINAL_ACCEPT.
        errorResponse.Response.Result = TIPResult.Failure;
        errorResponse.Response.ErrorCondition = errCondition;
        return errorResponse;
    }

    private void terminate() {
        // Queues TERMINATE instead of clearing running directly, so the current event finishes and
        // earlier queued events run before the loop exits.
        enqueue(createTerminateEvent());
    }


    private static TerminalContext createTerminateEvent() {
        return new TerminalContext(HandlerEvent.TERMINATE, null, null);
    }

    /**
     * Send response using Connection.
     *
     * @param response response message to be send.
     */
    private void sendResponse(String response) {
        // The full JSON is logged at debug level before sending, so every response, success or
        // error, shows up in debug logs.
        LOG.debug("Sending TIP response: {}", response);
        final byte[] bytes = BytesUtil.stringToBytes(response);
        connection.send(new ByteMessage(bytes));
    }
}
