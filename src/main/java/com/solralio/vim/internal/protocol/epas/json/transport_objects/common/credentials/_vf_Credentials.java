/*
 * Pairs a CredentialsType tag with a PlaintextUserPass payload; only one credentials type exists,
 * so the tag has a single possible value.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.credentials;

import java.io.Serializable;

public class _vf_Credentials implements Serializable {
    public CredentialsType CredentialsType;
    public PlaintextUserPass PlaintextUserPass;
}
