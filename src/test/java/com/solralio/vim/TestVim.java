/*
 * Builds the single library of the JVM on first use and hands out its port, unique serial numbers
 * and ready terminals. vim() picks a free port, checks that VimContext took exactly this config,
 * registers a listener that completes a per-serial future on onTerminalReady, and initialises the
 * library. It then waits until the port accepts connections. awaitReady and the listener both go
 * through ready(serial), so a terminal that becomes ready before the test asks and a test that
 * asks first meet on the same future.
 */
package com.solralio.vim;

import com.solralio.vim.api.Terminal;
import com.solralio.vim.api.Vim;
import com.solralio.vim.api.VimFactory;
import com.solralio.vim.api.configuration.VimConfig;
import com.solralio.vim.api.configuration.VimConnectMode;
import com.solralio.vim.api.events.TerminalReadyEvent;
import com.solralio.vim.api.events.VimErrorEvent;
import com.solralio.vim.api.listeners.VimListener;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionInitiationType;
import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionManagementType;
import com.solralio.vim.api.terminal_information.terminal_connection.TcpTerminalConnection;
import com.solralio.vim.internal.integration.VimContext;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The one library of the test JVM. VimContext keeps the first VimConfig of the JVM and
 * TerminalCounter reads maxNumberOfConnectedTerminals once, so every test class that needs a
 * configured library uses {@link #vim()} instead of building its own VimConfig.
 */
public final class TestVim {

    /** Seconds a test waits for a callback. */
    public static final long TIMEOUT = 5;
    /** Enough for every terminal that the default surefire JVM creates. */
    public static final int MAX_TERMINALS = 100;

    /**
     * Futures are never removed. Completing a future that is already done has no effect, so a
     * serial that becomes ready again still yields its first Terminal.
     */
    private static final Map<String, CompletableFuture<Terminal>> READY = new ConcurrentHashMap<>();
    /**
     * The counter starts at 0, so the first nextSerial("TIP") returns "TIP-1".
     */
    private static final AtomicInteger SERIALS = new AtomicInteger();
    /**
     * The field is guarded by the class monitor through the synchronized vim(). It is assigned
     * only after initialise and awaitListening succeed, so a failure leaves it null and the next
     * call tries again.
     */
    private static Vim vim;

    private TestVim() {
    }

    /**
     * The shared library: MixedConnectMode, listening on a free port; created and initialised on
     * first use. onTerminalReady is routed by serial number, see {@link #awaitReady}.
     */
    public static synchronized Vim vim() throws Exception {
        if (vim == null) {
            int port;
            // Binding to port 0 gets a free port from the OS. Closing the probe frees that port
            // for the library to bind.
            try (ServerSocket probe = new ServerSocket(0)) {
                port = probe.getLocalPort();
            }
            VimConfig config = new VimConfig.Builder()
                    .logLocation(Files.createTempDirectory("vim-test-log").toString())
                    .connectMode(VimConnectMode.MixedConnectMode)
                    .terminalListeningPort(port)
                    .maxNumberOfConnectedTerminals(MAX_TERMINALS)
                    .build();
            Vim created = VimFactory.createVim(config);
            // This is an identity check. If another VimConfig got there first, the library would
            // use its port and terminal limit, and port() would no longer match this setup.
            if (VimContext.getInstance().getConfig() != config) {
                throw new IllegalStateException("VimContext was configured before TestVim: "
                        + VimContext.getInstance().getConfig());
            }
            created.addVimListener(new VimListener() {
                @Override
                public void onTerminalReady(TerminalReadyEvent readyEvent) {
                    Terminal terminal = readyEvent.getTerminal();
                    // This runs on a library thread and completes the future for this serial,
                    // whether or not a test is already waiting on it.
                    ready(terminal.getTerminalInformation().getSerialNumber()).complete(terminal);
                }

                @Override
                public void onVimError(VimErrorEvent vimErrorEvent) {
                    // Errors are only printed, so they fail no test unless a test listens for them
                    // itself.
                    System.err.println("onVimError: " + vimErrorEvent.getMessage());
                }
            });
            created.initialise();
            // initialise can return before the server is bound, so tests could otherwise connect
            // too early.
            awaitListening(port);
            vim = created;
        }
        return vim;
    }

    /** The terminalListeningPort of the shared library. */
    public static int port() throws Exception {
        vim();
        // The port is read from VimContext, which the identity check in vim() ties to the config
        // built there.
        return VimContext.getInstance().getConfig().getTerminalListeningPort();
    }

    /** A serial number no other terminal of the JVM has. */
    public static String nextSerial(String prefix) {
        // AtomicInteger keeps serials unique even when tests run on several threads.
        return prefix + "-" + SERIALS.incrementAndGet();
    }

    /** Creates an ECR-initiated terminal that connects to 127.0.0.1:terminalPort and waits until it is ready. */
    public static Terminal createTerminal(String serial, String protocolName, int terminalPort) throws Exception {
        vim().createTerminal(new TerminalInformation.Builder()
                .serialNumber(serial)
                .protocolName(protocolName)
                .protocolVersion("EPAS".equals(protocolName) ? "2.0" : "1.0")
                .terminalConnection(new TcpTerminalConnection.Builder()
                        .socketAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), terminalPort))
                        .connectionInitiationType(ConnectionInitiationType.EcrInitiated)
                        .connectionManagementType(ConnectionManagementType.ConnectionPersistent)
                        .build())
                .build());
        return awaitReady(serial);
    }

    /** Waits for onTerminalReady of the terminal with this serial number. */
    public static Terminal awaitReady(String serial) throws Exception {
        // get throws TimeoutException when onTerminalReady hasn't come within TIMEOUT seconds.
        return ready(serial).get(TIMEOUT, TimeUnit.SECONDS);
    }

    private static CompletableFuture<Terminal> ready(String serial) {
        // computeIfAbsent is atomic on ConcurrentHashMap, so the listener thread and the test
        // thread always get the same future.
        return READY.computeIfAbsent(serial, s -> new CompletableFuture<>());
    }

    /** The connection server binds on its own thread; a connection that closes at once is ignored by the library. */
    private static void awaitListening(int port) throws Exception {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(TIMEOUT);
        while (true) {
            // A successful connect proves the port is bound, and the probe closes at once.
            try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return;
            } catch (java.net.ConnectException e) {
                // Retries every 20 ms, so up to about 250 attempts in 5 s. After the deadline the
                // last ConnectException is rethrown.
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(20);
            }
        }
    }
}
