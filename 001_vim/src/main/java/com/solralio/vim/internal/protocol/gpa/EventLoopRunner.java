/*
 * Runs the protocol handler's single event loop, which takes events from the handler's blocking
 * queue one at a time and acts on them in arrival order, so sends, received messages, connection
 * closes and timeouts never race one another. SEND starts the event's timeout and writes its text
 * as an application message. RECEIVE hands the text to a new ResponseHandler. CONNECTION_CLOSED
 * drops timers and dialogues, and TIMEOUT cancels timers of its scope and notifies on a new
 * thread. The loop works directly on the handler's package-visible fields and ends when a
 * TERMINATE event clears handler.running or when its wait is interrupted.
 */
package com.solralio.vim.internal.protocol.gpa;

import com.solralio.vim.api.common.TimeoutReason;
import com.solralio.vim.api.listeners.TimeoutListener;
import com.solralio.vim.internal.connection.MessageType;
import com.solralio.vim.internal.connection.TerminalMessage;
import com.solralio.vim.internal.event.ProtocolEvent;
import com.solralio.vim.internal.event.ProtocolMessage;
import com.solralio.vim.api.events.ConnectionChangedEventType;
import com.solralio.vim.internal.protocol.gpa.dialogue.ResponseHandler;
import com.solralio.vim.internal.util.TextCodec;

final class EventLoopRunner implements Runnable {
    private GpaProtocolHandler handler;

    EventLoopRunner(GpaProtocolHandler gpaProtocolHandler) {
        handler = gpaProtocolHandler;
    }

    @Override
    public final void run() {
        GpaProtocolHandler.LOG.info("Start GpaProtocolHandler");
        // clear events left in the queue from a previous run
        if (!handler.eventQueue.isEmpty()) {
            GpaProtocolHandler.LOG.warn(
                    "Clearing event queue on start. Events cleared: {}",
                    handler.eventQueue.size());
            // Events enqueued while no loop was running, such as any put behind an earlier
            // TERMINATE, are dropped here and never replayed.
            handler.eventQueue.clear();
        }
        try {
            // start() sets running to true before this thread begins; only a TERMINATE event sets
            // it to false, after which the current iteration finishes and the loop exits at this
            // check.
            while (handler.running) {
                // Blocks until an event arrives; an interrupt during the wait throws
                // InterruptedException, which ends the loop through the catch below.
                ProtocolEvent event = handler.eventQueue.take();
                if (event == null) {
                    continue; // Should never happen but be defensive...
                }
                GpaProtocolHandler.LOG.info(
                        "TerminalId: {}, Handle event: Type: {}, Load: {}",
                        handler.terminalInformation.getTerminalId(), event.getType(),
                        event.getLoad());
                switch (event.getType()) {
                case SEND:
                    // Add a timeout for this send, if specified,
                    // then pass it on to the connection
                    handler.startTimeout(event.getTimeout());

                    // The event load is the JSON text built by the handler; TextCodec turns it
                    // into bytes for the transport, and it is sent as an APPLICATION_MESSAGE.
                    byte[] sendbytes = TextCodec.toBytes(event.getLoad());
                    handler.connection.send(
                            new TerminalMessage(MessageType.APPLICATION_MESSAGE,
                                    sendbytes));
                    break;
                case RECEIVE:
                    final String receivedMessage = event.getLoad();
                    if (receivedMessage == null) {
                        GpaProtocolHandler.LOG
                                .error("TerminalId: {}, Discarding receive event with no load",
                                        handler.terminalInformation.getTerminalId());
                        break;
                    }
                    // A new ResponseHandler is built for every received message; it gets the
                    // handler's converter, dialogues, terminal state and API listener, so any
                    // state it changes lives in those shared objects.
                    ResponseHandler inputResponseHandler = new ResponseHandler(
                            handler.converter, handler, handler.dialogues,
                            handler.terminalState, handler.apiListener);
                    inputResponseHandler.handle(receivedMessage);
                    break;
                case CONNECTION_CLOSED:
                    // discard data related to current connection
                    handler.timeoutScheduler.cancelAll();
                    handler.dialogues.clear();
                    // Notify ECR software
                    handler.notifyConnectionChanged(
                            ConnectionChangedEventType.Closed);
                    break;
                case TIMEOUT:
                    final ProtocolMessage timeoutInfo = event.getTimeout();
                    if (timeoutInfo == null) {
                        GpaProtocolHandler.LOG.error(
                                "TerminalId: {}, Discarding empty Timeout event",
                                handler.terminalInformation.getTerminalId());
                        break;
                    }
                    // Pending timers registered under this timeout's scope are cancelled before
                    // reporting, so the other timers of that scope do not fire after this one.
                    handler.timeoutScheduler.cancel(timeoutInfo.getScope());

                    final TimeoutReason timeoutReason = new TimeoutReason.Builder()
                            .ecrId(timeoutInfo.getEcrId())
                            .terminalId(handler.terminalInformation
                                    .getTerminalId())
                            .build();
                    GpaProtocolHandler.LOG.warn(
                            "TerminalId: {}, EcrId: {}, Timeout occurred! Type: {}, Timeout "
                                    + "in seconds: {}, TimeoutReason: {}",
                            handler.terminalInformation.getTerminalId(),
                            timeoutInfo.getEcrId(), timeoutInfo.getScope(),
                            timeoutInfo.getSeconds(), timeoutReason);

                    TimeoutListener timeoutListener = timeoutInfo.getListener();
                    if (timeoutListener == null) {
                        GpaProtocolHandler.LOG.error(
                                "Unable to notify ECR about timeout. No TimeoutListener"
                                        + " available: {}",
                                timeoutReason);
                    } else {
                        // The listener runs on its own thread, so a slow or blocking ECR callback
                        // cannot stall the event loop.
                        new Thread(new TimeoutNotifier(handler,timeoutListener, timeoutReason)).start();
                    }
                    break;
                case TERMINATE:
                    // Only the flag changes here; the loop exits at the next while check, and
                    // handler.thread is then cleared below.
                    handler.running = false;
                    break;
                default:
                    break;
                }
            }
        } catch (InterruptedException ex) {
            // An interrupt is treated as an ordinary shutdown: execution falls through to clearing
            // handler.thread.
            GpaProtocolHandler.LOG.warn("Event loop interrupted:", ex);
        } catch (Exception e) {
            GpaProtocolHandler.LOG.error("Exception in event loop:", e);
            // An unexpected exception is rethrown and ends the thread. handler.thread is then left
            // non-null, but start() checks isAlive, so a new loop can still be started.
            throw e;
        }
        // Reached after a TERMINATE or an interrupt; clearing thread lets the next start() create
        // a new loop.
        handler.thread = null;
        GpaProtocolHandler.LOG.info("Exit GpaProtocolHandler");
    }

}
