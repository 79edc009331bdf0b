/*
 * Lists the three points at which a reply to a print request may be expected.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print;

/**
 * When a print response is expected; constant names are sent as text.
 */
public enum ResponseMode {
    NotRequired,
    Immediate,
    PrintEnd
}
