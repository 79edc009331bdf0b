/*
 * Checks how TransactionId.createNext derives the next id from the previous one. It increments the
 * number and wraps to 0 at Integer.MAX_VALUE - 1. Text that is not an int gives 1, and null or
 * empty input gives the configured default.
 */
package com.solralio.vim.api.common;

import static org.junit.Assert.assertEquals;

import com.solralio.vim.TestVim;
import com.solralio.vim.internal.integration.VimContext;

import org.junit.Test;

public class TransactionIdTest {

    @Test
    public void nextIdIsThePreviousPlusOne() {
        assertEquals("42", TransactionId.createNext("41").getId());
    }

    @Test
    public void nextIdWrapsToZeroBelowIntMax() {
        assertEquals("0", TransactionId.createNext(String.valueOf(Integer.MAX_VALUE - 1)).getId());
    }

    @Test
    public void previousIdThatIsNoIntGivesOne() {
        assertEquals("1", TransactionId.createNext("abc").getId());
        // 9999999999 is beyond int range, so it is handled like text that is not a number.
        assertEquals("1", TransactionId.createNext("9999999999").getId());
    }

    @Test
    public void withoutPreviousIdTheConfiguredDefaultIsUsed() throws Exception {
        // TestVim.vim() is called first so VimContext holds a configuration to read the default
        // from.
        TestVim.vim();
        String expected = String.valueOf(VimContext.getInstance().getConfig().getDefaultTransactionId());

        assertEquals(expected, TransactionId.createNext(null).getId());
        assertEquals(expected, TransactionId.createNext("").getId());
    }
}
