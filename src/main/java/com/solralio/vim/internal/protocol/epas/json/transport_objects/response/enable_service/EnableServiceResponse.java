/*
 * Reply to an enable-service request, carrying only the common Response with its Result and
 * optional ErrorCondition.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.enable_service;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

public class EnableServiceResponse implements Serializable {

    public Response Response;
}
