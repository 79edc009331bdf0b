/*
 * Carries a user ID and a password, both as plain String fields.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.credentials;

import java.io.Serializable;

public class PlaintextUserPass implements Serializable {
    public String UserID;
    public String PlaintextPassword;
}
