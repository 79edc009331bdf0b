/*
 * Names the three horizontal alignment choices in this text formatting package.
 */
package com.solralio.vim.api.common.text_formatting;

public enum TextAlignment {
    Left,
    Right,
    Centered
}
