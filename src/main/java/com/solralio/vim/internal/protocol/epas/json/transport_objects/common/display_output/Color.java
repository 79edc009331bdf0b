package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output;

/**
 * Color of the characters. Allowable values are:
 * · White
 * · Black
 * · Red
 * · Green
 * · Blue
 * · Yellow
 * · Magenta
 * · Cyan
 */
public enum Color {
    /**
     * Constant names are written as-is in the JSON, so keep the exact spelling and capitals.
     */
    White,
    Black,
    Red,
    Green,
    Blue,
    Yellow,
    Magenta,
    Cyan,
}
