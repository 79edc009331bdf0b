/*
 * Holds a single string naming the service that an admin request targets.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.admin;

import java.io.Serializable;

public class AdminRequest implements Serializable {
    public String ServiceIdentification;
}
