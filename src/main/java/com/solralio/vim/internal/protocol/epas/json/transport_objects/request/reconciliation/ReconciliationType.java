/*
 * Kinds of reconciliation that a request names; ReconciliationResponse reuses this enum for its
 * reply.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reconciliation;

/**
 * Constant names are sent as text; renaming one changes the wire value.
 */
public enum ReconciliationType {
    SaleReconciliation,
    AcquirerReconciliation,
    AcquirerSynchronisation,
    PreviousReconciliation
}
