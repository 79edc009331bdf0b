/*
 * Wraps one java.util.Timer so that a single task can be run after a delay, pushed back, or
 * dropped. Each schedule wraps the task in a fresh TimerTask and records it in pending. A run
 * whose wrapper is no longer pending returns without running the task. All state changes happen
 * under the object's lock.
 */
package com.solralio.vim.internal.convert;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A timer for one task at a time: reschedule moves the pending task to a new delay, cancel stops it
 * and ends the timer's thread.
 */
public class ScheduledTimer {

    /**
     * Its background thread starts on construction and ends only through cancel.
     */
    private final Timer timer = new Timer();
    private TimerTask task;
    /** The scheduled run of task; null once it has run or been cancelled. */
    private TimerTask pending;

    public synchronized void scheduleTask(TimerTask task, long delayMillis) {
        this.task = task;
        schedule(delayMillis);
    }

    /**
     * Counts the delay from now. Does nothing when the task has already run or was cancelled.
     */
    public synchronized void reschedule(long delayMillis) {
        // A fresh wrapper is needed because a cancelled TimerTask cannot be scheduled again;
        // cancel returns false once the wrapper has started, and then nothing is moved.
        if (pending != null && pending.cancel()) {
            schedule(delayMillis);
        }
    }

    public synchronized void cancel() {
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
        // After this the Timer rejects new work, so a later scheduleTask throws
        // IllegalStateException.
        timer.cancel();
    }

    private void schedule(long delayMillis) {
        final TimerTask run = new TimerTask() {
            @Override
            public void run() {
                synchronized (ScheduledTimer.this) {
                    // Drops a run that was superseded by reschedule or cancel while it was already
                    // waiting for the lock.
                    if (pending != this) {
                        return;
                    }
                    pending = null;
                }
                // Runs outside the lock, so other threads calling reschedule or cancel are not
                // held up while the task runs.
                task.run();
            }
        };
        pending = run;
        timer.schedule(run, delayMillis);
    }
}
