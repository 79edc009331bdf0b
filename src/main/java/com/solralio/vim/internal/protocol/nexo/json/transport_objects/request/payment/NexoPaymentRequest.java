/*
 * Carries a payment request: sale data, transaction, payment data and any loyalty data, reusing
 * the epas types for each part.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.loyalty_data.LoyaltyData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.PaymentData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.PaymentTransaction;

import java.io.Serializable;

public class NexoPaymentRequest implements Serializable {
    public SaleData SaleData;
    public PaymentTransaction PaymentTransaction;
    public PaymentData PaymentData;
    /**
     * The array may hold several loyalty entries, or be null when none is sent.
     */
    public LoyaltyData[] LoyaltyData;
}
