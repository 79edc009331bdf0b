/*
 * Enumerates three message classes held by MessageHeader: Service, Device and Event.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

public enum MessageClass {
    Service,
    Device,
    Event

}
