package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output;

/**
 * Character height. Allowable values are:
 * · SingleHeight
 * · DoubleHeight
 * · HalfHeight
 */
public enum CharacterHeight {
    /**
     * Constant names are written as-is in the JSON, so renaming one changes the message.
     */
    SingleHeight,
    DoubleHeight,
    HalfHeight,

}
