/*
 * Rules for a payment: debit preference, merchant category, customer language, forced entry modes,
 * allowed brands, loyalty handling, acquirer IDs, online/offline forcing and extra approval-screen
 * output.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.ForceEntryMode;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.LoyaltyHandling;

import java.io.Serializable;

public class TransactionConditions implements Serializable {
    public Boolean DebitPreferredFlag;
    public String MerchantCategoryCode;
    public String CustomerLanguage;
    public ForceEntryMode[] ForceEntryMode;
    public String[] AllowedPaymentBrand;
    public String[] AllowedLoyaltyBrand;
    public LoyaltyHandling LoyaltyHandling;
    public String[] AcquirerID;
    /**
     * Offline forcing and online forcing are two separate Booleans, each null when unset, and this
     * class does not check one against the other.
     */
    public Boolean _vf_ForceOfflineFlag;
    public Boolean ForceOnlineFlag;
    public _vf_ApprovalScreenAdditions _vf_ApprovalScreenAdditions;
}
