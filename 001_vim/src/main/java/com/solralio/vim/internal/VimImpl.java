/*
 * Manages payment terminals for the Vim API. Callers register VimListeners and then call
 * initialise. Terminals arrive in one of two ways: through createTerminal for ECR-initiated TCP
 * connections, or as inbound sockets accepted by a ConnectionServer and identified by a
 * TerminalIdentificationHandler. Each admitted terminal gets a transport, a protocol handler
 * chosen by exact protocol name and version, and a Terminal, which are stored together as a
 * TerminalSession in a map keyed by serial number. A ConnectionCounter caps how many terminals are
 * admitted. Ready, connect and connection-changed notifications each run on a newly started
 * thread, and unInitialise stops everything and clears the map and counter.
 */
package com.solralio.vim.internal;

import com.solralio.vim.api.Terminal;
import com.solralio.vim.api.Vim;
import com.solralio.vim.api.configuration.VimConfig;
import com.solralio.vim.api.configuration.VimConnectMode;
import com.solralio.vim.api.events.ConnectionChangedEvent;
import com.solralio.vim.api.events.ConnectionChangedEventType;
import com.solralio.vim.api.events.TerminalConnectEvent;
import com.solralio.vim.api.events.TerminalReadyEvent;
import com.solralio.vim.api.events.VimErrorEvent;
import com.solralio.vim.api.listeners.TerminalConnectListener;
import com.solralio.vim.api.listeners.VimApiListener;
import com.solralio.vim.api.listeners.VimListener;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionInitiationType;
import com.solralio.vim.api.terminal_information.terminal_connection.TcpTerminalConnection;
import com.solralio.vim.api.terminal_information.terminal_connection.TerminalConnection;
import com.solralio.vim.internal.connection_server.ConnectionServer;
import com.solralio.vim.internal.connection_server.ConnectionServerListener;
import com.solralio.vim.internal.definitions.ConfigDefaults;
import com.solralio.vim.internal.definitions.ProtocolDescriptor;
import com.solralio.vim.internal.definitions.Protocols;
import com.solralio.vim.internal.protocol.Protocol;
import com.solralio.vim.internal.protocol.epas.EpasProtocolHandler;
import com.solralio.vim.internal.protocol.gpa.GpaProtocolHandler;
import com.solralio.vim.internal.protocol.nexo.NexoProtocolHandler;
import com.solralio.vim.internal.session.ConnectionCounter;
import com.solralio.vim.internal.session.TerminalSession;
import com.solralio.vim.internal.system_information_collector.SystemInformation;
import com.solralio.vim.internal.system_information_collector.SystemInformationCollector;
import com.solralio.vim.internal.terminal_identification.IdentificationResult;
import com.solralio.vim.internal.terminal_identification.TerminalDecisionCallback;
import com.solralio.vim.internal.terminal_identification.TerminalIdentificationHandler;
import com.solralio.vim.internal.terminal_identification.TerminalIdentificationListener;
import com.solralio.vim.internal.transport.TransportHandler;
import com.solralio.vim.internal.transport.tcp.SocketTransportBase;
import com.solralio.vim.internal.transport.socket.SocketTransport;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts both as the public Vim implementation and as the callback target for ConnectionServer (new
 * sockets, port failures) and for TerminalIdentificationHandler. Its state is therefore changed
 * both by API calls and by those components.
 */
public class VimImpl implements Vim, ConnectionServerListener, TerminalIdentificationListener {

    private static final Logger logger = LoggerFactory.getLogger(VimImpl.class);

    /**
     * Two-state lifecycle. initialise moves to INITIALISED only after the server and handlers have
     * started. unInitialise always returns to UNINITIALISED, even when the object was never
     * initialised.
     */
    enum LifecycleState {
        UNINITIALISED,
        INITIALISED
    }

    /**
     * VIM state
     */
    private LifecycleState state = LifecycleState.UNINITIALISED;

    /**
     * vimListeners contains VIM listeners
     */
    private final ArrayList<VimListener> vimListeners = new ArrayList<>();

