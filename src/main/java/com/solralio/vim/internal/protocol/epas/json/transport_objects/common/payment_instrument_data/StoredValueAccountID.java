/*
 * Identifies a stored-value account such as a gift or phone card: provider, owner, expiry, entry
 * mode, identifier type and the ID itself.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

import java.io.Serializable;

public class StoredValueAccountID implements Serializable {
    public StoredValueAccountType StoredValueAccountType;
    public String StoredValueProvider;
    public String OwnerName;
    public String ExpiryDate;
    public EntryMode EntryMode;
    public IdentificationType IdentificationType;
    public String StoredValueID;
}
