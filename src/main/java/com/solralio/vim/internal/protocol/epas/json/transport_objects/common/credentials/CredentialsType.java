/*
 * Enumerates credential kinds; PlaintextUserPass is the only constant, used by _vf_Credentials.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.credentials;

public enum CredentialsType {
    PlaintextUserPass
}
