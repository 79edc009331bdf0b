/*
 * Asks the terminal to show output and carries an array of DisplayOutput entries. A null array
 * differs from an empty one.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.display;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput;

import java.io.Serializable;

public class DisplayRequest implements Serializable {
    public DisplayOutput[] DisplayOutput;
}
