/*
 * Enumerates nine information qualifiers, such as status, error, display, input and receipt.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

public enum InfoQualify {
    Status,
    Error,
    Display,
    Input,
    POIReplication,
    CustomerAssistance,
    Receipt,
    Document,
    Voucher
}