    /**
     * terminalConnectListener is used to accept or reject terminal connections.
     */
    private TerminalConnectListener terminalConnectListener;

    /**
     * connectionServer is used to listen for incoming terminal connections.
     */
    private ConnectionServer connectionServer;

    /**
     * terminalMap contains the active terminals. Map key is TerminalInformation.serialNo
     */
    private final Map<String, TerminalSession> terminalMap = new HashMap<>();
    /**
     * Caps admitted terminals at maxNumberOfConnectedTerminals. createTerminal and inbound
     * identification take slots, onTerminalRejected gives one back, and unInitialise resets it.
     */
    private final ConnectionCounter terminalCounter;
    /**
     * Collected once at construction and passed to every protocol handler this object creates.
     */
    private final SystemInformation systemInformation;
    /**
     * Read on demand for the connect mode, listening port, connection-broken detection and debug
     * mode.
     */
    private final VimConfig vimConfig;

    /********************************************************************/
    /****************** PUBLIC METHODS **************/

    public VimImpl(VimConfig vimConfig) {
        // The terminal cap is read from the config once, here, and sizes the counter for the life
        // of this object.
        this.terminalCounter = new ConnectionCounter(vimConfig.getMaxNumberOfConnectedTerminals());
        this.systemInformation = SystemInformationCollector.getSystemInformation();

        this.vimConfig = vimConfig;

        // Each configured default (ECR language, currency, transaction id) is handed to
        // ConfigDefaults.apply at construction, before any protocol handler exists.
        ConfigDefaults.apply(this.vimConfig.getDefaultEcrLanguage());
        ConfigDefaults.apply(this.vimConfig.getDefaultCurrency());
        ConfigDefaults.apply(this.vimConfig.getDefaultTransactionId());
    }

    @Override
    public void setTerminalConnectListener(TerminalConnectListener terminalConnectListener) {
        // Only one connect listener is held, and setting another replaces it. While this is null,
        // inbound terminals that get a counter slot are accepted automatically in
        // onTerminalIdentificationReceived.
        this.terminalConnectListener = terminalConnectListener;
    }

    @Override
    public void removeTerminalConnectListener() {
        this.terminalConnectListener = null;
    }

    @Override
    public void addVimListener(VimListener vimListener) {
        // A null listener is ignored and an equal listener is not added twice, so a listener
        // registered twice is still notified once per event.
        if (vimListener != null) {
            if (!this.vimListeners.contains(vimListener)) {
                this.vimListeners.add(vimListener);
            }
        }
    }

    @Override
    public void removeVimListener(VimListener vimListener) {
        // The guard applies only while INITIALISED and throws only when the list is already empty.
        // While UNINITIALISED, removal is unconditional, and removing a listener that was never
        // registered does nothing.
        if (this.state == LifecycleState.INITIALISED) {
            if (this.vimListeners.size() <= 0) {
                String err = "Failed to remove VimListener: At least one VimListener must be registered";
                logger.warn(err);
                throw new IllegalStateException(err);
            }
        }
        this.vimListeners.remove(vimListener);
    }

    /**
     * Initialises assets used for VIM.
     */
    @Override
    public void initialise() {
        logger.info("initialise");

        // Sanity checks
        if (this.vimListeners.isEmpty()) {
            String err = "Initialisation failed: No vimListener registered";
            logger.error(err);
            throw new IllegalStateException(err);
        }
        if (this.state == LifecycleState.INITIALISED) {
            String err = "Initialisation failed: Already initialised";
            logger.error(err);
            throw new IllegalStateException(err);
        }

        // initialise
        startConnectionServerIfEnabled();
        initialiseProtocolHandlers();

        // State changes last, so if starting the server or a handler throws, the object stays
        // UNINITIALISED and createTerminal keeps refusing.
        this.state = LifecycleState.INITIALISED;
    }

