/*
 * Details for a reversal choice within AccountOperationData.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.OriginalPOITransaction;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Reversal to perform: the amount and the payment being reversed.
 */
public class ReversalDetails implements Serializable {

    /**
     * BigDecimal keeps the exact decimal value of the reversed amount.
     */
    public BigDecimal ReversedAmount;

    public OriginalPOITransaction OriginalPOITransaction;
}
