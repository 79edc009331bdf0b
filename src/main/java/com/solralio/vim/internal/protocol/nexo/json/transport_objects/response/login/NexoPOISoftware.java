/*
 * Identifies one piece of POI software with the same four string fields as the sale-side software
 * record.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.login;

import java.io.Serializable;

public class NexoPOISoftware implements Serializable {
   public String ProviderIdentification;
   public String ApplicationName;
   public String SoftwareVersion;
   public String CertificationCode;
}
