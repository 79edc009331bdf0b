/*
 * Lists four text alignment values: Left, Right, Centred and Justified.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

public enum Alignment {
    Left,
    Right,
    Centred,
    Justified
}
