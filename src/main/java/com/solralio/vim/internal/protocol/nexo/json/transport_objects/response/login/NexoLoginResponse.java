/*
 * Answers a login: the common epas response result plus the nexo POI system data returned with it.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.login;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

public class NexoLoginResponse implements Serializable {
   public Response Response;
   public NexoPOISystemData POISystemData;
}
