/*
 * Holds screen width and height as strings rather than numeric types.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info;

import java.io.Serializable;

public class ScreenResolution implements Serializable {

    public String ScreenWidth;
    public String ScreenHeight;
}
