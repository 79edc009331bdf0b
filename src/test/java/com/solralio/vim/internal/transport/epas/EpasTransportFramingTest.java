/*
 * Drives EpasTransportHandler against a loopback ServerSocket that plays the terminal, to check
 * how incoming bytes are cut into frames and passed on. Setup sends one message to make the
 * handler connect, accepts that connection and reads the first frame back, so every test starts on
 * an established link. Tests then write raw bytes from the terminal side and poll the received
 * queue, while the two latches record a disconnect and a failed connect.
 */
package com.solralio.vim.internal.transport.epas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solralio.vim.internal.transport.ByteMessage;
import com.solralio.vim.internal.transport.ConnectionListener;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * EpasTransportHandler over a real loopback socket, the test playing the terminal: the ECR side
 * connects lazily on its first send, and only whole [4-byte big-endian length][payload] frames
 * reach the listener.
 */
public class EpasTransportFramingTest {

    /**
     * The transport's callback thread fills this queue and the test thread polls it with timeouts,
     * so it has to be a thread-safe blocking queue.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final CountDownLatch disconnected = new CountDownLatch(1);
    private final CountDownLatch connectFailed = new CountDownLatch(1);
    private ServerSocket terminalServer;
    private EpasTransportHandler transport;
    private Socket terminal;

    private final ConnectionListener listener = new ConnectionListener() {
        @Override
        public void onConnectFailed() {
            connectFailed.countDown();
        }

        @Override
        public void onMessage(ByteMessage message) {
            received.add(new String(message.getData(), StandardCharsets.UTF_8));
        }

        @Override
        public void onError(String errorText) {
        }

        @Override
        public void onDisconnected() {
            disconnected.countDown();
        }
    };

    @Before
    public void connect() throws Exception {
        // Port 0 picks a free port; a backlog of 1 is enough for the single connection the handler
        // makes.
        terminalServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        transport = new EpasTransportHandler(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), terminalServer.getLocalPort()));
        transport.setListener(listener);

        // The handler has no socket yet, and this send is what makes it connect, so accept below
        // blocks until that connection arrives.
        transport.send(new ByteMessage("hi".getBytes(StandardCharsets.UTF_8)));
        terminal = terminalServer.accept();
        terminal.setTcpNoDelay(true);
        // The read timeout makes a handler that never writes fail the test with an exception
        // instead of hanging it.
        terminal.setSoTimeout(5000);
        DataInputStream in = new DataInputStream(terminal.getInputStream());
        // The first frame must be the 4-byte big-endian length 2 followed by the two bytes of
        // "hi".
        assertEquals(2, in.readInt());
        assertEquals('h', in.readByte());
        assertEquals('i', in.readByte());
    }

    @After
    public void close() throws Exception {
        transport.disconnect();
        transport.release();
        terminal.close();
        terminalServer.close();
    }

    @Test
    public void frameSplitAcrossReadsIsPassedOnOnceComplete() throws Exception {
        byte[] frame = frame("{\"split\":true}");
        OutputStream out = terminal.getOutputStream();
        // The first 6 bytes are the 4-byte length and 2 of the 14 payload bytes, so the handler
        // knows the size but does not yet have the whole frame.
        out.write(frame, 0, 6);
        out.flush();
        // If nothing arrives within 300 ms, the test takes that to mean the partial frame was held
        // back; the remaining 12 bytes follow.
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));

        out.write(frame, 6, frame.length - 6);
        out.flush();
        assertEquals("{\"split\":true}", received.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void twoFramesInOneReadArePassedOnInOrderAndKeepAlivesDropped() throws Exception {
        ByteArrayOutputStream oneWrite = new ByteArrayOutputStream();
        oneWrite.write(frame("{\"n\":1}"));
        // An empty string gives a frame of only the 4 bytes 00 00 00 00. It must be dropped
        // without throwing off the length of the next frame.
        oneWrite.write(frame(""));
        oneWrite.write(frame("{\"n\":2}"));
        // All three frames go out in one write, so the handler most likely gets them in a single
        // read and has to split them itself.
        terminal.getOutputStream().write(oneWrite.toByteArray());
        terminal.getOutputStream().flush();

        assertEquals("{\"n\":1}", received.poll(5, TimeUnit.SECONDS));
        assertEquals("{\"n\":2}", received.poll(5, TimeUnit.SECONDS));

        terminal.getOutputStream().write(frame(""));
        terminal.getOutputStream().flush();
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));

        // Closing the terminal's socket must end the handler's read and reach the listener as
        // onDisconnected.
        terminal.close();
        assertTrue("terminal close not reported", disconnected.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void failedLazyConnectIsReported() throws Exception {
        // Binding a server and closing it at once gives a loopback port that nothing listens on,
        // so a connect to it is refused.
        ServerSocket unused = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int closedPort = unused.getLocalPort();
        unused.close();
        EpasTransportHandler nowhere = new EpasTransportHandler(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), closedPort));
        nowhere.setListener(listener);

        // The test expects no exception from send; the refused connect has to arrive later through
        // onConnectFailed.
        nowhere.send(new ByteMessage(new byte[]{'x'}));

        assertTrue(connectFailed.await(5, TimeUnit.SECONDS));
        nowhere.release();
    }

    static byte[] frame(String json) {
        byte[] payload = json.getBytes(StandardCharsets.UTF_8);
        // ByteBuffer is big-endian by default. For example, {"n":1} (7 bytes) becomes 00 00 00 07
        // followed by those 7 bytes, and an empty string becomes 00 00 00 00.
        return ByteBuffer.allocate(4 + payload.length).putInt(payload.length).put(payload).array();
    }
}
