/*
 * Terminal description within login system data, holding the environment, capability names,
 * profile, serial number and _vf_DeviceInfo.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TerminalEnvironment;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info._vf_DeviceInfo;

import java.io.Serializable;

public class POITerminalData implements Serializable {

    public TerminalEnvironment TerminalEnvironment;
    /**
     * Plain strings rather than POICapabilities constants, so names outside that enum are kept as
     * they are.
     */
    public String[] POICapabilities;
    public POIProfile POIProfile;
    public String POISerialNumber;
    public _vf_DeviceInfo _vf_DeviceInfo;
}
