/*
 * Names a loyalty account for a balance inquiry by a LoyaltyAccountID and by a card acquisition
 * reference. Either field stays null when it is unset.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.balance_inquiry;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.loyalty_data.LoyaltyAccountID;

import java.io.Serializable;

public class LoyaltyAccountReq implements Serializable {
    public LoyaltyAccountID LoyaltyAccountID;
    /**
     * This is the same TransactionIdentificationType used as CardAcquisitionReference in
     * PaymentAccountReq and PaymentData.
     */
    public TransactionIdentificationType CardAcquisitionReference;
}