    private void startConnectionServerIfEnabled() {
        // Any mode other than EcrConnectMode, such as TerminalConnectMode, starts a server on
        // terminalListeningPort that reports back to this object.
        if (this.vimConfig.getConnectMode() == VimConnectMode.EcrConnectMode) {
            logger.info("EcrConnectMode: Not starting connection server");
            return;
        }

        int listeningPort = this.vimConfig.getTerminalListeningPort();
        this.connectionServer = new ConnectionServer(listeningPort, this);
        this.connectionServer.start();
    }

    private void initialiseProtocolHandlers() {
        // Walks a list built from the map's sessions, starting the protocol handler of each stored
        // terminal.
        for (Protocol protocolHandler : getTerminalProtocolHandlersFromMap()) {
            protocolHandler.start();
        }
    }

    /**
     * Stops all usage of resources for VIM
     */
    @Override
    public void unInitialise() {
        logger.info("unInitialise");

        // un-initialise
        stopConnectionServerIfEnabled();
        // Handlers must be stopped before the map is cleared, because
        // getTerminalProtocolHandlersFromMap finds them through the map. Clearing first would
        // leave them running with no reference.
        unInitialiseProtocolHandlers();

        // clean up
        this.state = LifecycleState.UNINITIALISED;
        // Dropping every session and resetting the counter frees all slots, so a later initialise
        // starts with no terminals.
        this.terminalMap.clear();
        this.terminalCounter.reset();
    }

    private void stopConnectionServerIfEnabled() {
        if (this.connectionServer != null) {
            this.connectionServer.stop();
        }
    }

    private void unInitialiseProtocolHandlers() {
        for (Protocol protocolHandler : getTerminalProtocolHandlersFromMap()) {
            protocolHandler.stop();
        }
    }

