/*
 * Identifies a transaction by an ID string plus a java.util.Date timestamp, either of which may be
 * null.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

import java.io.Serializable;
import java.util.Date;

public class TransactionIdentificationType implements Serializable {

    public String TransactionID;
    public Date TimeStamp;
}
