package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output;

/**
 * Character width or zoom. Allowable values are:
 * · SingleWidth
 * · DoubleWidth
 */
public enum CharacterWidth {
    /**
     * Constant names are written as-is in the JSON, so renaming one changes the message.
     */
    SingleWidth,
    DoubleWidth,
}
