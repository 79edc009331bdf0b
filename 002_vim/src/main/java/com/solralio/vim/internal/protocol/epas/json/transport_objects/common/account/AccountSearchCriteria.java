package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account;

import java.io.Serializable;

/**
 * Filters an account search by one or more statuses and by operator.
 */
public class AccountSearchCriteria implements Serializable {

    public AccountStatus[] AccountStatus;
    public String OperatorID;
}
