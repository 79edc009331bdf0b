/*
 * Transport object for reversing an earlier payment. It carries the sale data, the reference to
 * the payment, a reason and an optional amount, each under its own JSON key.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reversal;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.OriginalPOITransaction;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Reversal request; field names are the JSON keys.
 */
public class EpasReversalRequest implements Serializable {
    public SaleData SaleData;
    /**
     * OriginalPOITransaction identifies the payment being reversed.
     */
    public OriginalPOITransaction OriginalPOITransaction;
    /**
     * ReversalReason has the single constant MerchantCancel, so this holds either that value or
     * null.
     */
    public ReversalReason ReversalReason;
    /**
     * BigDecimal keeps the amount exact. When null, the amount is left out of the message.
     */
    public BigDecimal ReversedAmount;
}
