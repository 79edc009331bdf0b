/*
 * Details for a partial payment choice; they are filled in AccountOperationData only when that
 * operation was chosen.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Amount asked for a partial payment; BigDecimal keeps it exact.
 */
public class PartialPaymentDetails implements Serializable {

    public BigDecimal RequestedAmount;
}
