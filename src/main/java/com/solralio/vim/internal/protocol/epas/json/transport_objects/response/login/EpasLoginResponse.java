/*
 * Reply to a login, holding the common Response and the terminal's EpasPOISystemData with its
 * software, terminal data and status.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

public class EpasLoginResponse implements Serializable {

    public Response Response;
    public EpasPOISystemData POISystemData;
}
