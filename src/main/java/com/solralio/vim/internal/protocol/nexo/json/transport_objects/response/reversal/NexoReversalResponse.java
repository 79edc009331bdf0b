/*
 * Serializable holder for a reversal response, reachable as
 * NexoRepeatedResponseMessageBody.ReversalResponse, with the result, POI data, receipts and
 * acquirer data.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.reversal;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.POIData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.PaymentReceipt;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reversal._vf_ReversalAcquirerData;

import java.io.Serializable;
import java.math.BigDecimal;

public class NexoReversalResponse implements Serializable {
    public Response Response;
    
    public POIData POIData;
    
    /**
     * BigDecimal keeps the amount as an exact decimal with no binary rounding; it is null when not
     * set.
     */
    public BigDecimal ReversedAmount;
    
    public PaymentReceipt PaymentReceipt[];
    
    public _vf_ReversalAcquirerData _vf_ReversalAcquirerData;
}
