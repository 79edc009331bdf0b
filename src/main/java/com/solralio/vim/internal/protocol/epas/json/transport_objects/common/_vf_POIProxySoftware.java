/*
 * Holds an application name and a software version string, plus UpdateFlag as a Boolean wrapper,
 * so the flag can be null as well as true or false.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

import java.io.Serializable;

public class _vf_POIProxySoftware implements Serializable {

    public String ApplicationName;
    public String SoftwareVersion;
    public Boolean UpdateFlag;

}
