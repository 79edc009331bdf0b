/*
 * Identifies a sale account by an ID string and a Date timestamp.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account;

import java.io.Serializable;
import java.util.Date;

public class SaleAccountID implements Serializable {

    public String AccountID;

    public Date TimeStamp;
}
