/*
 * Response carrying the result and the chosen protocol, filled by Gson or set before serializing.
 */
package com.solralio.vim.internal.terminal_identification.json.transport_objects.response;

import com.solralio.vim.internal.terminal_identification.json.transport_objects.common.TIPProtocol;

public class POIIdentificationResponse {
    public TIPResponse Response;
    public TIPProtocol ChosenProtocol;
}
