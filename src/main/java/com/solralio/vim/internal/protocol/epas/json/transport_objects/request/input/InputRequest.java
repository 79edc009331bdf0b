/*
 * Pairs what to show with what to read for one input prompt: a single DisplayOutput and a single
 * InputData.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput;

import java.io.Serializable;

public class InputRequest implements Serializable {
    public DisplayOutput DisplayOutput;
    public InputData InputData;
}
