/*
 * Kinds of ScreenAddition; its builder requires one of these values.
 */
package com.solralio.vim.api.common.terminal_screen;

public enum ScreenAdditionType {
    Text,
    Image
}
