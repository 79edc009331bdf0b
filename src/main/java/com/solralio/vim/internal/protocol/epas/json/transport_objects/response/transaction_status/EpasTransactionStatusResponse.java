/*
 * Status answer for an earlier message, holding the response status, a MessageReference and, when
 * set, the repeated response with its own header. MessageReference comes from the request package,
 * so both directions share that type.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status.MessageReference;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

public class EpasTransactionStatusResponse implements java.io.Serializable{
    public Response Response;
    public  MessageReference MessageReference;
    public EpasRepeatedMessageResponse RepeatedMessageResponse;
}
