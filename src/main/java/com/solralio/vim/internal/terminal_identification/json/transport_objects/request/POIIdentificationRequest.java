/*
 * Request naming the terminal, its current protocol and its other supported protocols; public
 * fields map directly to JSON keys.
 */
package com.solralio.vim.internal.terminal_identification.json.transport_objects.request;

import com.solralio.vim.internal.terminal_identification.json.transport_objects.common.TIPProtocol;

public class POIIdentificationRequest {
    public POITerminal POITerminal;
    public TIPProtocol Protocol;
    public TIPProtocol[] SupportedProtocols;
}
