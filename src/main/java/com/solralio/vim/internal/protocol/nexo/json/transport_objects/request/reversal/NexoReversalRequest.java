/*
 * Carries a reversal request: sale data, a reference to the original POI transaction, and the
 * reason for the reversal.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.reversal;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.OriginalPOITransaction;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reversal.ReversalReason;

import java.io.Serializable;
import java.math.BigDecimal;

public class NexoReversalRequest implements Serializable {
   public SaleData SaleData;
   public OriginalPOITransaction OriginalPOITransaction;
   public ReversalReason ReversalReason;
   /**
    * BigDecimal keeps the amount's decimal scale exactly, so a value such as 12.50 is not rounded
    * the way a double might round it.
    */
   public BigDecimal ReversedAmount;
}
