/*
 * Adds EPAS framing and monitoring to BaseTransport. Outgoing payloads get a length prefix before
 * they are sent. Incoming bytes collect in receiveBuffer until EpasMessageFramer can cut whole
 * frames, and each non-empty frame goes up to the base class. One Timer runs three tasks: a
 * keep-alive that sends an empty message every 5 s, a 10.5 s connection-broken check that restarts
 * whenever bytes arrive, and a 5 s reception timeout that throws away a partial frame. After
 * release cancels the Timer, no task can be scheduled again.
 */
package com.solralio.vim.internal.transport.epas;

import com.solralio.vim.internal.convert.BytesUtil;
import com.solralio.vim.internal.integration.IntegrationProtocol;
import com.solralio.vim.internal.integration.VimContext;
import com.solralio.vim.internal.transport.ByteMessage;
import com.solralio.vim.internal.transport.base.BaseTransport;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EpasTransportHandler - manages an EPAS ingress and egress and connection handling
 */
public class EpasTransportHandler extends BaseTransport {

    static final Logger logger = LoggerFactory.getLogger(EpasTransportHandler.class);

    /**
     * This single Timer thread runs every task in order. Timer.cancel is final, so startMonitoring
     * after release throws IllegalStateException.
     */
    private final Timer timer = new Timer();

    /**
     * Holds bytes not yet consumed, meaning the beginning of a frame that is still incomplete. It
     * is null once a read ends exactly on a frame boundary.
     */
    private byte[] receiveBuffer;

    private TimerTask receptionTimeoutTask;
    private TimerTask keepAliveTask;
    private TimerTask connectionBrokenTask;
    /**
     * True while the keep-alive task, and the broken-connection timer if enabled, are scheduled.
     * It stops repeated startMonitoring calls from scheduling them again.
     */
    private boolean initialised = false;

    /**
     * This is read once per instance. If no VimContext exists, detection is turned on.
     */
    private final boolean connectionBrokenDetection =
            VimContext.getInstance() == null || VimContext.getInstance().getConfig().getConnectionBrokenDetection();

    public EpasTransportHandler() {
    }

    public EpasTransportHandler(InetSocketAddress endpoint) {
        super(endpoint);
    }

    public EpasTransportHandler(Socket socket) {
        super(socket);
    }


    @Override
    public final void initialise() {
        logger.info("EpasTransportHandler initialise");
        startMonitoring();
    }

    @Override
    public final void release() {
        logger.info("EpasTransportHandler unInitialise");
        stopMonitoring();

        cancelReceptionTimeout();

        // This comes after the tasks are cancelled so that no task is left pending before the
        // timer shuts down for good.
        timer.cancel();

        super.release();
    }

    @Override
    public final void disconnect() {
        stopMonitoring();

        cancelReceptionTimeout();

        // Closing the socket is left to the delegate, when one is set.
        if (delegate != null) {
            delegate.disconnect();
        }
    }

    @Override
    public final void startMonitoring() {
        // Each send calls this method, so the guard keeps every outgoing message from pushing the
        // keep-alive schedule back.
        if (!initialised) {
            startKeepAlive();
            if (connectionBrokenDetection) {
                startConnectionBrokenTimer();
            }
            initialised = true;
        }
    }

    @Override
    public final void stopMonitoring() {
        stopKeepAlive();
        stopConnectionBrokenTimer();
        initialised = false;
    }

    @Override
    public final void onBytesReceived(byte[] data) {

        //Reinitialise connectionBrokenTask if the event is received and monitoring is already enabled
        if (initialised && connectionBrokenDetection) {
            // Any incoming bytes, keep-alive frames included, count as proof the link is alive, so
            // the 10.5 s window is measured from the last chunk received.
            stopConnectionBrokenTimer();
            startConnectionBrokenTimer();
        }
        if (receiveBuffer == null) {
            receiveBuffer = data;
        } else {
            // New bytes are added after whatever partial frame is left over, so a frame split
            // across reads is put back together.
            receiveBuffer = BytesUtil.concat(receiveBuffer, data);
        }

        byte[] message;
        while (!BytesUtil.isEmpty(receiveBuffer)) {
            // Each call uses up one frame and keeps the rest in receiveBuffer. A null result means
            // no complete frame is at the front of the buffer, and the bytes stay put.
            message = extractFrame();
            if (message != null) {
                // -- Hand over message and reset for the next message
                if (message.length > 0) {
                    super.onBytesReceived(message);
                }
            } else {
                // -- Message is not complete. Get out of loop
                break;
            }
        }

        // -- Setup or reset Reception Timeout when the buffer is not empty
        if (BytesUtil.isEmpty(receiveBuffer)) {
            cancelReceptionTimeout();
        } else {
            // The deadline restarts with every chunk while a frame is incomplete. For example, if
            // bytes arrive at 0 s and again at 3 s with the frame still partial, the discard
            // happens at 8 s.
            cancelReceptionTimeout();
            receptionTimeoutTask = new ReceptionTimeoutTask(this);
            timer.schedule(receptionTimeoutTask, 5000L);
        }
    }

