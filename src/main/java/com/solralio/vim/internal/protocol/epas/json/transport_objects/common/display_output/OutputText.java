/*
 * Describes one piece of display text with its own character set, font, position, colour, size,
 * style and alignment; every attribute is a reference type, so an unset one stays null.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.Alignment;

import java.io.Serializable;

public class OutputText implements Serializable {
    public String Text;

    public Integer CharacterSet;
    public String Font;
    public Integer StartRow;
    public Integer StartColumn;
    public Color Color;
    public CharacterWidth CharacterWidth;
    public CharacterHeight CharacterHeight;
    public CharacterStyle CharacterStyle;

    public Alignment Alignment;

    public Boolean EndOfLineFlag;

}
