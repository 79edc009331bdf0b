/*
 * Repeated response body with one field for each response kind: loyalty, payment, reversal, stored
 * value, card acquisition and card reader APDU. Nothing here limits how many of these fields are
 * set, so code that reads a body has to test each field for null.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.card_acquisition.CardAcquisitionResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.EpasPaymentResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reversal.EpasReversalResponse;

import java.io.Serializable;

public class EpasRepeatedResponseMessageBody implements Serializable {
    public LoyaltyResponse LoyaltyResponse;
    public EpasPaymentResponse PaymentResponse;
    public EpasReversalResponse ReversalResponse;
    public StoredValueResponse StoredValueResponse;
    public CardAcquisitionResponse CardAcquisitionResponse;
    public CardReaderAPDUResponse CardReaderAPDUResponse;
}
