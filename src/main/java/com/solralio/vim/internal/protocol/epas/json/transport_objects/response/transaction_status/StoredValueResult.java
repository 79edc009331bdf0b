/*
 * Result of one stored value operation: its type, product code, EanUpc, item amount, currency,
 * account status and HostTransactionID. Currency is a plain String, so no code check happens here.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status;

import java.io.Serializable;
import java.math.BigDecimal;

public class StoredValueResult implements Serializable {
    public StoredValueTransactionType StoredValueTransactionType;
    public String ProductCode;
    public String EanUpc;
    public BigDecimal ItemAmount;
    public String Currency;
    public StoredValueAccountStatus StoredValueAccountStatus;
    public String HostTransactionID;
}
