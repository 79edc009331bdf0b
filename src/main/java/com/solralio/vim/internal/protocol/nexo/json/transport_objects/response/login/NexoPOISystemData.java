/*
 * Describes the POI side returned at login: terminal data, a list of software entries, proxy
 * software, a timestamp and the POI status.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.login;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common._vf_POIProxySoftware;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login.POIStatus;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login.POITerminalData;

import java.io.Serializable;
import java.util.Date;

public class NexoPOISystemData implements Serializable {
   public POITerminalData POITerminalData;
   /**
    * This is an array, so a POI may report several software entries, or none.
    */
   public NexoPOISoftware[] POISoftware;
   public _vf_POIProxySoftware _vf_POIProxySoftware;
   public Date DateTime;
   public POIStatus POIStatus;
}
