/*
 * Plays a terminal that opens the socket to the ECR and follows the whole hand-over.
 * TerminalIdentificationHandler reads a TIP POIIdentificationRequest from a SocketTransport,
 * reports it through the IdentificationListener and answers with a marked
 * POIIdentificationResponse. It then passes the connection to an EpasTransportHandler. The
 * listener accepts at once and reports the terminal as already accepted. After the finished latch
 * fires, the same terminal socket must carry length-prefixed EPAS frames in both directions.
 */
package com.solralio.vim.internal.transport.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.terminal_identification.IdentificationListener;
import com.solralio.vim.internal.terminal_identification.IdentificationResult;
import com.solralio.vim.internal.terminal_identification.TerminalIdentificationHandler;
import com.solralio.vim.internal.transport.ByteMessage;
import com.solralio.vim.internal.transport.Connection;
import com.solralio.vim.internal.transport.ConnectionListener;
import com.solralio.vim.internal.transport.epas.EpasTransportHandler;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The TIP exchange on a terminal-opened socket ([00 00 00 01][JSON] each way), then the socket
 * taken over by an EpasTransportHandler (setDelegate) speaking length-prefixed frames.
 */
public class TipIdentificationTest {

    private static final byte[] TIP_MARKER = {0, 0, 0, 1};
    private static final String TIP_REQUEST = "{\"POIIdentificationRequest\":{\"POITerminal\":"
            + "{\"POISerialNumber\":\"SN-TIP\",\"POIID\":\"T-TIP\"},\"Protocol\":{\"Name\":\"EPAS\",\"Version\":\"2.0\"}}}";

    @Test
    public void identifiedTerminalIsAcceptedAndItsSocketTakenOver() throws Exception {
        final BlockingQueue<String> epasReceived = new LinkedBlockingQueue<>();
        // This handler is given no address and gets its connection only through setDelegate in the
        // finished callback.
        final EpasTransportHandler epas = new EpasTransportHandler();
        epas.setListener(new ConnectionListener() {
            public void onConnectFailed() { }
            public void onMessage(ByteMessage message) {
                epasReceived.add(new String(message.getData(), StandardCharsets.UTF_8));
            }
            public void onError(String errorText) { }
            public void onDisconnected() { }
        });
        final CountDownLatch finished = new CountDownLatch(1);
        // A one-element array lets the anonymous listener, running on another thread, hand back
        // the terminal information. The test reads it only after finished has been counted down.
        final TerminalInformation[] identified = new TerminalInformation[1];

        try (ServerSocket ecr = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket terminal = new Socket(InetAddress.getLoopbackAddress(), ecr.getLocalPort())) {
            terminal.setSoTimeout(5000);
            // ecr.accept() returns the server end of the terminal socket, which is already
            // connected, so the handler can read the request as soon as it is written.
            new TerminalIdentificationHandler(new SocketTransport(ecr.accept()), new IdentificationListener() {
                public void onTerminalIdentificationReceived(IdentificationResult result) {
                    identified[0] = result.getTerminalInformation();
                    // The test accepts straight from the callback, so the reply checked below must
                    // report Success.
                    result.getAcceptor().onAccepted();
                }
                public void onTerminalIdentificationFinished(TerminalInformation info, Connection connection) {
                    epas.setDelegate(connection);
                    finished.countDown();
                }
                public boolean isTerminalAlreadyAccepted(TerminalInformation info) {
                    return true; // a reconnect: no TerminalCounter slot is taken
                }
            }).start();

            OutputStream out = terminal.getOutputStream();
            // The request goes out raw, marker and then JSON, with no length prefix in front.
            out.write(concat(TIP_MARKER, TIP_REQUEST.getBytes(StandardCharsets.UTF_8)));
            out.flush();

            // readOnce expects the whole reply to come in one read of up to 4096 bytes, which
            // holds for a short reply over loopback.
            byte[] reply = readOnce(terminal.getInputStream());
            assertArrayEquals(TIP_MARKER, Arrays.copyOf(reply, 4));
            // The first 4 bytes were checked as the marker, so only the rest is parsed as JSON.
            JsonObject response = JsonParser.parseString(new String(reply, 4, reply.length - 4, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("POIIdentificationResponse");
            assertEquals("Success", response.getAsJsonObject("Response").get("Result").getAsString());
            assertEquals("EPAS", response.getAsJsonObject("ChosenProtocol").get("Name").getAsString());
            // The test waits for setDelegate before writing any EPAS frame, so the frame below
            // reaches the EPAS handler and not the identification handler.
            assertTrue(finished.await(5, TimeUnit.SECONDS));
            assertEquals("SN-TIP", identified[0].getSerialNumber());
            assertEquals("T-TIP", identified[0].getTerminalId());

            byte[] payload = "{\"after\":\"tip\"}".getBytes(StandardCharsets.UTF_8);
            // From here on, frames carry the 4-byte length prefix; this payload is 15 bytes long.
            out.write(ByteBuffer.allocate(4 + payload.length).putInt(payload.length).put(payload).array());
            out.flush();
            assertEquals("{\"after\":\"tip\"}", epasReceived.poll(5, TimeUnit.SECONDS));

            // The other direction is checked too: a send on the handler must reach the terminal as
            // length 2 followed by the bytes of {}.
            epas.send(new ByteMessage("{}".getBytes(StandardCharsets.UTF_8)));
            DataInputStream in = new DataInputStream(terminal.getInputStream());
            assertEquals(2, in.readInt());
            assertEquals('{', in.readByte());
            assertEquals('}', in.readByte());
        } finally {
            // This runs after try-with-resources has already closed the terminal and server
            // sockets, and it also runs when an assertion fails.
            epas.disconnect();
            epas.release();
        }
    }

    private static byte[] readOnce(InputStream in) throws Exception {
        byte[] buffer = new byte[4096];
        int count = in.read(buffer);
        return Arrays.copyOf(buffer, count);
    }

    private static byte[] concat(byte[] first, byte[] second) {
        return ByteBuffer.allocate(first.length + second.length).put(first).put(second).array();
    }
}
