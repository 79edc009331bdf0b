/*
 * Three unchecked string settings for logging: framework, location and level.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login;

import java.io.Serializable;

public class Logger implements Serializable {
    public String LogFramework;
    public String LogLocation;
    public String LogLevel;
}
