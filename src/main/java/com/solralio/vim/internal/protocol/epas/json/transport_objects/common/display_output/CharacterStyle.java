package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output;

/**
 * Character style. Allowable values are:
 * · Normal
 * · Bold
 * · Italic
 * · Underlined
 */
public enum CharacterStyle {
    /**
     * Constant names are written as-is in the JSON, so renaming one changes the message.
     */
    Normal,
    Bold,
    Italic,
    Underlined,
}
