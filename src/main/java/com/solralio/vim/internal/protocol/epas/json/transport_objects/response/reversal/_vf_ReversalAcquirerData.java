/*
 * Holds two transaction identifiers of the same TransactionIdentificationType: one for this
 * transaction and one for the original it refers to.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reversal;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;

import java.io.Serializable;

public class _vf_ReversalAcquirerData implements Serializable {
    public  TransactionIdentificationType AcquirerTransactionID;
    public  TransactionIdentificationType OriginalAcquirerTransactionID;
}
