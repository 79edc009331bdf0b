/*
 * Body of a payment reply: the result block, the sale and terminal transaction ids, the payment
 * result with its receipts, and optional token arrays. EpasSaleToPOIResponse holds it under the
 * key PaymentResponse.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token._vf_Token;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token._vf_TokenResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

/**
 * Transport object for an EPAS payment response; the public fields are named exactly as the JSON
 * keys, so renaming one changes the mapping. Unlike nexo, the receipts are carried in
 * PaymentResult.
 */
public class EpasPaymentResponse implements Serializable {
    public Response Response;

    public SaleData SaleData;

    public POIData POIData;

    public EpasPaymentResult PaymentResult;

    /**
     * The array fields may be absent, so a missing list is null rather than empty.
     */
    public _vf_Token[] _vf_Token;

    /**
     * Follows the same rule as _vf_Token: when it is absent it is null, not an empty array.
     */
    public _vf_TokenResponse[] _vf_TokenResponse;
}
