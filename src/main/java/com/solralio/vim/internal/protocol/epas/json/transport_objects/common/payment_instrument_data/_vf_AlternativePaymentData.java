/*
 * Describes an alternative payment by its brand, how it was entered, and the provider's own
 * transaction ID, which is typed as a transaction identification.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;

import java.io.Serializable;

public class _vf_AlternativePaymentData implements Serializable {
    public String AlternativePaymentBrand;
    public EntryMode EntryMode;
    public TransactionIdentificationType ProviderTransactionID;
}
