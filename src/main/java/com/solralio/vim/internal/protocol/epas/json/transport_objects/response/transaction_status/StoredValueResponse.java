/*
 * Stored value response with a status, sale data, POI data and a StoredValueResult. It has the
 * same first three fields as LoyaltyResponse and carries a stored value result where
 * LoyaltyResponse has a loyalty one.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.POIData;

import java.io.Serializable;

public class StoredValueResponse implements Serializable {
    public Response Response;
    public SaleData SaleData;
    public POIData POIData;
    public StoredValueResult StoredValueResult;
}
