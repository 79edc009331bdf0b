/*
 * Terminal identity fields: serial number, POIID and any sub-devices.
 */
package com.solralio.vim.internal.terminal_identification.json.transport_objects.request;

public class POITerminal {
    public String POISerialNumber;
    public String POIID;
    public TIPSubDevice[] SubDevice;
}
