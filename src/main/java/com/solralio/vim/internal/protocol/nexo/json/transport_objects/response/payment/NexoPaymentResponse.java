/*
 * Plain serializable holder for a payment response: the common Response result, sale and POI data,
 * the nested NexoPaymentResult, and arrays of loyalty results, receipts and _vf_ tokens. It has no
 * logic, and every field is public and stays null until something assigns it, so readers must
 * check each one before use.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token._vf_Token;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token._vf_TokenResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.LoyaltyResult;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.POIData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.PaymentReceipt;

import java.io.Serializable;

public class NexoPaymentResponse implements Serializable {
    public Response Response;
    
    public SaleData SaleData;
    
    public POIData POIData;
    
    public NexoPaymentResult PaymentResult;

    /**
     * The brackets follow the name, C style, but the field's type is still LoyaltyResult[].
     */
    public LoyaltyResult LoyaltyResult[];
    
    public PaymentReceipt PaymentReceipt[];
    
    public _vf_Token _vf_Token[];
    
    public _vf_TokenResponse _vf_TokenResponse[];
}
