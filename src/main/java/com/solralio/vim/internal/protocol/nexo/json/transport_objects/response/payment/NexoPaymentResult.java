/*
 * Serializable holder for the result part of a payment response, held as
 * NexoPaymentResponse.PaymentResult: payment type, instrument data, amounts, acquirer data and
 * authentication methods, all public with no logic.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.PaymentInstrumentData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.PaymentType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.AmountsResp;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.AuthenticationMethod;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.PaymentAcquirerData;

import java.io.Serializable;

public class NexoPaymentResult implements Serializable {
    public PaymentType PaymentType;
    
    public PaymentInstrumentData PaymentInstrumentData;
    
    public AmountsResp AmountsResp;
    
    /**
     * Boolean rather than boolean, so a flag that was never set stays null instead of reading as
     * false.
     */
    public Boolean MerchantOverrideFlag;
    
    public Boolean OnlineFlag;
    
    public AuthenticationMethod AuthenticationMethod[];
    
    public PaymentAcquirerData PaymentAcquirerData;
}
