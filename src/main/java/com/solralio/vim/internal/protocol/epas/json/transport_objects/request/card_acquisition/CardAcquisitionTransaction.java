/*
 * Settings for reading a card before a payment: allowed payment and loyalty brands, forced entry
 * modes, loyalty handling, a customer-selection flag and the total amount.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.card_acquisition;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.ForceEntryMode;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.LoyaltyHandling;

import java.io.Serializable;
import java.math.BigDecimal;

public class CardAcquisitionTransaction implements Serializable {
    /**
     * Brands are free strings rather than enum constants, so this class accepts any value.
     */
    public String[] AllowedPaymentBrand;
    public String[] AllowedLoyaltyBrand;
    public ForceEntryMode[] ForceEntryMode;
    public LoyaltyHandling LoyaltyHandling;
    public Boolean ForceCustomerSelectionFlag;
    /**
     * BigDecimal keeps the decimal amount exact, which a double would not.
     */
    public BigDecimal TotalAmount;
}
