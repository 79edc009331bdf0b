/*
 * Identifies a terminal that has just connected, by turning its first identification message into
 * a TerminalInformation and waiting for a decision to accept or reject it. Connection callbacks
 * and decisions are both turned into events on one queue. A single thread, created by start(),
 * takes them off and handles them in order, so all parsing, replies and listener calls run on that
 * thread. A TIP request gets a protocol chosen, then a Success reply on acceptance or an error
 * reply on rejection; a GPA event notification never gets a reply. Acceptance passes the
 * still-open connection to the listener and ends the loop.
 */
package com.solralio.vim.internal.terminal_identification;

import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.api.terminal_information.TerminalSubDevice;
import com.solralio.vim.api.terminal_information.TerminalSubDeviceType;
import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionInitiationType;
import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionManagementType;
import com.solralio.vim.api.terminal_information.terminal_connection.TcpTerminalConnection;
import com.solralio.vim.internal.protocols.ByteUtil;
import com.solralio.vim.internal.protocols.Protocols;
import com.solralio.vim.internal.transport.ConnectionListener;
import com.solralio.vim.internal.transport.MessageFormat;
import com.solralio.vim.internal.transport.TerminalMessageType;
import com.solralio.vim.internal.transport.TerminalConnection;
import com.solralio.vim.internal.transport.TerminalMessage;
import com.solralio.vim.internal.protocol.gpa.json.GpaMessageEnvelopeConverter;
import com.solralio.vim.internal.protocol.gpa.json.transport_objects.GpaMessageEnvelope;
import com.solralio.vim.internal.protocol.gpa.json.transport_objects.request.GpaSaleToPOIRequest;
import com.solralio.vim.internal.session.HexFormatter;
import com.solralio.vim.internal.session.TerminalDescriptor;
import com.solralio.vim.internal.terminal_identification.json.TipMessageEnvelopeConverter;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.TipMessageEnvelope;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.common.TIPProtocol;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.request.POIIdentificationRequest;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.request.TIPSubDevice;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.request.TIPSubDeviceType;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.response.POIIdentificationResponse;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.response.TIPErrorCondition;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.response.TIPResponse;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.response.TIPResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TerminalIdentificationHandler implements ConnectionListener {

    private static final Logger logger = LoggerFactory.getLogger(TerminalIdentificationHandler.class);

    /**
     * Set to false only by a TERMINATE event, and only on the loop thread; the loop stops after
     * handling that event.
     */
    private boolean running = true;
    /**
     * Carries connection events and decisions from any thread to the loop thread. Each
     * TerminalDescriptor holds the EventType in getIdentification, the received text in
     * getTerminalId and terminal data in getTerminalInformation; unused parts are null.
     */
    private final BlockingQueue<TerminalDescriptor> eventQueue = new LinkedBlockingQueue<TerminalDescriptor>();

    /**
     * Both converters get the same is_fail_on_unknown_fields flag from the constructor.
     */
    private final TipMessageEnvelopeConverter tipConverter;
    private final GpaMessageEnvelopeConverter gpaConverter;
    private final TerminalConnection connection;
    private final TerminalIdentificationListener listener;

    /**
     * Registers as the connection's listener right away, so anything the connection reports is
     * queued and handled once the loop runs. The connection itself is started later, from the loop
     * thread.
     */
    public TerminalIdentificationHandler(final TerminalConnection connection, final TerminalIdentificationListener listener, final boolean is_fail_on_unknown_fields) {
        this.connection = connection;
        this.listener = listener;
        tipConverter = new TipMessageEnvelopeConverter(is_fail_on_unknown_fields);
        gpaConverter = new GpaMessageEnvelopeConverter(is_fail_on_unknown_fields);

        // Register for connection events
        connection.addListener(this);
    }

    /**
     * Posts a TERMINAL_ACCEPT event to the event queue.
     * @param terminalInformation a TerminalInformation object with the terminal information.
     */
    public void acceptTerminal(TerminalInformation terminalInformation) {
        // The load part is null; the terminal data goes in the third field, which the
        // TERMINAL_ACCEPT case reads back.
        final TerminalDescriptor acceptTerminalEvent = new TerminalDescriptor(EventType.TERMINAL_ACCEPT, null, terminalInformation);
        postEvent(acceptTerminalEvent);
    }

    /**
     * Reached through TerminalDecisionListener.reject. The queued TERMINAL_REJECT makes the loop
     * send a TIP Refusal error (none for GPA), notify the listener and close the connection.
     */
    public void rejectTerminal(TerminalInformation terminalInformation) {
        final TerminalDescriptor event = new TerminalDescriptor(EventType.TERMINAL_REJECT, null, terminalInformation);
        postEvent(event);
    }

    /**
     * Starts a new thread and handles the events from the event queue.
     */
    public void start() {
        // Captured so the anonymous Runnable can reach this handler's connection field.
        final TerminalIdentificationHandler handler = this;

        final Runnable eventLoop = new Runnable() {

            @Override
            public void run() {
                logger.info("Start TerminalIdentificationHandler");
                // The connection is started on the loop thread, after which its callbacks feed
                // eventQueue.
                handler.connection.start();

                try {
                    // Runs until a TERMINATE event clears running; any events still queued behind
                    // TERMINATE are never handled.
                    while (running) {
                        // take() blocks until an event is queued; an interrupt leaves the loop
                        // through the InterruptedException catch at the end of run.
                        TerminalDescriptor terminalDescriptor = eventQueue.take();
                        if (terminalDescriptor != null) {
                            logger.debug("Handle event: Type: {}, Load: {}",
                                    terminalDescriptor.getIdentification(), terminalDescriptor.getTerminalId());

                            switch (terminalDescriptor.getIdentification()) {
                                case RECEIVE_TIP:
                                case RECEIVE_NEXO:
                                    // For receive events, the descriptor's getTerminalId value is
                                    // the message text set in onMessageReceived; a null load is
                                    // logged and dropped without closing anything.
                                    final String messageText = terminalDescriptor.getTerminalId();
                                    if (messageText == null) {
                                        logger.error("Discarding RECEIVE event with no load");
                                        break;
                                    }

                                    if (terminalDescriptor.getIdentification() == EventType.RECEIVE_TIP) {
                                        // A TIP message must parse into a valid envelope that is a
                                        // request. An invalid one gets a MessageFormat error reply
                                        // before the close. A valid non-request is closed with no
                                        // reply.
                                        final TipMessageEnvelope messageEnvelope = tipConverter.convertJsonToEnvelope(messageText);
                                        if (messageEnvelope == null || !messageEnvelope.isValid()) {
                                            logger.error("Invalid TIP message received. Message: {}", messageText);
                                            sendErrorResponse(TIPErrorCondition.MessageFormat);
                                            connection.close();
                                            break;
                                        }

                                        if (!messageEnvelope.isRequest()) {
                                            logger.error("Unexpected TIP message received. Message: {}", messageText);
                                            connection.close();
                                            break;
                                        }

                                        // Checked after parsing because the connection may have
                                        // closed meanwhile; in that case nothing is sent and the
                                        // listener is not told.
                                        if (!connection.isConnected()) {
                                            logger.warn("Connection already closed. Discarding received TIP request.");
                                            break;
                                        }

                                        final POIIdentificationRequest identificationRequest = messageEnvelope.getRequest();
                                        // Builds the candidate protocols in request order: the
                                        // main Protocol first, then each SupportedProtocols entry
                                        // not already present by ByteUtil equality. Entries that
                                        // createProtocol cannot build come back as null and are
                                        // skipped.
                                        final List<ByteUtil> byteUtils = new ArrayList<>();

                                        // Add the 'Protocol' value of the POIIdentificationRequest object.
                                        ByteUtil requestedProtocol = createProtocol(identificationRequest.Protocol);
                                        if (requestedProtocol != null) {
                                            byteUtils.add(requestedProtocol);
                                        }

                                        // Add the possible 'SupportedProtocols' values of the POIIdentificationRequest object
                                        if ((identificationRequest.SupportedProtocols != null)) {
                                            for (TIPProtocol tipProtocol : identificationRequest.SupportedProtocols) {
                                                ByteUtil supportedProtocol = createProtocol(tipProtocol);
                                                if ((supportedProtocol != null) && !byteUtils.contains(supportedProtocol)) {
                                                    // Add the item only if not added yet.
                                                    byteUtils.add(supportedProtocol);
                                                }
                                            }
                                        }

                                        // Check which protocols are supported
                                        List<ByteUtil> supportedProtocolsList = new ArrayList<>(byteUtils);
                                        // Keeps only candidates found in
                                        // Protocols.SUPPORTED_PROTOCOLS. The choice below then
                                        // ignores request order. For example, a request listing
                                        // the fallback protocol first and the preferred one second
                                        // still gets the preferred one.
                                        supportedProtocolsList.retainAll(Arrays.asList(Protocols.SUPPORTED_PROTOCOLS));

                                        // Select a protocol
                                        ByteUtil chosenProtocol;
                                        // No overlap with the supported list gets an
                                        // UnavailableService error reply and a close.
                                        if (supportedProtocolsList.isEmpty()) {
                                            logger.error("TIP request with no supported protocols received.");
                                            sendErrorResponse(TIPErrorCondition.UnavailableService);
                                            connection.close();
                                            break;
                                        } else if (supportedProtocolsList.contains(Protocols.PREFERRED_TIP_PROTOCOL)) {
                                            chosenProtocol = Protocols.PREFERRED_TIP_PROTOCOL;
                                        } else if (supportedProtocolsList.contains(Protocols.FALLBACK_TIP_PROTOCOL)) {
                                            chosenProtocol = Protocols.FALLBACK_TIP_PROTOCOL;
                                        } else {
                                            // Logical check. Should not happen
                                            throw new IllegalStateException("Error choosing protocol");
                                        }

                                        // The terminal is recorded as a persistent,
                                        // terminal-initiated TCP connection at the socket address
                                        // from the connection's MessageFormat. Serial number and
                                        // ID come from POITerminal, and subdevices are filtered by
                                        // convertSubDevices.
                                        final MessageFormat messageFormat = connection.getMessageFormat();
                                        final TerminalInformation terminalInformation = new TerminalInformation.Builder()
                                                .serialNumber(identificationRequest.POITerminal.POISerialNumber)
                                                .terminalId(identificationRequest.POITerminal.POIID)
                                                .protocolName(chosenProtocol.getName())
                                                .protocolVersion(chosenProtocol.getVersion())
                                                .subDevices(convertSubDevices(identificationRequest.POITerminal.SubDevice))
                                                .terminalConnection(new TcpTerminalConnection.Builder()
                                                        .socketAddress(messageFormat.getSocketAddress())
                                                        .connectionInitiationType(ConnectionInitiationType.TerminalInitiated)
                                                        .connectionManagementType(ConnectionManagementType.ConnectionPersistent)
                                                        .build())
                                                .build();

                                        if (terminalInformation == null) {
                                            logger.error("Failed to identify terminal. TerminalInformation is null");
                                            connection.close();
                                            break;
                                        }

                                        // Hands the listener an IdentificationResult whose
                                        // callback posts TERMINAL_ACCEPT or TERMINAL_REJECT back
                                        // onto this queue. No reply is sent until that decision is
                                        // handled.
                                        notifyIdentification(listener, terminalInformation);
                                    } else if (terminalDescriptor.getIdentification() == EventType.RECEIVE_NEXO) {
                                        // A nexo message must parse into a valid request carrying
                                        // an EventNotification; anything else closes the
                                        // connection without a reply.
                                        final GpaMessageEnvelope envelope = gpaConverter.convertJsonToEnvelope(messageText);
                                        if (envelope == null || !envelope.isValid()) {
                                            logger.error("Invalid GPA message received. Message: {}", messageText);
                                            connection.close();
                                            break;
                                        }

                                        if (!envelope.isRequest() || (envelope.getRequest().EventNotification == null)) {
                                            logger.error("Unexpected GPA message received. Message: {}", messageText);
                                            connection.close();
                                            break;
                                        }

                                        // Same late check as on the TIP path: a connection that
                                        // closed while the message waited in the queue gets no
                                        // notification.
                                        if (!connection.isConnected()) {
                                            logger.warn("Connection already closed. Discarding received GPA request.");
                                            break;
                                        }

                                        GpaSaleToPOIRequest eventNotification = envelope.getRequest();
                                        final MessageFormat messageFormat = connection.getMessageFormat();
                                        // Only the serial number, taken from MessageHeader.POIID,
                                        // and the fixed GPA protocol name and version are set;
                                        // there is no terminal ID or subdevice list.
                                        final TerminalInformation terminalInformation = new TerminalInformation.Builder()
                                                .serialNumber(eventNotification.MessageHeader.POIID)
                                                .protocolName(Protocols.GPA_PROTOCOL.getName())
                                                .protocolVersion(Protocols.GPA_PROTOCOL.getVersion())
                                                .terminalConnection(new TcpTerminalConnection.Builder()
                                                        .socketAddress(messageFormat.getSocketAddress())
                                                        .connectionInitiationType(ConnectionInitiationType.TerminalInitiated)
                                                        .connectionManagementType(ConnectionManagementType.ConnectionPersistent)
                                                        .build())
                                                .build();

                                        if (terminalInformation == null) {
                                            logger.error("Failed to identify terminal. TerminalInformation is null");
                                            connection.close();
                                            break;
                                        }

                                        notifyIdentification(listener, terminalInformation);
                                    }

                                    break;
                                case TERMINAL_ACCEPT:
                                    {
                                        TerminalInformation terminalInformation = null;

                                        terminalInformation = terminalDescriptor.getTerminalInformation();
                                        // GPA terminals are told apart by protocol name alone. Any
                                        // other name came from the TIP path and gets a Success
                                        // reply echoing the chosen protocol name and version.
                                        if (!terminalInformation.getProtocolName().equals(Protocols.GPA_PROTOCOL.getName())) {
                                            // Send a TIP response
                                            final POIIdentificationResponse response = new POIIdentificationResponse();
                                            response.Response = new TIPResponse();
                                            response.Response.Result = TIPResult.Success;
                                            response.ChosenProtocol = new TIPProtocol();
                                            response.ChosenProtocol.Name = terminalInformation.getProtocolName();
                                            response.ChosenProtocol.Version = terminalInformation.getProtocolVersion();
                                            final String responseJson = tipConverter.convertResponseToJson(response);
                                            sendResponse(responseJson);
                                        } else {
                                            logger.info("GPA terminal accepted. Not sending any response.");
                                        }

                                        if (terminalInformation == null) {
                                            logger.error("Failed to notify terminal accepted. TerminalInformation is null.");
                                        } else {
                                            // The connection is left open and passed to the
                                            // listener. The TERMINATE posted next ends this loop,
                                            // so this handler reacts to nothing more on that
                                            // connection.
                                            listener.onTerminalAccepted(terminalInformation, connection);
                                        }

                                        postTerminate();
                                    }
                                    break;
                                case TERMINAL_REJECT:
                                    {
                                        TerminalInformation terminalInformation = null;

                                        terminalInformation = terminalDescriptor.getTerminalInformation();
                                        // As on accept, only non-GPA terminals get a reply, here a
                                        // TIP Refusal error.
                                        if (!terminalInformation.getProtocolName().equals(Protocols.GPA_PROTOCOL.getName())) {
                                            // Send a TIP error response
                                            sendErrorResponse(TIPErrorCondition.Refusal);
                                        } else {
                                            logger.info("GPA terminal rejected. Not sending any response.");
                                        }

                                        if (terminalDescriptor.getTerminalInformation() == null) {
                                            logger.error("Failed to notify terminal rejected. TerminalInformation is null.");
                                        } else {
                                            listener.onTerminalRejected(terminalDescriptor.getTerminalInformation());
                                        }

                                        // Closes without posting TERMINATE; the loop keeps waiting
                                        // until a later event posts one, such as
                                        // CONNECTION_CLOSED.
                                        connection.close();
                                    }
                                    break;
                                // Closes, queues TERMINATE behind any pending events, then stops
                                // the connection.
                                case SEND_FAILED:
                                    logger.info("Send failed during terminal identification process");
                                    connection.close();
                                    postTerminate();
                                    connection.stop();
                                    break;
                                // A close from either side ends identification. A decision made
                                // after this is queued behind TERMINATE and never handled, so the
                                // listener hears neither accepted nor rejected.
                                case CONNECTION_CLOSED:
                                    logger.info("Connection closed during terminal identification process");
                                    postTerminate();
                                    break;
                                case TERMINATE:
                                    running = false;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the loop with only a warning. Any other exception is
                    // logged and rethrown out of run, ending the thread with the remaining events
                    // unhandled.
                    logger.warn("Event loop interrupted:", e);
                } catch (Exception e) {
                    logger.error("Exception in event loop:", e);
                    throw e;
                }
                logger.info("Exit TerminalIdentificationHandler");
            }
        };

        // Each start() call creates a new thread running this loop over the shared queue.
        final Thread thread = new Thread(eventLoop);
        thread.start();
    }

    // ------------------------------------------------------------------------

    @Override
    public void onConnectFailed() {
        // Only logged; no event is queued, so the loop keeps waiting on the queue.
        logger.error("TerminalIdentificationHandler onConnectFailed!");
    }

    @Override
    public void onMessageReceived(TerminalMessage terminalMessage) {
        // The payload bytes become text through HexFormatter.bytesToString; sendResponse uses
        // stringToBytes for the outgoing direction.
        final String messageToPost = HexFormatter.bytesToString(terminalMessage.getData());
        TerminalDescriptor messageEvent = null;
        EventType eventType = null;

        final TerminalMessageType messageType = terminalMessage.getType();
        // Only the two identification message types become events. Any other type is logged and
        // dropped, because postEvent ignores the null it is given.
        if (messageType == TerminalMessageType.IDENTIFICATION_TIP) {
            eventType = EventType.RECEIVE_TIP;
        } else if (messageType == TerminalMessageType.IDENTIFICATION_NEXO) {
            eventType = EventType.RECEIVE_NEXO;
        }

        if (eventType != null) {
            messageEvent = new TerminalDescriptor(eventType, messageToPost, null);
        } else {
            logger.error("Unhandled TransportDataType: '{}'. Discarding message: '{}'", terminalMessage.getType(), messageToPost);
        }

        postEvent(messageEvent);
    }

    @Override
    public void onConnectionClosed() {
        // Queued rather than handled here, so it is processed after any messages already waiting.
        postEvent(new TerminalDescriptor(EventType.CONNECTION_CLOSED, null, null));
    }

    @Override
    public void onSendFailed(String s) {
        // The failure text is not kept; every send failure is handled the same way by the loop.
        postEvent(new TerminalDescriptor(EventType.SEND_FAILED, null, null));
    }

    // ------------------------------------------------------------------------

    private void postEvent(TerminalDescriptor descriptor) {
        // Null is ignored; onMessageReceived relies on this for unhandled message types.
        if (descriptor == null) {
            return;
        }

        // The queue is created with no capacity argument, so put waits only once Integer.MAX_VALUE
        // events are queued. If the calling thread is interrupted while waiting, the event is
        // logged and lost.
        try {
            // If queue is full wait for space.
            eventQueue.put(descriptor);
        } catch (InterruptedException e) {
            logger.error("Failed to put event in queue:", e);
        }
    }

    /**
     * Returns null instead of throwing for anything the ByteUtil builder rejects. This includes a
     * null tipProtocol, whose field access throws inside the try. Callers skip null results.
     */
    private static ByteUtil createProtocol(TIPProtocol tipProtocol) {
        try {
            return new ByteUtil.Builder().name(tipProtocol.Name).version(tipProtocol.Version).build();
        } catch (Exception e) {
            logger.warn("Discarding invalid protocol: '{} {}'", tipProtocol != null ? tipProtocol.Name : null, tipProtocol != null ? tipProtocol.Version : null);
            return null;
        }
    }

    /**
     * Never returns null. A missing or empty array gives an empty list, and entries failing
     * isValidSubDevice are skipped with a warning. For example, [Hardware with ID "A", Logical
     * with ID "", null] gives one Hardware subdevice with ID "A".
     */
    private List<TerminalSubDevice> convertSubDevices(TIPSubDevice[] tipSubDevices) {
        if ((tipSubDevices == null) || (tipSubDevices.length == 0)) {
            // Avoid returning null
            return Collections.emptyList();
        }

        final List<TerminalSubDevice> terminalSubDevices = new ArrayList<>(tipSubDevices.length);
        for (TIPSubDevice tipSubDevice : tipSubDevices) {
            if (isValidSubDevice(tipSubDevice)) {
                terminalSubDevices.add(convertSubDevice(tipSubDevice));
            } else {
                logger.warn("Invalid subDevice received in TIP request");
            }
        }

        return terminalSubDevices;
    }

    /**
     * A subdevice counts only with a non-null Type and a non-null, non-empty ID.
     */
    private static boolean isValidSubDevice(TIPSubDevice tipSubDevice) {
        if ((tipSubDevice == null) || (tipSubDevice.Type == null) || (tipSubDevice.ID == null)) {
            return false;
        }
        if (tipSubDevice.ID.isEmpty()) {
            return false;
        }

        return true;
    }

    private TerminalSubDevice convertSubDevice(TIPSubDevice tipSubDevice) {
        return new TerminalSubDevice(convertSubDeviceType(tipSubDevice.Type), tipSubDevice.ID);
    }

    /**
     * Hardware and Logical map across by name; null and any other value become Unknown.
     */
    private static TerminalSubDeviceType convertSubDeviceType(TIPSubDeviceType tipSubDeviceType) {
        if (tipSubDeviceType == null) {
            return TerminalSubDeviceType.Unknown;
        }

        switch (tipSubDeviceType) {
            case Hardware:
                return TerminalSubDeviceType.Hardware;
            case Logical:
                return TerminalSubDeviceType.Logical;
            default:
                break;
        }

        return TerminalSubDeviceType.Unknown;
    }

    /**
     * Called on the loop thread; the listener gets the result before any decision can be queued
     * for it.
     */
    private void notifyIdentification(TerminalIdentificationListener listener, final TerminalInformation terminalInformation) {
        final IdentificationResult identificationResult = createIdentificationResult(terminalInformation);
        listener.onTerminalIdentificationReceived(identificationResult);
    }

    private IdentificationResult createIdentificationResult(TerminalInformation terminalInformation) {
        // The decision listener holds this handler, so its accept or reject posts back onto this
        // handler's queue, from whichever thread calls it.
        final TerminalDecisionListener terminalDecisionListener = new TerminalDecisionListener(terminalInformation, this);
        IdentificationResult identificationResult = new IdentificationResult(terminalInformation, terminalDecisionListener);
        return identificationResult;
    }

    /**
     * Used for the MessageFormat, UnavailableService and Refusal cases; the reply is turned to
     * JSON by the TIP converter and sent at once.
     */
    private void sendErrorResponse(TIPErrorCondition tipErrorCondition) {
        final POIIdentificationResponse response = createErrorResponse(tipErrorCondition);
        final String responseJson = tipConverter.convertResponseToJson(response);
        sendResponse(responseJson);
    }

    private static POIIdentificationResponse createErrorResponse(TIPErrorCondition tipErrorCondition) {
        final POIIdentificationResponse response = new POIIdentificationResponse();
        response.Response = new TIPResponse();
        // Result Failure with the given condition; no ChosenProtocol is set, unlike the Success
        // reply built on accept.
        response.Response.Result = TIPResult.Failure;
        response.Response.ErrorCondition = tipErrorCondition;
        return response;
    }

    /**
     * TERMINATE goes to the back of the queue, so events already queued are handled before the
     * loop stops.
     */
    private void postTerminate() {
        final TerminalDescriptor event = createTerminateEvent();
        postEvent(event);
    }

    private static TerminalDescriptor createTerminateEvent() {
        final TerminalDescriptor descriptor = new TerminalDescriptor(EventType.TERMINATE, null, null);
        return descriptor;
    }

    /**
     * Every reply is sent with type IDENTIFICATION_TIP, including the Success reply on accept. The
     * JSON text becomes bytes through HexFormatter.stringToBytes.
     */
    private void sendResponse(final String responseJson) {
        logger.debug("Sending TIP response: {}", responseJson);
        final byte[] responseData = HexFormatter.stringToBytes(responseJson);
        final TerminalMessage terminalMessage = new TerminalMessage(TerminalMessageType.IDENTIFICATION_TIP, responseData);
        connection.send(terminalMessage);
    }
}
