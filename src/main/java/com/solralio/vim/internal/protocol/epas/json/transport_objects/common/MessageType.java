/*
 * Enumerates three message types; MessageHeader.cloneAsResponse always sets Response.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

public enum MessageType {
    Request,
    Response,
    Notification
}
