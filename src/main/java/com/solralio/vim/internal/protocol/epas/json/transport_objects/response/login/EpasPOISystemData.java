/*
 * System data from a login reply, grouping the terminal's date and time, software, terminal data,
 * status and _vf_POIProxySoftware.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common._vf_POIProxySoftware;

import java.io.Serializable;
import java.util.Date;

public class EpasPOISystemData implements Serializable{


    public Date DateTime;
    public EpasPOISoftware POISoftware;
    /**
     * The fully qualified type pins this field to the login package's POITerminalData.
     */
    public com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login.POITerminalData POITerminalData;
    public POIStatus POIStatus;
    public _vf_POIProxySoftware _vf_POIProxySoftware;
}
