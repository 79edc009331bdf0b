/*
 * Diagnosis request that holds a host-diagnosis flag, a list of acquirer IDs and a POI ID.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.diagnosis;

import java.io.Serializable;

public class DiagnosisRequest implements Serializable {
    public Boolean HostDiagnosisFlag;
    public String[] AcquirerID;
    public String POIID;
}
