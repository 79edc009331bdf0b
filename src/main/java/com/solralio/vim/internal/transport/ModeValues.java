/*
 * Holds static integer values: FIRST, a private counter and a private array, all assigned in the
 * static initializer.
 */
package com.solralio.vim.internal.transport;

public final class ModeValues {

    public static final int FIRST;
    private static int current;
    private static final int[] CODES;

    static {
        FIRST = 1;
        current = 2;
        CODES = new int[]{1, 2};
    }
}
