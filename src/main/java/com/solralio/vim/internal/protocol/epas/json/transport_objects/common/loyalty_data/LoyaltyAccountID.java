/*
 * Identifies a loyalty account by its LoyaltyID string, along with how the ID was captured, what
 * kind of identifier it is and the support carrying it, reusing the payment-instrument EntryMode
 * and IdentificationType enums.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.loyalty_data;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.IdentificationSupport;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.EntryMode;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.IdentificationType;

import java.io.Serializable;

public class LoyaltyAccountID implements Serializable {

    public EntryMode EntryMode;
    public IdentificationType IdentificationType;
    public IdentificationSupport IdentificationSupport;
    public String LoyaltyID;
}
