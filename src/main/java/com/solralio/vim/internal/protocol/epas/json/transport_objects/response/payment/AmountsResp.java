/*
 * Amounts the terminal reports for a payment: the authorized amount, the cash-back amount and the
 * tip.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Amounts of a payment response; BigDecimal keeps the decimal amounts exact, and an absent amount
 * stays null.
 */
public class AmountsResp implements Serializable {
    /**
     * Compare amounts with compareTo, not equals: under BigDecimal equals, 10.0 and 10.00 differ.
     */
    public BigDecimal AuthorizedAmount;
    public BigDecimal CashBackAmount;
    public BigDecimal TipAmount;
}
