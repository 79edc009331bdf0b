/*
 * Drives the shared library's listening port from the terminal side. It uses a StandInTerminal for
 * full sessions and a raw socket for single identification requests. offer installs a
 * TerminalConnectListener that records the connect event and then accepts or rejects, and
 * removeListener clears it after every test. An accepted terminal is then reached through
 * TestVim.awaitReady by its serial, and a Recorder collects its job results. Refusals are checked
 * on the Result and ErrorCondition of the POIIdentificationResponse.
 */
package com.solralio.vim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solralio.vim.api.Vim;
import com.solralio.vim.api.VimApi;
import com.solralio.vim.api.VimFactory;
import com.solralio.vim.api.configuration.VimConfig;
import com.solralio.vim.api.configuration.VimConnectMode;
import com.solralio.vim.api.events.ConnectionChangedEvent;
import com.solralio.vim.api.events.ConnectionChangedEventType;
import com.solralio.vim.api.events.TerminalConnectEvent;
import com.solralio.vim.api.events.TerminalReadyEvent;
import com.solralio.vim.api.events.VimErrorEvent;
import com.solralio.vim.api.listeners.VimListener;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import stubs.StandInTerminal;

/**
 * Terminal-initiated connections (TIP) to the terminalListeningPort of the shared {@link TestVim}.
 */
public class TerminalInitiatedTest {

    /**
     * JUnit 4 makes a new instance for each test method, so every test starts with an incomplete
     * future. complete keeps only the first event, and later connects in the same test leave it
     * unchanged.
     */
    private final CompletableFuture<TerminalConnectEvent> connectEvent = new CompletableFuture<>();

    /**
     * This runs even when a test fails, so the next test's behaviour never depends on a listener
     * left behind.
     */
    @After
    public void removeListener() throws Exception {
        TestVim.vim().removeTerminalConnectListener();
    }

    /** Offers new terminals to the TerminalConnectListener, which accepts or rejects them. */
    private void offer(boolean accept) throws Exception {
        // The lambda runs on a library thread. The future is completed before the decision, so the
        // test sees the event even if acceptTerminal or rejectTerminal throws.
        TestVim.vim().setTerminalConnectListener(event -> {
            connectEvent.complete(event);
            if (accept) {
                event.acceptTerminal();
            } else {
                event.rejectTerminal();
            }
        });
    }

    private static StandInTerminal connect(String serial, String protocol, String... supported) throws Exception {
        // The POIID "T-" + serial matches what request() sends, so tests can assert the terminal
        // id as "T-" + serial.
        return StandInTerminal.connect("127.0.0.1", TestVim.port(), serial, "T-" + serial, JobsTest.LIMIT, protocol, supported);
    }

