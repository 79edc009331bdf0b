/*
 * Holds the reply to a card acquisition as a plain serializable data carrier: the common Response
 * with its result, plus sale and POI data, payment brands, instrument data, loyalty accounts and
 * the _vf_Token and _vf_TokenResponse arrays. It has no behaviour, and every field is a public
 * reference that stays null unless set.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.card_acquisition;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.PaymentInstrumentData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token._vf_Token;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token._vf_TokenResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.LoyaltyAccount;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.POIData;

import java.io.Serializable;

public class CardAcquisitionResponse implements Serializable {

    public Response Response;
    public SaleData SaleData;
    public POIData POIData;
    /**
     * Brands are plain strings rather than enum constants, so any value is kept unchanged.
     */
    public String[] PaymentBrand;
    public PaymentInstrumentData PaymentInstrumentData;
    public LoyaltyAccount[] LoyaltyAccount;
    public _vf_Token[] _vf_Token;
    public _vf_TokenResponse[] _vf_TokenResponse;
}
