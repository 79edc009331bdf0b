/*
 * Identifies the sale-side software at login by manufacturer, application name, version and
 * certification code.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login;

import java.io.Serializable;

public class EpasSaleSoftware implements Serializable {
    public String ManufacturerID;
    public String ApplicationName;
    public String SoftwareVersion;
    public String CertificationCode;
}