    /** Sends one TIP request ([00 00 00 01] + JSON) on a raw socket; returns the response body, read until the library closes the socket. */
    private static JsonObject identify(String request) throws Exception {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), TestVim.port())) {
            // The timeout bounds each read, so readAllBytes throws SocketTimeoutException instead
            // of hanging when the library never closes the socket.
            socket.setSoTimeout((int) TimeUnit.SECONDS.toMillis(TestVim.TIMEOUT));
            byte[] json = request.getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            // For example, a 100-byte JSON body gives a 104-byte buffer, with the int 1 as four
            // big-endian bytes followed by the body.
            out.write(ByteBuffer.allocate(4 + json.length).putInt(1).put(json).array());
            out.flush();
            // readAllBytes returns only at end of stream, so the reply is complete only once the
            // library closes its side.
            byte[] reply = socket.getInputStream().readAllBytes();
            // getInt reads the first four bytes big-endian. A reply shorter than four bytes throws
            // BufferUnderflowException instead of failing this assertion.
            assertEquals(1, ByteBuffer.wrap(reply).getInt());
            return JsonParser.parseString(new String(reply, 4, reply.length - 4, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("POIIdentificationResponse");
        }
    }

    private static String request(String serial, String protocolName, String version) {
        // The JSON is built by plain concatenation with no escaping, so serials and protocol
        // values must not contain quotes or backslashes. request("", ...) gives
        // "POISerialNumber":"", which the malformed-request test relies on.
        return "{\"POIIdentificationRequest\":{\"POITerminal\":{\"POISerialNumber\":\"" + serial + "\",\"POIID\":\"T-" + serial
                + "\"},\"Protocol\":{\"Name\":\"" + protocolName + "\",\"Version\":\"" + version + "\"}}}";
    }

    private static void assertRefused(String errorCondition, JsonObject response) {
        // The whole response is the assertion message, so a failure shows the full body.
        assertEquals(response.toString(), "Failure", response.getAsJsonObject("Response").get("Result").getAsString());
        assertEquals(errorCondition, response.getAsJsonObject("Response").get("ErrorCondition").getAsString());
    }

    @Test
    public void acceptedTerminalLogsInAndPaysOverNexo() throws Exception {
        offer(true);
        String serial = TestVim.nextSerial("TIP");
        try (StandInTerminal standIn = connect(serial, "EPAS", "NEXO")) {
            TerminalConnectEvent event = connectEvent.get(TestVim.TIMEOUT, TimeUnit.SECONDS);
            assertEquals(serial, event.getTerminalInformation().getSerialNumber());
            assertEquals(StandInTerminal.NEXO, event.getTerminalInformation().getProtocolName());
            Recorder rec = new Recorder();
            // The ready Terminal is looked up by serial, so readiness fired before this call is
            // still found.
            VimApi api = TestVim.awaitReady(serial).getVimApi(rec);
            assertEquals("T-" + serial, JobsTest.login(api, rec).getTerminalId());
            JobsTest.assertAmount(JobsTest.AMOUNT, JobsTest.pay(api, rec, JobsTest.AMOUNT).getAuthorizedAmount());
            assertEquals("Success", standIn.getTipResult());
        }
    }

    @Test
    public void rejectedTerminalGetsRefusal() throws Exception {
        offer(false);
        String serial = TestVim.nextSerial("TIP");
        // connectEvent.get waits on its own, so this passes whether the listener runs before or
        // after the library closes the socket.
        assertRefused("Refusal", identify(request(serial, "EPAS", "2.0")));
        assertEquals(serial, connectEvent.get(TestVim.TIMEOUT, TimeUnit.SECONDS).getTerminalInformation().getSerialNumber());
    }

    @Test
    public void malformedRequestGetsMessageFormat() throws Exception {
        // No offer call is made here, so this refusal cannot come from a listener rejecting the
        // terminal.
        assertRefused("MessageFormat", identify(request("", "EPAS", "2.0")));
    }

    @Test
    public void noSharedProtocolGetsUnavailableService() throws Exception {
        // The request names only GPA 1.0, and again no listener is installed.
        assertRefused("UnavailableService", identify(request(TestVim.nextSerial("TIP"), "GPA", "1.0")));
    }

    @Test
    public void reconnectingTerminalIsReestablished() throws Exception {
        offer(true);
        String serial = TestVim.nextSerial("TIP");
        // One Recorder and one VimApi outlive both connections, so the Closed and Reestablished
        // events both reach this recorder.
        Recorder rec = new Recorder();
        VimApi api;
        try (StandInTerminal first = connect(serial, "EPAS")) {
            api = TestVim.awaitReady(serial).getVimApi(rec);
            JobsTest.login(api, rec);
        }
        assertEquals(ConnectionChangedEventType.Closed, rec.event(ConnectionChangedEvent.class).getType());
        try (StandInTerminal second = connect(serial, "EPAS")) {
            ConnectionChangedEvent event = rec.event(ConnectionChangedEvent.class);
            assertEquals(ConnectionChangedEventType.Reestablished, event.getType());
            assertEquals("T-" + serial, event.getTerminalId());
            // No new awaitReady call is made, because READY keeps the first Terminal for this
            // serial. Logging in on the old api shows that it now works over the new connection.
            JobsTest.login(api, rec);
        }
    }

    @Test
    public void takenListeningPortGivesVimError() throws Exception {
        // VimContext keeps the shared config, so a second Vim listens on the port the shared one holds.
        int port = TestVim.port();
        Vim second = VimFactory.createVim(new VimConfig.Builder()
                .logLocation(Files.createTempDirectory("vim-test-log").toString())
                .connectMode(VimConnectMode.MixedConnectMode).build());
        CompletableFuture<VimErrorEvent> error = new CompletableFuture<>();
        second.addVimListener(new VimListener() {
            @Override
            public void onTerminalReady(TerminalReadyEvent readyEvent) {
            }

            @Override
            public void onVimError(VimErrorEvent vimErrorEvent) {
                error.complete(vimErrorEvent);
            }
        });
        // The listener is added before initialise, so an error raised during start-up is not
        // missed.
        second.initialise();
        String message = error.get(TestVim.TIMEOUT, TimeUnit.SECONDS).getMessage();
        assertTrue(message, message.endsWith(": " + port));
    }
}
