/*
 * Result for a single display output, naming the Device and InfoQualify it refers to and giving
 * the Response for that output. DisplayResponse holds these as an array, while InputResponse holds
 * exactly one.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.display;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.Device;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.InfoQualify;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

public class OutputResult implements Serializable {

    public Device Device;
    public InfoQualify InfoQualify;
    public Response Response;
}
