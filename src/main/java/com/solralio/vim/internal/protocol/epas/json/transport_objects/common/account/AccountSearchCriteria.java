package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account;

import java.io.Serializable;

/**
 * Filters an account search by an account id search string, one or more statuses and by operator.
 */
public class AccountSearchCriteria implements Serializable {

    public String AccountIDSearchString;
    public AccountStatus[] AccountStatus;
    public String OperatorID;
}
