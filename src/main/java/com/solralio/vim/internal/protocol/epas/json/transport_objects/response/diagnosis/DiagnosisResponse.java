/*
 * Reply to a diagnosis request, holding the common Response, a list of logged sale IDs as strings,
 * the terminal's POIStatus and one HostStatus entry per acquirer reported.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.diagnosis;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login.POIStatus;

import java.io.Serializable;

public class DiagnosisResponse implements Serializable {

    public Response Response;
    public String[] LoggedSaleID;
    public POIStatus POIStatus;
    public HostStatus[] HostStatus;
}
