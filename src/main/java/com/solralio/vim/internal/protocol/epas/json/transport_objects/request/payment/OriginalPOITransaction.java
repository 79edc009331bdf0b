/*
 * Points back to an earlier POI transaction by its ID, sale ID, POI ID and approval code, and says
 * whether its card data may be reused.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;

import java.io.Serializable;

public class OriginalPOITransaction implements Serializable {
    public TransactionIdentificationType POITransactionID;
    public String SaleID; // Associated sale ID
    public String POIID; // Associated POI ID
    public Boolean ReuseCardDataFlag;
    public String ApprovalCode;
}
