/*
 * Details for a refund choice within AccountOperationData.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Amount asked for a refund; BigDecimal keeps it exact.
 */
public class RefundDetails implements Serializable {

    public BigDecimal RequestedAmount;
}
