/*
 * Amounts for a payment request: the requested amount plus optional cashback, paid, tip and limit
 * amounts. All are BigDecimal so decimals stay exact, and each is null when unset.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment;

import java.io.Serializable;
import java.math.BigDecimal;

public class AmountsReq implements Serializable {
    /**
     * Currency is a free string, and none of the amounts below carries a currency of its own.
     */
    public String Currency;
    public BigDecimal RequestedAmount;
    public BigDecimal CashBackAmount;
    public BigDecimal PaidAmount;
    public BigDecimal TipAmount;
    public BigDecimal MinimumAmountToDeliver;
    public BigDecimal MaximumCashBackAmount;
    public BigDecimal MinimumSplitAmount;
}
