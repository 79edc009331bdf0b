/*
 * Serializable transaction status reply: the Response result, a MessageReference, and the repeated
 * message that nests the body types above.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.transaction_status;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status.MessageReference;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

public class NexoTransactionStatusResponse implements Serializable {
    public Response Response;
    
    public MessageReference MessageReference;
    
    public NexoRepeatedMessageResponse RepeatedMessageResponse;
}