    /**
     * Create a terminal for the given TerminalInformation
     *
     * Method starts a new thread which handles this terminal
     *
     * @param terminalInformation the TerminalInformation
     */
    @Override
    public void createTerminal(TerminalInformation terminalInformation) {
        logger.info("createTerminal: {}", terminalInformation);

        // All validation and the slot reservation run on the caller's thread, so bad input fails
        // here with IllegalStateException or IllegalArgumentException. The slot is reserved last,
        // so a failed check does not consume one.
        checkState();
        checkTerminalInformation(terminalInformation);
        updateTerminalCount();

        // Transport, protocol handler and Terminal are built off the caller's thread. The caller
        // learns of the new terminal only through onTerminalReady.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                TransportHandler tipTransportHandler = createTransportHandler(terminalInformation);
                Protocol protocolHandler = createProtocolHandler(tipTransportHandler, terminalInformation);
                Terminal terminal = createNewTerminal(terminalInformation, protocolHandler);

                // The terminal enters terminalMap only here, after its protocol handler has
                // already been started.
                storeTerminalAndNotifyReadyEvent(terminal, protocolHandler);
            }
        });
        thread.start();
    }

    private void checkState() {
        if (this.state == LifecycleState.UNINITIALISED) {
            String err = "VIM not initialised";
            logger.error(err);
            throw new IllegalStateException(err);
        }

        // Direct creation is allowed in every mode except TerminalConnectMode, where terminals
        // arrive only through the connection server.
        if (this.vimConfig.getConnectMode() == VimConnectMode.TerminalConnectMode) {
            String err = "Cannot create terminal in TerminalConnectMode";
            logger.error(err);
            throw new IllegalStateException(err);
        }
    }

    /**
     * Checks run in this order: null, duplicate, protocol, connection. For example, a duplicate
     * serial number with an unknown protocol reports the duplicate.
     */
    private void checkTerminalInformation (TerminalInformation terminalInformation) {
        if (terminalInformation == null) {
            String err = "TerminalInformation cannot be null";
            logger.error(err);
            throw new IllegalArgumentException(err);
        }

        // Duplicates are detected by serial number alone, which is the terminalMap key. A
        // different terminal id under a stored serial number is still a duplicate.
        if (isTerminalAlreadyInMap(terminalInformation)) {
            String err = "Terminal already exist: " + terminalInformation.getSerialNumber();
            logger.error(err);
            throw new IllegalArgumentException(err);
        }

        checkProtocolSupport(terminalInformation);

        TerminalConnection terminalConnection = terminalInformation.getTerminalConnection();
        checkTerminalConnection(terminalConnection);
    }

    private void checkProtocolSupport(TerminalInformation terminalInformation) {
        // Builds a descriptor from name and version and relies on ProtocolDescriptor equality to
        // find it in Protocols.SUPPORTED. A known name with an unlisted version is therefore
        // rejected.
        ProtocolDescriptor terminalProtocol = new ProtocolDescriptor.Builder()
                .setName(terminalInformation.getProtocolName())
                .setVersion(terminalInformation.getProtocolVersion())
                .build();

        if (!Arrays.asList(Protocols.SUPPORTED).contains(terminalProtocol)) {
            logger.error("Cannot create TransportHandler for unknown protocol: '{} {}'",
                    terminalInformation.getProtocolName(), terminalInformation.getProtocolVersion());

            throw new IllegalArgumentException("Unknown protocol: "
                    + terminalInformation.getProtocolName() + " "
                    + terminalInformation.getProtocolVersion());
        }
    }

    private void checkTerminalConnection(TerminalConnection terminalConnection) {
        // Check TerminalConnection
        if (terminalConnection instanceof TcpTerminalConnection) {
            TcpTerminalConnection tcpTerminalConnection = (TcpTerminalConnection) terminalConnection;
            checkTCPTerminalConnection(tcpTerminalConnection);
        }
        else {
            String err = "Unhandled TerminalConnection type: " + terminalConnection.getClass();
            logger.error(err);
            throw new IllegalArgumentException(err);
        }
    }

    private void checkTCPTerminalConnection(TcpTerminalConnection tcpTerminalConnection) {
        // verify VIM support for the configured ConnectionInitiationType
        if (tcpTerminalConnection.getConnectionInitiationType() != ConnectionInitiationType.EcrInitiated) {
            String err = "ConnectionInitiationType not allowed: " + tcpTerminalConnection.getConnectionInitiationType();
            logger.error(err);
            throw new IllegalArgumentException(err);
        }
    }

    private void updateTerminalCount() {
        // Reserves one slot. When the counter refuses, the call fails before any thread is
        // started.
        boolean allowed = this.terminalCounter.tryIncrement();
        if (!allowed) {
            String err = "Terminal count already at max level. Check 'maxNumberOfConnectedTerminals' setting in VimConfig.";
            logger.error(err);
            throw new IllegalArgumentException(err);
        }
    }

    private TransportHandler createTransportHandler(TerminalInformation terminalInformation) {
        // all supported protocols use the same transport
        return createEpasTransportHandler(terminalInformation);
    }

    private TransportHandler createEpasTransportHandler(TerminalInformation terminalInformation) {
        // This cast relies on checkTerminalConnection having already rejected every non-TCP
        // connection before the thread started.
        TcpTerminalConnection tcpTerminalConnection = (TcpTerminalConnection) terminalInformation.getTerminalConnection();
        InetSocketAddress socketAddress = tcpTerminalConnection.getSocketAddress();
        // The outbound transport is built from the configured socket address plus the
        // connection-broken detection setting.
        return new SocketTransportBase(socketAddress, this.vimConfig.getConnectionBrokenDetection());
    }

    private Protocol createProtocolHandler(TransportHandler transportHandler, TerminalInformation terminalInformation) {
        // Dispatches on exact name and version. When nothing matches, the method logs and returns
        // null, and that null is passed to createNewTerminal and stored.
        Protocol protocolHandler = null;

        if (isEpasProtocol(terminalInformation)) {
            protocolHandler = createEpasProtocolHandler(transportHandler, terminalInformation);
        }
        else if(isNexoProtocol(terminalInformation)) {
            protocolHandler = createNexoProtocolHandler(transportHandler, terminalInformation);
        }
        else if(isGpaProtocol(terminalInformation)) {
            protocolHandler = createGpaProtocolHandler(transportHandler, terminalInformation);
        }
        else {
            logger.error("Cannot create ProtocolHandler for unknown protocol: {} {}", terminalInformation.getProtocolName(),
                    terminalInformation.getProtocolVersion());
        }
        return protocolHandler;
    }

    private Protocol createEpasProtocolHandler(TransportHandler transportHandler, TerminalInformation terminalInformation) {
        EpasProtocolHandler eptProtocolHandler = new EpasProtocolHandler(
                this.vimConfig,
                this.systemInformation, transportHandler, terminalInformation);

        // Each handler is started right after construction, before a Terminal wraps it and before
        // it is stored in the map.
        eptProtocolHandler.start();
        return eptProtocolHandler;
    }

    private Protocol createNexoProtocolHandler(TransportHandler transportHandler, TerminalInformation terminalInformation) {
        NexoProtocolHandler nexoProtocolHandler = new NexoProtocolHandler(
                this.vimConfig,
                this.systemInformation, transportHandler, terminalInformation);

        nexoProtocolHandler.start();
        return nexoProtocolHandler;
    }

    private Protocol createGpaProtocolHandler(TransportHandler transportHandler, TerminalInformation terminalInformation) {
        GpaProtocolHandler gpaHandler = new GpaProtocolHandler(
            this.vimConfig,
            this.systemInformation, transportHandler, terminalInformation);

        gpaHandler.start();
        return gpaHandler;
    }

    private Terminal createNewTerminal(TerminalInformation terminalInformation, Protocol protocolHandler) {
        // The Terminal pairs the information with its handler, and the same handler is also kept
        // separately in the TerminalSession.
        return new Terminal(terminalInformation, protocolHandler);
    }

    /*************************/
    /***** ConnectionServer handlers **/

    @Override
    public void onUnableToListenOnPort(int port) {
        // Port failures reach every VimListener synchronously on the calling thread, unlike ready
        // events, which use a new thread. The event carries no cause.
        final VimErrorEvent event = new VimErrorEvent("Unable to start listening for connections on terminalListeningPort: " + port, null);
        for (VimListener listener: this.vimListeners) {
            listener.onVimError(event);
        }
    }

    @Override
    public void onConnect(Socket socket) {
        logger.info("New connect...");
        // Each inbound socket is wrapped with the configured connection-broken detection and given
        // to a new identification handler that reports back to this object.
        SocketTransport socketTransport = new SocketTransport(socket, this.vimConfig.getConnectionBrokenDetection());
        createTerminalIdentificationHandler(socketTransport);
    }

    private void createTerminalIdentificationHandler(SocketTransport socket) {
        TerminalIdentificationHandler terminalIdentificationHandler = new TerminalIdentificationHandler(
                socket,
                this,
                this.vimConfig.getDebugMode());

        terminalIdentificationHandler.start();
    }

    /*******************************/
    /***** Terminal handlers **/

    @Override
    public void onTerminalIdentificationReceived(IdentificationResult identificationResult) {
        TerminalInformation terminalInformation = identificationResult.getTerminalInformation();

        // check if terminal is already configured and accepted
        if (isTerminalAlreadyAccepted(terminalInformation)) {
            logger.info("Terminal reconnect: {}", terminalInformation.getSerialNumber());
            acceptTerminal(identificationResult.getListener(), identificationResult.getTerminalInformation());
            return;
        }

        // check number of active connections
        boolean allowed = this.terminalCounter.increment();
        if (allowed) {
            // With a connect listener, the decision is left to it: the event carries the same
            // decision callback, so the listener calls accept or reject itself. Without one, every
            // terminal that got a slot is accepted.
            if (hasTerminalConnectListener()) {
                notifyTerminalConnectEvent(identificationResult);
            }
            else {
                acceptTerminal(identificationResult.getListener(), identificationResult.getTerminalInformation());
            }
        }
        else {
            logger.warn("Terminal count already at max level.");
            rejectTerminal(identificationResult.getListener(), identificationResult.getTerminalInformation());
        }
    }

    private boolean isTerminalAlreadyAccepted(TerminalInformation terminalInformation) {
        return isTerminalAlreadyInMap(terminalInformation);
    }

    private void acceptTerminal(TerminalDecisionCallback listener, TerminalInformation terminalInformation) {
        logger.info("VIM terminal accept: {}", terminalInformation.getSerialNumber());
        // The callback comes from the identification result, so the accept or reject goes back to
        // the handler that identified this terminal.
        listener.accept();
    }

    private void rejectTerminal(TerminalDecisionCallback listener, TerminalInformation terminalInformation) {
        logger.info("VIM terminal reject: {}", terminalInformation.getSerialNumber());
        listener.reject();
    }

    private boolean hasTerminalConnectListener() {
        return this.terminalConnectListener != null;
    }

    private void notifyTerminalConnectEvent(IdentificationResult identificationResult) {
        final TerminalConnectEvent terminalConnectEvent = new TerminalConnectEvent(
                identificationResult.getListener(),
                identificationResult.getTerminalInformation());

        logTerminalConnectEvent(terminalConnectEvent);
        // The listener reference is read now and captured by the thread, so removing the listener
        // afterwards does not cancel a notification already started.
        notifyTerminalConnectOnNewThread(this.terminalConnectListener, terminalConnectEvent);
    }

    private void logTerminalConnectEvent(TerminalConnectEvent event) {
        logger.info("Terminal connected: {}", event);
    }

    private void notifyTerminalConnectOnNewThread(TerminalConnectListener terminalConnectListener, final TerminalConnectEvent event) {
        // Null is possible if the listener was removed after hasTerminalConnectListener was
        // checked. The event is then only logged.
        if (terminalConnectListener == null) {
            logger.debug("No connect listener");
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                terminalConnectListener.onTerminalConnect(event);
            }
        });
        thread.start();
    }

    @Override
    public void onTerminalAccepted(TerminalInformation terminalInformation, TransportHandler tipTransportHandler) {
        // When the serial number is stored and the id, protocol and connection kinds match, the
        // existing handler gets the new transport and a Reestablished event is sent. On a
        // mismatch, the old session is removed and the terminal is rebuilt as new, still using the
        // slot it already holds.
        if (isTerminalAlreadyInMap(terminalInformation)) {
            // terminal already exist. Check if this a reconnect
            if (isTerminalInformationMatch(terminalInformation)) {
                logger.debug("Terminal: {} TransportHandler handover", terminalInformation.getSerialNumber());
                handoverTerminalTransportHandler(terminalInformation, tipTransportHandler);
                notifyTerminalReconnectionEvent(terminalInformation);
                return;
            }
            else {
                logger.warn("Terminal: {} Information changed. TerminalId: '{}' Protocol: '{} {}'",
                        terminalInformation.getSerialNumber(),
                        terminalInformation.getTerminalId(),
                        terminalInformation.getProtocolName(),
                        terminalInformation.getProtocolVersion());
                // Removing the entry lets handleNewTerminal store a fresh session under the same
                // serial number.
                removeTerminalProtocolFromMap(terminalInformation);
                // continue below and handle it as a new terminal
            }
        }

        handleNewTerminal(terminalInformation, tipTransportHandler);
    }

    @Override
    public void onTerminalRejected(TerminalInformation terminalInformation) {
        // Gives back one counter slot when a terminal is rejected.
        this.terminalCounter.decrement();
    }

    private boolean isTerminalInformationMatch(TerminalInformation newTerminalInformation) {
        TerminalInformation oldTerminalInformation = getTerminalProtocolFromMap(newTerminalInformation).getTerminal().getTerminalInformation();
        // All four parts must match. Example: same serial number, id and protocol, but initiation
        // type changed from ECR- to terminal-initiated, returns false and the terminal is rebuilt
        // as new.
        return oldTerminalInformation.getTerminalId().equals(newTerminalInformation.getTerminalId())
                && oldTerminalInformation.getProtocolName().equals(newTerminalInformation.getProtocolName())
                && oldTerminalInformation.getProtocolVersion().equals(newTerminalInformation.getProtocolVersion())
                && isTerminalConnectionMatch(oldTerminalInformation.getTerminalConnection(), newTerminalInformation.getTerminalConnection());
    }

    private boolean isTerminalConnectionMatch(TerminalConnection oldTerminalConnection, TerminalConnection newTerminalConnection) {
        boolean match = true;

        // Uses an exact class comparison, so a subclass and its parent never match. For TCP only
        // the initiation and management types are compared, so a terminal returning from a
        // different socket address still counts as a match.
        if (oldTerminalConnection.getClass() != newTerminalConnection.getClass()) {
            match = false;
        } else {
            if (oldTerminalConnection instanceof TcpTerminalConnection && newTerminalConnection instanceof TcpTerminalConnection) {
                TcpTerminalConnection oldTerminalConnectionTcp = (TcpTerminalConnection) oldTerminalConnection;
                TcpTerminalConnection newTerminalConnectionTcp = (TcpTerminalConnection) newTerminalConnection;

                match = oldTerminalConnectionTcp.getConnectionInitiationType() == newTerminalConnectionTcp.getConnectionInitiationType()
                        && oldTerminalConnectionTcp.getConnectionManagementType() == newTerminalConnectionTcp.getConnectionManagementType()
                ;
            }
        }

        return match;
    }

    private void handoverTerminalTransportHandler(TerminalInformation terminalInformation, TransportHandler transportHandler) {
        // A reconnect keeps the stored protocol handler and Terminal and swaps only the transport,
        // so the application keeps using the same Terminal object.
        TerminalSession TerminalSession = getTerminalProtocolFromMap(terminalInformation);
        Protocol protocolHandler = TerminalSession.getProtocol();
        protocolHandler.setConnection(transportHandler);
    }

    private void notifyTerminalReconnectionEvent(TerminalInformation terminalInformation) {
        Terminal terminal = getTerminalFromMap(terminalInformation);
        final ConnectionChangedEvent event = buildConnectionReestablishedEvent(terminalInformation);

        logConnectionChangedEvent(event);
        // The Reestablished event goes to the Terminal's own API listener on a new thread, not to
        // the VimListeners. Without an API listener it is logged and dropped.
        notifyConnectionChangedOnNewThread(terminal.getApiListener(), event);
    }

    private ConnectionChangedEvent buildConnectionReestablishedEvent(TerminalInformation terminalInformation) {
        ConnectionChangedEvent event = new ConnectionChangedEvent.Builder()
                .terminalId(terminalInformation.getTerminalId())
                .terminalInformation(terminalInformation)
                .timestamp(new Date())
                .type(ConnectionChangedEventType.Reestablished)
                .build();

        return event;
    }

    private void logConnectionChangedEvent(ConnectionChangedEvent event) {
        // Connection changes are logged at warn level, unlike ready and connect events.
        logger.warn("Terminal connection change: {}", event);
    }

    private void notifyConnectionChangedOnNewThread(final VimApiListener listener, final ConnectionChangedEvent event) {
        if (listener == null) {
            logger.error("Unable to notify ECR about connection change: {}. No apiListener available"
                    ,event.getType());
            return;
        }
        // A new thread per event keeps the identification callback from waiting on the
        // application's handler.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onConnectionChangedEvent(event);
            }
        });
        thread.start();
    }

    private void handleNewTerminal(TerminalInformation terminalInformation, TransportHandler transportHandler) {
        // The inbound transport is adopted into a new SocketTransportBase, so inbound and outbound
        // terminals both run on the same transport type that createTransportHandler builds.
        TransportHandler convertedTransportHandler = convertTransportHandler(transportHandler);
        Protocol protocolHandler = createProtocolHandler(convertedTransportHandler, terminalInformation);
        Terminal terminal = createNewTerminal(terminalInformation, protocolHandler);
        storeTerminalAndNotifyReadyEvent(terminal, protocolHandler);
    }

    private TransportHandler convertTransportHandler(TransportHandler transportHandler) {
        SocketTransportBase socketTransportHandler = new SocketTransportBase(this.vimConfig.getConnectionBrokenDetection());
        socketTransportHandler.adopt(transportHandler);
        return socketTransportHandler;
    }

    private void storeTerminalAndNotifyReadyEvent(Terminal terminal, Protocol protocol) {
        // The terminal is stored before the ready event thread starts, so a listener reacting to
        // the event already finds the serial number in the map. For example, a createTerminal for
        // that serial number is rejected as a duplicate.
        storeTerminalInMap(terminal, protocol);
        notifyTerminalReadyEvent(terminal);
    }

    private void notifyTerminalReadyEvent(Terminal terminal) {
        final TerminalReadyEvent event = new TerminalReadyEvent(terminal);
        logTerminalReadyEvent(event);
        notifyTerminalReadyOnNewThread(this.vimListeners, event);
    }

    private void logTerminalReadyEvent(TerminalReadyEvent event) {
        logger.info("Terminal ready: {}, {}", event.getTerminal().getTerminalInformation().getSerialNumber(), event);
    }

    private void notifyTerminalReadyOnNewThread(final ArrayList<VimListener> vimListeners, final TerminalReadyEvent event) {
        // One thread delivers the event to every VimListener in registration order, so a listener
        // that blocks delays those after it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (VimListener listener: vimListeners) {
                    listener.onTerminalReady(event);
                }
            }
        });
        thread.start();
    }

    /************************************************************************/
    /****************** TERMINAL MAP **************/

    private boolean isEpasProtocol(TerminalInformation terminalInformation) {
        // Uses exact, case-sensitive string comparison on both name and version. The Nexo and Gpa
        // checks below follow the same pattern.
        return terminalInformation.getProtocolName().equals(Protocols.Epas.getName())
                && terminalInformation.getProtocolVersion().equals(Protocols.Epas.getVersion()) ;
    }

    private boolean isNexoProtocol(TerminalInformation terminalInformation) {
        return terminalInformation.getProtocolName().equals(Protocols.Nexo.getName())
                && terminalInformation.getProtocolVersion().equals(Protocols.Nexo.getVersion()) ;
    }

    private boolean isGpaProtocol(TerminalInformation terminalInformation) {
        return terminalInformation.getProtocolName().equals(Protocols.Gpa.getName())
            && terminalInformation.getProtocolVersion().equals(Protocols.Gpa.getVersion()) ;
    }

    private boolean isTerminalAlreadyInMap(TerminalInformation terminalInformation) {
        // Membership is decided by serial number alone, which is the key every map helper uses.
        return this.terminalMap.containsKey(terminalInformation.getSerialNumber());
    }

    private Terminal getTerminalFromMap(TerminalInformation terminalInformation) {
        TerminalSession terminalSession = getTerminalProtocolFromMap(terminalInformation);
        return terminalSession.getTerminal();
    }

    private TerminalSession getTerminalProtocolFromMap(TerminalInformation terminalInformation) {
        // Returns null when the serial number is not stored. Callers reach this only after
        // isTerminalAlreadyInMap has returned true.
        return this.terminalMap.get(terminalInformation.getSerialNumber());
    }

    private List<Protocol> getTerminalProtocolHandlersFromMap() {
        // A new list is built so that callers iterating over the handlers do not walk the map's
        // live values.
        List<Protocol> protocolHandlers = new ArrayList<>();
        for (TerminalSession terminalSession : this.terminalMap.values()) {
            protocolHandlers.add(terminalSession.getProtocol());
        }
        return protocolHandlers;
    }

    private void storeTerminalInMap(Terminal terminal, Protocol protocol) {
        TerminalSession terminalProtocol = new TerminalSession(terminal, protocol);
        // put replaces any session already stored under the same serial number.
        this.terminalMap.put(terminal.getTerminalInformation().getSerialNumber(), terminalProtocol);
    }

    private void removeTerminalProtocolFromMap(TerminalInformation terminalInformation) {
        // Removes only the map entry; the counter is not changed here.
        this.terminalMap.remove(terminalInformation.getSerialNumber());
    }
}
