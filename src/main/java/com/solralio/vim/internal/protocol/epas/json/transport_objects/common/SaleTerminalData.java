/*
 * Describes the sale terminal: its capability array, profile, environment, totals group ID, a
 * serial number string and a _vf_DeviceInfo object. Nested objects are held by reference, not
 * copied.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info._vf_DeviceInfo;

import java.io.Serializable;

public class SaleTerminalData implements Serializable {

    public SaleCapabilities[] SaleCapabilities;
    public SaleProfile SaleProfile;
    public TerminalEnvironment TerminalEnvironment;
    public String TotalsGroupID;
    public String _vf_SaleTerminalSerialNumber;
    public _vf_DeviceInfo _vf_DeviceInfo;
}
