/*
 * Reply to an account selection: the common result block plus the id of the account picked on the
 * terminal.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.SaleAccountID;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

/**
 * Account chosen on the terminal; SaleAccountID may be absent, for example in a failure reply.
 */
public class AccountSelectionResponse implements Serializable {

    public Response Response;

    public SaleAccountID SaleAccountID;
}
