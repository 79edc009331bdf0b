/*
 * Card acquisition payload that pairs the shared SaleData with the acquisition settings held in
 * CardAcquisitionTransaction.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.card_acquisition;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;

import java.io.Serializable;

public class CardAcquisitionRequest implements Serializable {
    public SaleData SaleData;
    public CardAcquisitionTransaction CardAcquisitionTransaction;
}
