/*
 * Collects every callback that the library sends for one VimApi, so that a test thread can wait
 * for them. Job outcomes go into a blocking queue that result(Class) reads strictly in order.
 * Device requests and terminal events go into a list guarded by its own monitor, and event(Class)
 * waits on that monitor until an entry of the wanted type appears. Callbacks run on library
 * threads while the test thread reads, so these two stores are the state the threads share. Print
 * and input requests are answered from inside the callback, after they are recorded.
 */
package com.solralio.vim;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solralio.vim.api.common.TimeoutReason;
import com.solralio.vim.api.device_requests.display.DisplayRequestData;
import com.solralio.vim.api.device_requests.input.ConfirmType;
import com.solralio.vim.api.device_requests.input.InputReceiver;
import com.solralio.vim.api.device_requests.input.InputRequestAbortedData;
import com.solralio.vim.api.device_requests.input.InputRequestData;
import com.solralio.vim.api.device_requests.print.PrintReceiver;
import com.solralio.vim.api.device_requests.print.PrintRequestData;
import com.solralio.vim.api.events.AccountSearchEvent;
import com.solralio.vim.api.events.BarcodeScanEvent;
import com.solralio.vim.api.events.CardEvent;
import com.solralio.vim.api.events.CommunicationErrorEvent;
import com.solralio.vim.api.events.ConnectionChangedEvent;
import com.solralio.vim.api.events.MaintenanceEvent;
import com.solralio.vim.api.listeners.*;
import com.solralio.vim.api.results.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One listener for every job and for the terminal's events. Results (onSuccess, onFailure,
 * onTimeout) are queued in arrival order; device requests and events are kept in a list. Display
 * needs no answer, print requests are answered with printSuccess and input requests with
 * inputConfirmation(Yes), unless {@link #answerInput} is false.
 */
public class Recorder implements VimApiListener, LoginResultListener, LogoutResultListener, TransactionResultListener,
        TransactionStatusResultListener, AdminResultListener, ReconciliationResultListener, InputResultListener,
        PrintResultListener, CardInfoResultListener, ResetContextResultListener, BalanceInquiryResultListener,
        AccountSelectionResultListener, AccountOperationSelectionResultListener {

    /**
     * The queue is unbounded and thread-safe, so a callback never blocks on add. A result that a
     * test does not read stays at the head and makes the next result call fail its type check.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /**
     * An ArrayList is not thread-safe, so every access holds the list's own monitor, and
     * event(Class) waits on that same monitor.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * The field is volatile because the test thread sets it and a callback thread reads it. When
     * it is false, an input request stays unanswered, so the test can answer it itself or wait for
     * the abort.
     */
    public volatile boolean answerInput = true;

    /** The next result; fails unless it is of the given type and comes within {@link TestVim#TIMEOUT} s. */
    public <T> T result(Class<T> type) throws InterruptedException {
        // poll returns null once the wait runs out, and the next line turns that into an assertion
        // failure instead of a hang. For example, with TIMEOUT 5 and no result, the message is "no
        // result within 5 s, expected LoginResult".
        Object result = results.poll(TestVim.TIMEOUT, TimeUnit.SECONDS);
        assertNotNull("no result within " + TestVim.TIMEOUT + " s, expected " + type.getSimpleName(), result);
        // Results are taken strictly in order, not matched by type. A TimeoutReason that arrives
        // first fails a call that expects TransactionResult, and that TimeoutReason is used up.
        assertTrue("expected " + type.getSimpleName() + ", got " + result, type.isInstance(result));
        return type.cast(result);
    }

    /** Takes the first device request or event of the given type, waiting up to {@link TestVim#TIMEOUT} s. */
    public <T> T event(Class<T> type) throws InterruptedException {
        // The deadline is fixed once, so wake-ups for unrelated events never stretch the total
        // wait past TIMEOUT.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(TestVim.TIMEOUT);
        synchronized (events) {
            while (true) {
                // The scan starts at the oldest entry, so the earliest matching entry is taken and
                // entries that don't match stay for later calls. Returning right after remove
                // keeps the loop from going on over a changed list, which would throw
                // ConcurrentModificationException.
                for (Object event : events) {
                    if (type.isInstance(event)) {
                        events.remove(event);
                        return type.cast(event);
                    }
                }
                // For example, a wake-up 3 s into a 5 s wait gives left = 2000, and the thread
                // waits at most that long again. The check below has to come first, because
                // wait(0) would wait with no limit.
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    // fail throws, so the loop never reaches wait with a left that is zero or
                    // negative.
                    fail("no " + type.getSimpleName() + " within " + TestVim.TIMEOUT + " s; got " + events);
                }
                // wait releases the monitor, so event(Object) can add meanwhile. A spurious
                // wake-up or an unrelated event only leads to another scan.
                events.wait(left);
            }
        }
    }

    private void result(Object result) {
        results.add(result);
    }

    private void event(Object event) {
        synchronized (events) {
            // notifyAll is used because several waiting threads may each want a different type.
            events.add(event);
            events.notifyAll();
        }
    }

    @Override public void onDisplayRequest(DisplayRequestData request) { event(request); }
    /**
     * The request is recorded before it is answered, so a test waiting for the PrintRequestData
     * finds it no later than the library gets printSuccess.
     */
    @Override public void onPrintRequest(PrintRequestData request, PrintReceiver receiver) {
        event(request);
        receiver.printSuccess();
    }
    @Override public void onInputRequest(InputRequestData request, InputReceiver receiver) {
        event(request);
        // The flag is read anew for every request, so a test can change it between two requests.
        if (answerInput) {
            receiver.inputConfirmation(ConfirmType.Yes);
        }
    }
    @Override public void onInputRequestAborted(InputRequestAbortedData request) { event(request); }
    @Override public void onConnectionChangedEvent(ConnectionChangedEvent event) { event(event); }
    @Override public void onCommunicationErrorEvent(CommunicationErrorEvent event) { event(event); }
    @Override public void onCardEvent(CardEvent event) { event(event); }
    @Override public void onTerminalMaintenanceEvent(MaintenanceEvent event) { event(event); }
    @Override public void onBarcodeScanEvent(BarcodeScanEvent event) { event(event); }
    @Override public void onAccountSearchEvent(AccountSearchEvent event) { event(event); }
    /**
     * Timeouts go into the results queue, so result(TimeoutReason.class) reads them in order with
     * the other job outcomes.
     */
    @Override public void onTimeout(TimeoutReason cause) { result(cause); }
    @Override public void onSuccess(LoginResult result) { result(result); }
    @Override public void onFailure(LoginFailureResult failure) { result(failure); }
    @Override public void onSuccess(LogoutResult result) { result(result); }
    @Override public void onFailure(LogoutFailureResult failure) { result(failure); }
    @Override public void onSuccess(TransactionResult result) { result(result); }
    @Override public void onFailure(TransactionFailureResult failure) { result(failure); }
    @Override public void onSuccess(TransactionStatusResult result) { result(result); }
    @Override public void onFailure(TransactionStatusFailureResult failure) { result(failure); }
    @Override public void onSuccess(AdminResult result) { result(result); }
    @Override public void onFailure(AdminFailureResult failure) { result(failure); }
    @Override public void onSuccess(ReconciliationResult result) { result(result); }
    @Override public void onFailure(ReconciliationFailureResult failure) { result(failure); }
    @Override public void onSuccess(InputResult result) { result(result); }
    @Override public void onFailure(InputFailureResult failure) { result(failure); }
    @Override public void onSuccess(PrintResult result) { result(result); }
    @Override public void onFailure(PrintFailureResult failure) { result(failure); }
    @Override public void onSuccess(CardInfoResult result) { result(result); }
    @Override public void onFailure(CardInfoFailureResult failure) { result(failure); }
    @Override public void onSuccess(ResetContextResult result) { result(result); }
    @Override public void onFailure(ResetContextFailureResult failure) { result(failure); }
    @Override public void onSuccess(BalanceInquiryResult result) { result(result); }
    @Override public void onFailure(BalanceInquiryFailureResult failure) { result(failure); }
    @Override public void onSuccess(AccountSelectionResult result) { result(result); }
    @Override public void onFailure(AccountSelectionFailureResult failure) { result(failure); }
    @Override public void onSuccess(AccountOperationSelectionResult result) { result(result); }
    @Override public void onFailure(AccountOperationSelectionFailureResult failure) { result(failure); }
}
