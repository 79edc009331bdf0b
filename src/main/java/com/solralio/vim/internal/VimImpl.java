/*
 * Coordinates terminals that the host creates through createTerminal or that connect inbound to a
 * listening server, keeping each one in a map keyed by serial number together with its protocol
 * handler. initialise needs at least one registered VimListener; it starts the connection server
 * unless the configured mode is EcrConnectMode, and unInitialise stops the server and handlers,
 * clears the map and resets the terminal counter. Inbound sockets go to a
 * TerminalIdentificationHandler, which calls back first with an identification result and then
 * with the finished identification. A known terminal whose details still match gets the new
 * connection handed to its existing protocol handler; any other terminal gets a new EPAS-wrapped
 * transport and a fresh protocol handler. Ready, reconnection and connect events are delivered to
 * listeners on newly started threads.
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
import com.solralio.vim.internal.connection.ConnectionListener;
import com.solralio.vim.internal.connection.ConnectionServer;
import com.solralio.vim.internal.convert.TerminalProtocolEntry;
import com.solralio.vim.internal.integration.IntegrationProtocol;
import com.solralio.vim.internal.integration.IntegrationProtocols;
import com.solralio.vim.internal.integration.TerminalCounter;
import com.solralio.vim.internal.integration.VimContext;
import com.solralio.vim.internal.protocol.ProtocolHandler;
import com.solralio.vim.internal.protocol.epas.EpasProtocolHandler;
import com.solralio.vim.internal.protocol.nexo.NexoProtocolHandler;
import com.solralio.vim.internal.system_information_collector.SystemInformationCollector;
import com.solralio.vim.internal.terminal_identification.IdentificationCallback;
import com.solralio.vim.internal.terminal_identification.IdentificationListener;
import com.solralio.vim.internal.terminal_identification.IdentificationResult;
import com.solralio.vim.internal.terminal_identification.TerminalIdentificationHandler;
import com.solralio.vim.internal.transport.Connection;
import com.solralio.vim.internal.transport.epas.EpasTransportHandler;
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
 * One instance serves as the public Vim API, as the ConnectionServer callback and as the
 * identification callback, so the server and every identification handler report back into this
 * same object.
 */
public class VimImpl implements Vim, ConnectionListener, IdentificationListener {
    private static final Logger logger = LoggerFactory.getLogger(VimImpl.class);

    /**
     * Moves to INITIALISED only as the last step of a successful initialise and back on
     * unInitialise; createTerminal and removeVimListener consult it.
     */
    private LifecycleState state = LifecycleState.UNINITIALISED;
    /**
     * Optional single listener; while it is null, identified terminals are accepted at once
     * instead of being offered to the host.
     */
    private TerminalConnectListener terminalConnectListener;
    /**
     * addVimListener keeps nulls and duplicates out; the list itself is handed to each
     * ready-notification thread, which iterates it directly.
     */
    private final ArrayList<VimListener> vimListeners = new ArrayList<>();
    /**
     * Stays null in EcrConnectMode because the server is created only when listening is enabled;
     * stopConnectionServerIfEnabled checks for that.
     */
    private ConnectionServer connectionServer;
    /**
     * Keyed by serial number, so two TerminalInformation objects with the same serial number count
     * as one terminal: createTerminal rejects the second, and identification either hands over to
     * the existing entry or replaces it.
     */
    private final Map<String, TerminalProtocolEntry> terminalMap = new HashMap<>();

    enum LifecycleState {
        UNINITIALISED,
        INITIALISED
    }

    /**
     * Configuring the shared VimContext here makes the config reachable through
     * VimContext.getInstance() in initialise, checkState and the other lookups.
     */
    public VimImpl(VimConfig config) {
        setVimGlobal(config);
    }

    private void setVimGlobal(VimConfig config) {
        VimContext.configure(config, SystemInformationCollector.getSystemInformation());
    }

