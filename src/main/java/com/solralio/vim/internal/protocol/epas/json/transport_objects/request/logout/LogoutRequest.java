/*
 * A logout request has no fields, so every instance carries no data.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.logout;

import java.io.Serializable;

public class LogoutRequest implements Serializable {
    // Empty object
}
