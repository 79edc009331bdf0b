/*
 * Aggregates a device description: manufacturer and model strings plus nested OS, memory, screen
 * resolution, communication support and printer objects, any of which may be null.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info;

import java.io.Serializable;

public class _vf_DeviceInfo implements Serializable {

    public String DeviceManufacturer;
    public String DeviceModel;
    public DeviceOS DeviceOS;
    public Memory Memory;
    public ScreenResolution ScreenResolution;
    public CommunicationSupport CommunicationSupport;
    public Printer Printer;
}
