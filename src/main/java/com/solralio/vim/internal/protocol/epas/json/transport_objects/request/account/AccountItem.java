/*
 * Describes one sale account: its ID, status, who locked it, the operator, a currency, and total
 * and remaining amounts.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.AccountStatus;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.SaleAccountID;

import java.io.Serializable;
import java.math.BigDecimal;

public class AccountItem implements Serializable {

    public SaleAccountID SaleAccountID;

    public AccountStatus AccountStatus;

    public String AccountLockedBy;

    public String OperatorID;

    public String Currency;

    /**
     * BigDecimal keeps both amounts exact, and both are read against the single Currency field.
     */
    public BigDecimal TotalAmount;

    public BigDecimal RemainingAmount;
    
}
