/*
 * Balance inquiry payload with one payment-account part and one loyalty-account part. Both are
 * plain references that default to null.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.balance_inquiry;

import java.io.Serializable;

public class BalanceInquiryRequest implements Serializable {
    public PaymentAccountReq PaymentAccountReq;
    public LoyaltyAccountReq LoyaltyAccountReq;
}
