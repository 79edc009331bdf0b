/*
 * Wraps one captured Input together with the Device and InfoQualify it came from and its own
 * Response; it repeats OutputResult's three fields and adds Input.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.input;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.Device;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.InfoQualify;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

public class InputResult implements Serializable {

    public Device Device;
    public InfoQualify InfoQualify;
    public Response Response;
    public Input Input;
}
