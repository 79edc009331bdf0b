/*
 * Two text style choices, normal or bold, for text formatting.
 */
package com.solralio.vim.api.common.text_formatting;

public enum TextStyle {
    Normal,
    Bold
}
