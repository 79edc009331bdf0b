/*
 * Pairs a stored value account identifier with its current value, which is held as a BigDecimal so
 * the amount has no binary floating-point rounding.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.StoredValueAccountID;

import java.io.Serializable;
import java.math.BigDecimal;

public class StoredValueAccountStatus implements Serializable {
    public StoredValueAccountID StoredValueAccountID;
    public BigDecimal CurrentValue;
}