    @Override
    public void setTerminalConnectListener(TerminalConnectListener listener) {
        this.terminalConnectListener = listener;
    }

    @Override
    public void removeTerminalConnectListener() {
        this.terminalConnectListener = null;
    }

    @Override
    public void addVimListener(VimListener listener) {
        // Null listeners and listeners already present are ignored without error, so adding the
        // same listener twice still yields one notification per event.
        if (listener != null) {
            if (!vimListeners.contains(listener)) {

                vimListeners.add(listener);
            }
        }
    }

    @Override
    public void removeVimListener(VimListener listener) {
        // The guard runs before the removal and only once initialised; it throws when the list is
        // already empty at that moment, and otherwise the listener is removed.
        if ((state == LifecycleState.INITIALISED) && (vimListeners.size() <= 0)) {
            throw new IllegalStateException("At least one VimListener must be registered");
        }
        vimListeners.remove(listener);
    }


    @Override
    public void initialise() {
        logger.info("initialise");
        // The listener check precedes the double-initialise check, so an initialised instance with
        // no listeners reports the missing listener first.
        if (vimListeners.isEmpty()) {
            throw new IllegalStateException("No vimListener registered");
        }
        if (state == LifecycleState.INITIALISED) {
            throw new IllegalStateException("Already initialised");
        }

        // State is set only after both steps, so if starting the server throws, the instance stays
        // UNINITIALISED and initialise may be called again.
        startConnectionServerIfEnabled();
        initialiseProtocolHandlers();
        state = LifecycleState.INITIALISED;
    }

    private void startConnectionServerIfEnabled() {
        // In EcrConnectMode no server is created; in any other mode a server listens on
        // terminalListeningPort and reports to onConnect or onUnableToListenOnPort.
        if (VimConnectMode.EcrConnectMode == VimContext.getInstance().getConfig().getConnectMode()) {
            logger.info("EcrConnectMode: Not starting connection server");
        }
        else{
            int terminalListeningPort = VimContext.getInstance().getConfig().getTerminalListeningPort();
            connectionServer = new ConnectionServer(terminalListeningPort, this);
            connectionServer.start();
        }
    }

    private void initialiseProtocolHandlers() {
        for (ProtocolHandler protocolHandler : getTerminalProtocolHandlersFromMap()) {
            protocolHandler.start();
        }
    }

    @Override
    public void unInitialise() {
        logger.info("unInitialise");
        // Stops accepting new sockets first, then stops the handlers of known terminals, then
        // forgets them and resets the counter so later createTerminal calls can acquire again.
        stopConnectionServerIfEnabled();
        unInitialiseProtocolHandlers();
        state = LifecycleState.UNINITIALISED;
        // Clearing must follow unInitialiseProtocolHandlers, because the stop loop reads its
        // handlers from this map; clearing first would leave them running.
        terminalMap.clear();
        TerminalCounter.reset();
    }

    private void stopConnectionServerIfEnabled() {
        if (connectionServer != null) {
            connectionServer.stop();
        }
    }

    private void unInitialiseProtocolHandlers() {
        for (ProtocolHandler protocolHandler : getTerminalProtocolHandlersFromMap()) {
            protocolHandler.stop();
        }
    }

