/*
 * Top-level payment payload: the shared SaleData, PaymentTransaction for amounts, conditions,
 * items and any original transaction, and PaymentData for type and instrument, plus optional
 * loyalty data.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.loyalty_data.LoyaltyData;

import java.io.Serializable;

public class EpasPaymentRequest implements Serializable {
    public SaleData SaleData;
    public PaymentTransaction PaymentTransaction;
    public PaymentData PaymentData;
    public LoyaltyData[] LoyaltyData;
}