    @Override
    public final void onConnectionClosed() {
        logger.info("EpasTransportHandler onConnectionClosed");
        stopMonitoring();

        cancelReceptionTimeout();

        super.onConnectionClosed();
    }

    @Override
    public void send(ByteMessage data) {

        if (data == null || data.getData() == null) {
            logger.error("Ignoring send without data");
            return;
        }
        // -- Prepend custom length field
        byte[] lengthPrefixedData = IntegrationProtocol.encodeLengthPrefixed(data.getData());
        // The caller's ByteMessage is changed in place, so after this call it holds the prefixed
        // bytes.
        data.setData(lengthPrefixedData);

        // Going over 32765 bytes only logs a warning. The frame is still sent.
        if (data.getData().length > 32765) {
            logger.warn("Message size ({} bytes) larger than max size ({} bytes) the terminal can handle. " +
                    "Trying to send anyway...", data.getData().length,
                    32765);
        }

        super.send(data);

        // Only frames that carry more than the four prefix bytes are considered here. Because of
        // the initialised guard, this does nothing once monitoring is already running.
        if (isBusy() && data.getData().length > 4) {
            startMonitoring();
        }
    }

    /**
     * Starts or restarts  the ConnectionBrokenTimer
     */
    private void startConnectionBrokenTimer() {
        logger.trace("(Re)starting connection broken timer");
        if (connectionBrokenTask != null) {
            connectionBrokenTask.cancel();
        }
        // This runs on the timer thread. Catching every exception keeps the shared Timer alive,
        // because an uncaught exception in a TimerTask stops the Timer and all its other tasks.
        connectionBrokenTask = new TimerTask() {
            @Override
            public final void run() {
                try {
                    logger.error("Broken connection detected!");
                    stopMonitoring();
                    if (delegate != null) {
                        delegate.disconnect();
                    }
                } catch (Exception e) {
                    logger.error("ConnectionBrokenTimeout exception: ", e);
                }
            }
        };
        // This is a one-shot task. It only fires if no bytes arrive for 10.5 s after it is
        // scheduled.
        timer.schedule(connectionBrokenTask, 10500L);
    }

    /**
     * Stops the ConnectionBrokenTimer
     */
    private void stopConnectionBrokenTimer() {
        if (connectionBrokenTask != null) {
            connectionBrokenTask.cancel();
            connectionBrokenTask = null;
        }
    }

    /**
     * Starts keep alive
     */
    private void startKeepAlive() {
        logger.info("Start keep alive");
        if (keepAliveTask != null) {
            keepAliveTask.cancel();
        }
        keepAliveTask = new TimerTask() {
            @Override
            public final void run() {
                try {
                    logger.trace("Sending keep alive");
                    // The empty payload still goes through send, so the peer receives a frame
                    // holding only the length prefix.
                    send(new ByteMessage(new byte[]{}));
                } catch (Exception e) {
                    logger.error("KeepAliveTimeout exception: ", e);
                }
            }
        };
        // The first keep-alive goes out 5 s after start, then one every 5 s.
        timer.schedule(keepAliveTask, 5000L, 5000L);
    }

    /**
     * Stops keep alive
     */
    private void stopKeepAlive() {
        logger.info("Stop keep alive");
        if (keepAliveTask != null) {
            keepAliveTask.cancel();
            keepAliveTask = null;
        }
    }

    /**
     * Called when the reception timeout elapses without receiving a complete message.
     * The possibly partially received message is discarded.
     */
    protected void onReceptionTimeout() {
        logger.warn("Message reception timeout after {} seconds. Discarding incomplete message: '{}'",
                5,
                BytesUtil.toHexString(receiveBuffer));
        // Everything still buffered is dropped, so the next bytes received are read as the start
        // of a new frame.
        receiveBuffer = null;
    }

    /**
     * Cancels task to avoid timeouts during message processing
     */
    private void cancelReceptionTimeout() {
        if (receptionTimeoutTask != null) {
            receptionTimeoutTask.cancel();
            receptionTimeoutTask = null;
        }
    }

    /**
     * Parses, and returns the first frame found in the receive buffer.
     * If the buffer has no message, the returned object is <code>null</code>.
     *
     * @return message data, or <code>null</code> if no complete message in buffer
     */
    protected byte[] extractFrame() {
        EpasMessageFramer deframer = new EpasMessageFramer(receiveBuffer);
        // The framer leaves the message null and hands back the whole buffer as the remainder when
        // no valid frame is present. The remainder is null when the buffer ends exactly at a frame
        // boundary.
        deframer.splitFrame();

        // -- One Message at a time, handle the remainder first
        receiveBuffer = deframer.getRemainder();

        return deframer.getMessage();
    }
}
