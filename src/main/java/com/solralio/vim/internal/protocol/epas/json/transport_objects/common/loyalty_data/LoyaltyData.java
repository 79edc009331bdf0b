/*
 * Groups a loyalty account and a loyalty amount with a card acquisition reference that is typed as
 * a transaction identification.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.loyalty_data;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;

import java.io.Serializable;

public class LoyaltyData implements Serializable {
    public TransactionIdentificationType CardAcquisitionReference;
    public LoyaltyAccountID LoyaltyAccountID;
    public LoyaltyAmount LoyaltyAmount;
}
