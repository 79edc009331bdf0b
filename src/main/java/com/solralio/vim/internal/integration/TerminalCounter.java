/*
 * Keeps a static count of active terminals behind synchronized static methods, so tryAcquire,
 * release and reset all see one consistent value across threads.
 */
package com.solralio.vim.internal.integration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Counts the connected terminals, up to the configured maximum.
 * This counter is a static, synchronized helper.
 */
public class TerminalCounter {
    private static final Logger LOG = LoggerFactory.getLogger(TerminalCounter.class);
    /**
     * Read once, when the class initialises. If VimContext has not been configured by then, the
     * limit stays 1 even if configure is called later.
     */
    private static final int MAX_TERMINALS = VimContext.getInstance() != null ? VimContext.getInstance().getConfig().getMaxNumberOfConnectedTerminals() : 1;
    private static int activeCount = 0;

    private TerminalCounter() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Succeeds only below the limit. For example, with a limit of 2, two calls return true and a
     * third returns false and logs until release is called.
     */
    public static synchronized boolean tryAcquire() {
        if (activeCount < MAX_TERMINALS) {
            activeCount++;
            return true;
        } else {
            LOG.warn("Terminal count already at max level: {}", activeCount);
            return false;
        }
    }

    public static synchronized void release() {
        // The count never goes below zero; an extra release only logs a warning.
        if (activeCount > 0) {
            activeCount--;
        } else {
            LOG.warn("Terminal count already zero");
        }
    }

    public static synchronized void reset() {
        activeCount = 0;
    }
}
