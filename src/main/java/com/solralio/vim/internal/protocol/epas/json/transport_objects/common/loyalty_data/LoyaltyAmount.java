/*
 * Gives a loyalty amount as an exact BigDecimal value, with its unit (points or money) and a
 * currency string.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.loyalty_data;

import java.io.Serializable;
import java.math.BigDecimal;

public class LoyaltyAmount implements Serializable {

    public LoyaltyUnit LoyaltyUnit;
    public String Currency;
    public BigDecimal AmountValue;
}
