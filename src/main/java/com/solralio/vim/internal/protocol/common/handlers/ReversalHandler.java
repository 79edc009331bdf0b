/*
 * Adapts EPAS and Nexo reversal responses to the shared payment path in
 * PaymentHandler.notifyPaymentResponse. Each overload passes the session, the response header, the
 * label used in log lines, the response result and two suppliers that map the response with
 * ResponseMapper. Listener lookup and the choice of branch happen in PaymentHandler.
 */
package com.solralio.vim.internal.protocol.common.handlers;

import com.solralio.vim.internal.core.ResponseMapper;
import com.solralio.vim.internal.protocol.SaleStateHandler;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reversal.EpasReversalRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reversal.EpasReversalResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.reversal.NexoReversalRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.reversal.NexoReversalResponse;

/**
 * Static helpers that turn an EPAS or Nexo reversal response into a callback on the caller's
 * TransactionResultListener. A reversal is a transaction, so it is delivered the way payments are;
 * failures raised before a response exist go through PaymentHandler.notifyFailure.
 */
public class ReversalHandler {

    /**
     * Throws so that the class is never instantiated; only the static overloads are used.
     */
    private ReversalHandler() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The mappers are passed as suppliers, so no ResponseMapper call runs in this method itself.
     */
    public static void handle(SaleStateHandler session, MessageHeader requestHeader,
                              EpasReversalRequest reversalRequest,
                              MessageHeader responseHeader,
                              EpasReversalResponse reversalResponse) {
        PaymentHandler.notifyPaymentResponse(session, responseHeader, "ReversalResponse", reversalResponse.Response.Result,
                () -> ResponseMapper.fromEpasReversal(responseHeader, reversalResponse),
                () -> ResponseMapper.fromEpasReversalFailure(responseHeader, reversalResponse));
    }

    /**
     * Same flow as the EPAS overload but with the Nexo mappers; the log label stays
     * ReversalResponse for both protocols.
     */
    public static void handle(SaleStateHandler session, MessageHeader requestHeader,
                              NexoReversalRequest reversalRequest,
                              MessageHeader responseHeader,
                              NexoReversalResponse reversalResponse) {
        PaymentHandler.notifyPaymentResponse(session, responseHeader, "ReversalResponse", reversalResponse.Response.Result,
                () -> ResponseMapper.fromNexoReversal(responseHeader, reversalResponse),
                () -> ResponseMapper.fromNexoReversalFailure(responseHeader, reversalResponse));
    }
}
