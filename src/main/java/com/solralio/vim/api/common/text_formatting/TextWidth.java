/*
 * Two text width choices, single or double, for text formatting.
 */
package com.solralio.vim.api.common.text_formatting;

public enum TextWidth {
    SingleWidth,
    DoubleWidth
}
