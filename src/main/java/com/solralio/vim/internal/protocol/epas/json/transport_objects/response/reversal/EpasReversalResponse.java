/*
 * Data holder for a reversal response, with public fields and no logic. It groups the result
 * status, sale data, POI data, the reversed amount as a BigDecimal, the acquirer data and any
 * receipts.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reversal;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.POIData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.PaymentReceipt;

import java.io.Serializable;
import java.math.BigDecimal;

public class EpasReversalResponse implements java.io.Serializable{
    public Response Response;
    public SaleData SaleData;
    public POIData POIData;
    public BigDecimal ReversedAmount;
    public _vf_ReversalAcquirerData _vf_ReversalAcquirerData;
    /**
     * Because this is an array, a response can carry zero, one or several receipts, and the field
     * stays null when none are set.
     */
    public PaymentReceipt[] PaymentReceipt;
}
