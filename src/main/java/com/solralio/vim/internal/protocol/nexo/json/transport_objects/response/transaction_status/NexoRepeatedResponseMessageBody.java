/*
 * Serializable body of a repeated message, with one slot for each kind of response: payment,
 * reversal or card acquisition. Nothing here enforces that only one slot is filled, so callers
 * must test each field for null.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.transaction_status;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.card_acquisition.CardAcquisitionResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.payment.NexoPaymentResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.reversal.NexoReversalResponse;

import java.io.Serializable;

public class NexoRepeatedResponseMessageBody implements Serializable {
    public NexoPaymentResponse PaymentResponse;
    
    public NexoReversalResponse ReversalResponse;
    
    public CardAcquisitionResponse CardAcquisitionResponse;
}
