/*
 * Holds total and free memory as String values rather than numbers.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info;

import java.io.Serializable;

public class Memory implements Serializable {

    public String TotalMemory;
    public String FreeMemory;
}
