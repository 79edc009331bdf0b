/*
 * Reply to a reconciliation request: the result block, the kind of reconciliation done, and the
 * totals split into TransactionTotals groups.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reconciliation.ReconciliationType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

/**
 * Reconciliation reply; TransactionTotals may be absent, leaving the array null.
 */
public class ReconciliationResponse implements Serializable {

    public Response Response;
    /**
     * Uses the request-side ReconciliationType enum, so the request and the reply share the same
     * constants.
     */
    public ReconciliationType ReconciliationType;
    public TransactionTotals[] TransactionTotals;
}
