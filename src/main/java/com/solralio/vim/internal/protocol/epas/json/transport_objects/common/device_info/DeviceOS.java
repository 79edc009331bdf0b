/*
 * Holds an operating system name and version, both as plain strings.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info;

import java.io.Serializable;

public class DeviceOS implements Serializable {

    public String OSName;
    public String OSVersion;
}
