/*
 * Pins four refusals of createTerminal, each as an exception type and message: before initialise,
 * an unknown protocol name and version, a terminal-initiated connection, and no free
 * TerminalCounter slot. The counting test then frees the slots it took. It shows that the same Vim
 * accepts a terminal, that the terminal becomes ready, and that it hands out a VimApi.
 */
package com.solralio.vim.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solralio.vim.TestVim;
import com.solralio.vim.api.Terminal;
import com.solralio.vim.api.Vim;
import com.solralio.vim.api.VimFactory;
import com.solralio.vim.api.listeners.VimApiListener;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionInitiationType;
import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionManagementType;
import com.solralio.vim.api.terminal_information.terminal_connection.TcpTerminalConnection;
import com.solralio.vim.internal.integration.TerminalCounter;
import com.solralio.vim.internal.integration.VimContext;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

/**
 * VimImpl.createTerminal's refusals, called as an application calls it on a Vim from
 * VimFactory.createVim (the shared TestVim library; a second, uninitialised one for the first rule).
 */
public class VimImplCreateTerminalTest {

    /**
     * Every terminal gets a persistent TCP connection to port 20007 on the loopback address; only
     * serial, protocol and initiation type vary, so each refusal differs from an accepted terminal
     * in one field.
     */
    private static TerminalInformation terminal(String serial, String protocolName, String protocolVersion,
                                                ConnectionInitiationType initiation) {
        return new TerminalInformation.Builder()
                .serialNumber(serial)
                .protocolName(protocolName)
                .protocolVersion(protocolVersion)
                .terminalConnection(new TcpTerminalConnection.Builder()
                        .socketAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), 20007))
                        .connectionInitiationType(initiation)
                        .connectionManagementType(ConnectionManagementType.ConnectionPersistent)
                        .build())
                .build();
    }

    private static TerminalInformation epasTerminal(String serial) {
        // EPAS 2.0 with ECR-initiated connection is the combination the last test creates
        // successfully.
        return terminal(serial, "EPAS", "2.0", ConnectionInitiationType.EcrInitiated);
    }

    @Test
    public void refusedBeforeInitialise() throws Exception {
        // Called only so VimContext has a configuration; the second Vim built from it never has
        // initialise called.
        TestVim.vim();
        Vim notInitialised = VimFactory.createVim(VimContext.getInstance().getConfig());
        try {
            notInitialised.createTerminal(epasTerminal(TestVim.nextSerial("NOT-INIT")));
            fail("created before initialise");
        } catch (IllegalStateException e) {
            assertEquals("VIM not initialised", e.getMessage());
        }
    }

    @Test
    public void refusedForUnknownProtocol() throws Exception {
        try {
            // The refusal message joins protocol name and version with a space, so GPA and 1.0
            // give "GPA 1.0".
            TestVim.vim().createTerminal(terminal(TestVim.nextSerial("GPA"), "GPA", "1.0",
                    ConnectionInitiationType.EcrInitiated));
            fail("created with an unknown protocol");
        } catch (IllegalArgumentException e) {
            assertEquals("Unknown protocol: GPA 1.0", e.getMessage());
        }
    }

    @Test
    public void refusedForTerminalInitiatedConnection() throws Exception {
        try {
            TestVim.vim().createTerminal(terminal(TestVim.nextSerial("TERMINAL-INITIATED"), "EPAS", "2.0",
                    ConnectionInitiationType.TerminalInitiated));
            fail("created a terminal-initiated connection");
        } catch (IllegalArgumentException e) {
            // Only the message prefix is pinned; whatever follows it may change.
            assertTrue(e.getMessage(), e.getMessage().startsWith("ConnectionInitiationType not allowed"));
        }
    }

    @Test
    public void refusedPastMaxNumberOfConnectedTerminalsAndAllowedAgainBelowIt() throws Exception {
        Vim vim = TestVim.vim();
        // The other slots are taken here rather than by TestVim.MAX_TERMINALS terminals.
        int taken = 0;
        // tryAcquire is called until it returns false, so every free slot is held and the next
        // createTerminal finds none; taken counts the slots for release.
        while (TerminalCounter.tryAcquire()) {
            taken++;
        }
        try {
            vim.createTerminal(epasTerminal(TestVim.nextSerial("COUNTED")));
            fail("created past maxNumberOfConnectedTerminals");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("maxNumberOfConnectedTerminals"));
        } finally {
            // Releasing in finally gives back exactly the slots this test took, even when the
            // assertion above fails, so later tests in the JVM can still create terminals.
            for (int i = 0; i < taken; i++) {
                TerminalCounter.release();
            }
        }
        // If taken were 0, the refusal above came from slots held elsewhere and would not prove
        // this path.
        assertTrue("no slot was free before the test", taken > 0);

        String serial = TestVim.nextSerial("COUNTED");
        // With the slots back, the same Vim and the same kind of terminal are accepted.
        vim.createTerminal(epasTerminal(serial));
        Terminal terminal = TestVim.awaitReady(serial);
        // A proxy listener that returns null from every method is enough for getVimApi to hand out
        // an API object here.
        VimApiListener apiListener = (VimApiListener) Proxy.newProxyInstance(VimApiListener.class.getClassLoader(),
                new Class<?>[]{VimApiListener.class}, (proxy, method, args) -> null);
        assertNotNull(terminal.getVimApi(apiListener));
    }
}
