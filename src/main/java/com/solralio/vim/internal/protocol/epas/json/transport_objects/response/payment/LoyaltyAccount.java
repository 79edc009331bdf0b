/*
 * A loyalty account read by the terminal: an id object plus the brand text of the programme.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.loyalty_data.LoyaltyAccountID;

import java.io.Serializable;

/**
 * Loyalty account read by the terminal, with the brand of the loyalty programme.
 */
public class LoyaltyAccount implements Serializable {
    public LoyaltyAccountID LoyaltyAccountID;
    public String LoyaltyBrand;
}
