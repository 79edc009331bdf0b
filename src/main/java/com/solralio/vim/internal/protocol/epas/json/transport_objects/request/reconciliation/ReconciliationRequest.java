/*
 * Transport object asking the terminal for a reconciliation of the kind named by
 * ReconciliationType.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reconciliation;

import java.io.Serializable;

/**
 * Reconciliation request; the field name is the JSON key.
 */
public class ReconciliationRequest implements Serializable {
    public ReconciliationType ReconciliationType;
}