    @Override
    public void createTerminal(final TerminalInformation terminalInformation) {
        logger.info("createTerminal: {}", terminalInformation);
        // Validation and counter acquisition run on the caller's thread, so bad input throws
        // synchronously; the transport and handler are built on a new thread, and the result
        // reaches the host only as a TerminalReadyEvent.
        checkState();
        checkTerminalInformation(terminalInformation);
        // The slot is taken only after every check has passed, so a rejected TerminalInformation
        // consumes no slot.
        updateTerminalCount();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Host-created terminals get an EPAS transport whatever their protocol name, so
                // EPAS and NEXO handlers alike receive an EpasTransportHandler.
                Connection transportHandler = createTransportHandler(terminalInformation);
                ProtocolHandler protocolHandler = createProtocolHandler(transportHandler,terminalInformation);
                Terminal terminal = createNewTerminal(terminalInformation,protocolHandler);
                storeTerminalAndNotifyReadyEvent(terminal, protocolHandler);
            }
        }).start();
    }

    private void checkState() {
        // Terminals may be created only after initialise and never in TerminalConnectMode, where
        // they arrive through the connection server instead.
        if (state != LifecycleState.INITIALISED) {
            String errorMsg = "VIM not initialised";
            logger.error(errorMsg);
            throw new IllegalStateException(errorMsg);
        }
        if (VimContext.getInstance().getConfig().getConnectMode() == VimConnectMode.TerminalConnectMode) {
            String errorMsg = "Cannot create terminal in TerminalConnectMode";
            logger.error(errorMsg);
            throw new IllegalStateException(errorMsg);
        }
    }

    private void checkTerminalInformation(TerminalInformation terminalInformation) {
        // Checks run in this order: null, duplicate serial number, supported protocol, connection
        // type; the null check comes first because every later check dereferences the argument.
        if (terminalInformation == null) {
            String errorMsg = "TerminalInformation cannot be null";
            logger.error(errorMsg);
            throw new IllegalArgumentException(errorMsg);
        }
        if (isTerminalAlreadyInMap(terminalInformation)) {
            String errorMsg = "Terminal already exist: " + terminalInformation.getSerialNumber();
            logger.error(errorMsg);
            throw new IllegalArgumentException(errorMsg);
        }
        checkProtocolSupport(terminalInformation);
        checkTerminalConnection(terminalInformation.getTerminalConnection());
    }

    private void checkProtocolSupport(TerminalInformation terminalInformation) {
        // Membership in IntegrationProtocols.ALL is decided by equality of the built object, so
        // both name and version must match one entry; a known name with an unlisted version is
        // rejected.
        IntegrationProtocol integrationProtocol = new IntegrationProtocol.Builder()
                .setProtocolName(terminalInformation.getProtocolName())
                .setProtocolVersion(terminalInformation.getProtocolVersion())
                .build();
        if (!Arrays.asList(IntegrationProtocols.ALL).contains(integrationProtocol)) {
            logger.error("Cannot create TransportHandler for unknown protocol: '{} {}'",
                    terminalInformation.getProtocolName(), terminalInformation.getProtocolVersion());
            throw new IllegalArgumentException("Unknown protocol: "
                    + terminalInformation.getProtocolName()
                    + " "
                    + terminalInformation.getProtocolVersion());
        }
    }

    private void checkTerminalConnection(TerminalConnection terminalConnection) {
        // Only TcpTerminalConnection passes; a null connection reaches the else branch, where
        // getClass() throws a NullPointerException.
        if (terminalConnection instanceof TcpTerminalConnection) {
            checkTCPTerminalConnection((TcpTerminalConnection) terminalConnection);
        } else {
            String errorMsg = "Unhandled TerminalConnection type: " + terminalConnection.getClass();
            logger.error(errorMsg);
            throw new IllegalArgumentException(errorMsg);
        }
    }

    private void checkTCPTerminalConnection(TcpTerminalConnection tcpTerminalConnection) {
        // VIM supports only EcrInitiated connection initiation type
        if (tcpTerminalConnection.getConnectionInitiationType() != ConnectionInitiationType.EcrInitiated) {
            String errorMsg = "ConnectionInitiationType not allowed: " + tcpTerminalConnection.getConnectionInitiationType();
            logger.error(errorMsg);
            throw new IllegalArgumentException(errorMsg);
        }
    }

    private void updateTerminalCount() {
        // When no slot can be acquired the call throws before any thread or handler is created.
        if (!TerminalCounter.tryAcquire()) {
            String errorMsg = "Terminal count already at max level. Check 'maxNumberOfConnectedTerminals' setting in VimConfig.";
            logger.error(errorMsg);
            throw new IllegalArgumentException(errorMsg);
        }
    }

    private Connection createTransportHandler(TerminalInformation terminalInformation) {
        return createEpasTransportHandler(terminalInformation);
    }

    private Connection createEpasTransportHandler(TerminalInformation terminalInformation) {
        // The cast holds because checkTerminalConnection has already rejected every connection
        // that is not a TcpTerminalConnection.
        TcpTerminalConnection terminalConnection = (TcpTerminalConnection) terminalInformation.getTerminalConnection();
        InetSocketAddress socketAddress = terminalConnection.getSocketAddress();
        // Built from the socket address, unlike convertTransportHandler, which builds one without
        // an address and delegates to a connection that is already open.
        return new EpasTransportHandler(socketAddress);
    }

    private ProtocolHandler createProtocolHandler(Connection transportHandler,
                                                  TerminalInformation terminalInformation) {
        // Picks the handler by exact name and version, EPAS first and then NEXO; for example, a
        // TerminalInformation whose name and version equal those of IntegrationProtocols.NEXO
        // fails the first test and gets a NexoProtocolHandler.
        if (terminalInformation.getProtocolName().equals(IntegrationProtocols.EPAS.getProtocolName()) &&
                terminalInformation.getProtocolVersion().equals(IntegrationProtocols.EPAS.getProtocolVersion())) {
            return createEpasProtocolHandler(transportHandler, terminalInformation);
        } else if (terminalInformation.getProtocolName().equals(IntegrationProtocols.NEXO.getProtocolName()) &&
                terminalInformation.getProtocolVersion().equals(IntegrationProtocols.NEXO.getProtocolVersion())) {
            return createNexoProtocolHandler(transportHandler, terminalInformation);

        } else {
            // createTerminal has already rejected such protocols in checkProtocolSupport, so this
            // branch is reached from the identification path, and null is returned to the caller.
            logger.error("Cannot create ProtocolHandler for unknown protocol: {} {}",
                    terminalInformation.getProtocolName(), terminalInformation.getProtocolVersion());
            return null;
        }
    }

    private ProtocolHandler createEpasProtocolHandler(Connection transportHandler, TerminalInformation terminalInformation) {
        EpasProtocolHandler epasProtocolHandler = new EpasProtocolHandler(transportHandler, terminalInformation);
        // Handlers are started as soon as they are built, before being stored or announced, so
        // they are running when listeners receive TerminalReadyEvent.
        epasProtocolHandler.start();
        return epasProtocolHandler;
    }

    private ProtocolHandler createNexoProtocolHandler(Connection transportHandler,
                                                      TerminalInformation terminalInformation) {
        NexoProtocolHandler nexoProtocolHandler = new NexoProtocolHandler(transportHandler,
                terminalInformation);
        nexoProtocolHandler.start();
        return nexoProtocolHandler;
    }

    private Terminal createNewTerminal(TerminalInformation terminalInformation,ProtocolHandler protocolHandler){
        return new Terminal(terminalInformation, protocolHandler);
    }

    @Override
    public void onUnableToListenOnPort(int portNumber) {
        // Delivered synchronously to every registered VimListener on whichever thread the server
        // calls from, with null as the second event argument.
        final VimErrorEvent vimErrorEvent = new VimErrorEvent("Unable to start listening for connections on terminalListeningPort: " + portNumber, null);
        for (VimListener vimListener : vimListeners) {
            vimListener.onVimError(vimErrorEvent);
        }
    }

    @Override
    public void onConnect(Socket socket) {
        logger.info("New connect...");
        // Each inbound socket gets its own identification handler; nothing is added to the map
        // until identification finishes.
        createTerminalIdentificationHandler(socket);
    }

    private void createTerminalIdentificationHandler(Socket socket) {
        SocketTransport socketTransport = new SocketTransport(socket);
        TerminalIdentificationHandler terminalIdentificationHandler = new TerminalIdentificationHandler(socketTransport,this);
        terminalIdentificationHandler.start();
    }

    @Override
    public void onTerminalIdentificationReceived(final IdentificationResult identificationResult) {
        // A new serial number is offered to the TerminalConnectListener when one is set; a serial
        // number already in the map, or any terminal while no listener is set, is accepted
        // immediately through the result's acceptor.
        if (!isTerminalAlreadyInMap(identificationResult.getTerminalInformation())
                && hasTerminalAcceptListener()) {
            notifyTerminalAcceptEvent(identificationResult);
        } else {
            acceptTerminal(identificationResult.getAcceptor(),identificationResult.getTerminalInformation());
        }
    }

    private void acceptTerminal(final IdentificationCallback terminalAcceptor, TerminalInformation terminalInformation) {
        logger.info("VIM terminal accept: {}",terminalInformation.getSerialNumber());
        terminalAcceptor.onAccepted();
    }

    private boolean hasTerminalAcceptListener() {
        return terminalConnectListener != null;
    }

    private void notifyTerminalAcceptEvent(IdentificationResult event) {
        // The acceptor travels inside the event, so the listener holds what it needs to accept the
        // terminal from its own thread.
        final TerminalConnectEvent terminalConnectEvent = new TerminalConnectEvent(event.getAcceptor(),event.getTerminalInformation());
        logTerminalConnectEvent(terminalConnectEvent);
        notifyTerminalConnectOnNewThread(terminalConnectListener,terminalConnectEvent);
    }

    private void logTerminalConnectEvent(final TerminalConnectEvent terminalConnectEvent) {
        logger.info("Terminal connected: {}", terminalConnectEvent);
    }

    private void notifyTerminalConnectOnNewThread(final TerminalConnectListener terminalConnectListener, final TerminalConnectEvent terminalConnectEvent) {
        // The listener arrives as a parameter, so the field is read once before the thread starts
        // and a later removeTerminalConnectListener does not affect a notification already under
        // way.
        if (terminalConnectListener == null){
            logger.debug("No connect listener");
        }
        else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    terminalConnectListener.onTerminalConnect(terminalConnectEvent);
                }
            }).start();
        }
    }

    @Override
    public void onTerminalIdentificationFinished(TerminalInformation terminalInformation,
                                                 Connection tipTransportHandler) {
        // Three outcomes: a known serial number with matching details keeps its Terminal, gets the
        // new connection and a Reestablished event; a known serial number with changed details
        // loses its entry and is built anew; an unknown serial number is built anew. For example,
        // same serial number and terminalId but a different protocol version leads to removal and
        // a new handler.
        if (isTerminalAlreadyInMap(terminalInformation)) {
            if (isTerminalInformationMatch(terminalInformation)) {
                logger.debug("Terminal: {} TransportHandler handover", terminalInformation.getSerialNumber());
                handoverTerminalTransportHandler(terminalInformation, tipTransportHandler);
                notifyTerminalReconnectionEvent(terminalInformation);
                return;
            } else {
                logger.warn("Terminal: {} Information changed. TerminalId: '{}' Protocol: '{} {}'",
                        terminalInformation.getSerialNumber(),
                        terminalInformation.getTerminalId(),
                        terminalInformation.getProtocolName(),
                        terminalInformation.getProtocolVersion());
                removeTerminalProtocolFromMap(terminalInformation);
            }
        }
        handleNewTerminal(terminalInformation, tipTransportHandler);
    }

    private boolean isTerminalInformationMatch(TerminalInformation newTerminalInformation) {
        TerminalProtocolEntry terminalProtocolEntry = getTerminalProtocolFromMap(newTerminalInformation);
        // The entry is present because the only caller checks isTerminalAlreadyInMap first.
        TerminalInformation oldTerminalInformation = terminalProtocolEntry.getTerminal().getTerminalInformation();

        // terminal serial number is checked by hash. so no need to check it again
        return oldTerminalInformation.getTerminalId().equals(newTerminalInformation.getTerminalId()) &&
                        oldTerminalInformation.getProtocolName().equals(newTerminalInformation.getProtocolName()) &&
                        oldTerminalInformation.getProtocolVersion().equals(newTerminalInformation.getProtocolVersion()) &&
                        isTerminalConnectionMatch(oldTerminalInformation.getTerminalConnection(),
                                newTerminalInformation.getTerminalConnection());
    }

    private boolean isTerminalConnectionMatch(TerminalConnection oldTerminalConnection,
                                              TerminalConnection newTerminalConnection) {
        // Different connection classes never match; for two TcpTerminalConnection objects only
        // initiation and management types are compared, so a changed socket address still counts
        // as a match, and other same-class types match by default.
        if (oldTerminalConnection.getClass() != newTerminalConnection.getClass()) {
            return false;
        }
        boolean isConnectionMatch = true;
        if (oldTerminalConnection instanceof TcpTerminalConnection && newTerminalConnection instanceof TcpTerminalConnection) {
            TcpTerminalConnection oldTcpTerminalConnection = (TcpTerminalConnection) oldTerminalConnection;
            TcpTerminalConnection newTcpTerminalConnection = (TcpTerminalConnection) newTerminalConnection;
            isConnectionMatch = (oldTcpTerminalConnection.getConnectionInitiationType() == newTcpTerminalConnection.getConnectionInitiationType()) &&
                    (oldTcpTerminalConnection.getConnectionManagementType() == newTcpTerminalConnection.getConnectionManagementType());
        }
        return isConnectionMatch;
    }

    private void handoverTerminalTransportHandler(TerminalInformation terminalInformation, Connection transportHandler) {
        TerminalProtocolEntry terminalProtocolEntry = getTerminalProtocolFromMap(terminalInformation);
        ProtocolHandler protocolHandler = terminalProtocolEntry.getProtocolHandler();
        // The existing protocol handler and Terminal live on, so the host's Terminal reference
        // keeps working across the reconnection.
        protocolHandler.setConnection(transportHandler);
    }

    private void notifyTerminalReconnectionEvent(TerminalInformation terminalInformation) {
        final Terminal terminal = getTerminalFromMap(terminalInformation);
        final ConnectionChangedEvent connectionChangedEvent = buildConnectionReestablishedEvent(terminalInformation);
        logConnectionChangedEvent(connectionChangedEvent);
        // Only this terminal's API listener hears of the reconnection, not the VimListeners; a
        // null listener is logged and skipped.
        notifyConnectionChangedOnNewThread(terminal.getApiListener(), connectionChangedEvent);
    }

    private ConnectionChangedEvent buildConnectionReestablishedEvent(TerminalInformation terminalInformation) {
        return new ConnectionChangedEvent.Builder()
                .terminalId(terminalInformation.getTerminalId())
                .terminalInformation(terminalInformation)
                .timestamp(new Date())
                .type(ConnectionChangedEventType.Reestablished)
                .build();
    }

    private void logConnectionChangedEvent(ConnectionChangedEvent connectionChangedEvent) {
        logger.warn("Terminal connection change: {}", connectionChangedEvent);
    }

    private void notifyConnectionChangedOnNewThread(final VimApiListener apiListener, final ConnectionChangedEvent connectionChangedEvent) {
        if (apiListener == null){
            logger.error("Unable to notify ECR about connection change: {}. No apiListener available", connectionChangedEvent.getType());
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                apiListener.onConnectionChangedEvent(connectionChangedEvent);
            }
        }).start();
    }

    private void handleNewTerminal(TerminalInformation terminalInformation, Connection tipTransportHandler) {
        // The identified connection becomes the delegate of a new EPAS transport, so protocol
        // handlers receive the same transport type as on the createTerminal path.
        Connection transportHandler = convertTransportHandler(tipTransportHandler);
        ProtocolHandler protocolHandler = createProtocolHandler(transportHandler, terminalInformation);
        Terminal terminal = createNewTerminal(terminalInformation, protocolHandler);
        storeTerminalAndNotifyReadyEvent(terminal, protocolHandler);
    }

    private Connection convertTransportHandler(Connection tipTransportHandler) {
        EpasTransportHandler epasTransportHandler = new EpasTransportHandler();
        epasTransportHandler.setDelegate(tipTransportHandler);
        return epasTransportHandler;
    }

    private void storeTerminalAndNotifyReadyEvent(Terminal terminal, ProtocolHandler protocolHandler) {
        // Storing before notifying means a listener reacting to the ready event already finds the
        // terminal through isTerminalAlreadyAccepted.
        storeTerminalInMap(terminal,protocolHandler);
        notifyTerminalReadyEvent(terminal);
    }

    private void notifyTerminalReadyEvent(Terminal terminal) {
        final TerminalReadyEvent terminalReadyEvent = new TerminalReadyEvent(terminal);
        logTerminalReadyEvent(terminalReadyEvent);
        notifyTerminalReadyOnNewThread(vimListeners, terminalReadyEvent);
    }

    private void logTerminalReadyEvent(TerminalReadyEvent terminalReadyEvent) {
        logger.info("Terminal ready: {}, {}", terminalReadyEvent.getTerminal().getTerminalInformation().getSerialNumber(),
                terminalReadyEvent);
    }

    private void notifyTerminalReadyOnNewThread(final ArrayList<VimListener> vimListeners, final TerminalReadyEvent terminalReadyEvent) {
        // A single thread calls the listeners in list order, so a slow callback delays the
        // listeners after it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (VimListener vimListener : vimListeners) {
                    vimListener.onTerminalReady(terminalReadyEvent);
                }
            }
        }).start();
    }

    @Override
    public boolean isTerminalAlreadyAccepted(TerminalInformation terminalInformation) {
        // Acceptance is judged by serial number alone, ignoring terminalId, protocol and
        // connection.
        return isTerminalAlreadyInMap(terminalInformation);
    }

    private boolean isTerminalAlreadyInMap(TerminalInformation terminalInformation) {
        return terminalMap.containsKey(terminalInformation.getSerialNumber());
    }

    private Terminal getTerminalFromMap(TerminalInformation terminalInformation) {
        TerminalProtocolEntry terminalProtocolEntry = getTerminalProtocolFromMap(terminalInformation);
        return terminalProtocolEntry.getTerminal();
    }

    private TerminalProtocolEntry getTerminalProtocolFromMap(TerminalInformation terminalInformation) {
        return terminalMap.get(terminalInformation.getSerialNumber());
    }

    private List<ProtocolHandler> getTerminalProtocolHandlersFromMap() {
        // Handlers are copied into a new list, so callers iterate a snapshot rather than the map's
        // live values.
        List<ProtocolHandler> protocolHandlerList = new ArrayList<>();
        for (TerminalProtocolEntry terminalProtocolEntry : terminalMap.values()) {
            protocolHandlerList.add(terminalProtocolEntry.getProtocolHandler());
        }
        return protocolHandlerList;
    }

    private void storeTerminalInMap(Terminal terminal, ProtocolHandler protocolHandler) {
        TerminalProtocolEntry terminalProtocolEntry = new TerminalProtocolEntry(terminal, protocolHandler);
        // put replaces any entry already stored under the same serial number.
        terminalMap.put(terminal.getTerminalInformation().getSerialNumber(), terminalProtocolEntry);
    }

    private void removeTerminalProtocolFromMap(TerminalInformation terminalInformation) {
        terminalMap.remove(terminalInformation.getSerialNumber());
    }

}
