/*
 * One terminal sub-device, given as a type and an identifier string.
 */
package com.solralio.vim.internal.terminal_identification.json.transport_objects.request;

public class TIPSubDevice {
    public TIPSubDeviceType Type;
    public String ID;
}
