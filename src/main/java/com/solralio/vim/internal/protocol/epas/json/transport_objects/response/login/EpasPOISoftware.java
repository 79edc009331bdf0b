/*
 * Identifies the terminal software reported at login: manufacturer, application name, version and
 * certification code, all held as plain strings.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login;

import java.io.Serializable;

public class EpasPOISoftware implements Serializable {
    public String ManufacturerID;
    public String ApplicationName;
    public String SoftwareVersion;
    public String CertificationCode;
}
