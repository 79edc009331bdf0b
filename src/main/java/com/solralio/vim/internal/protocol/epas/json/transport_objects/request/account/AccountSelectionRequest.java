/*
 * Carries an array of account items to choose among.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account;

import java.io.Serializable;

public class AccountSelectionRequest implements Serializable {

    public AccountItem[] AccountItem;

}
