/*
 * Holds a response status and two plain strings, APDUData and CardStatusWords, whose contents are
 * neither parsed nor checked here.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

public class CardReaderAPDUResponse implements java.io.Serializable {
    public Response Response;
    public String APDUData;
    public String CardStatusWords;
}
