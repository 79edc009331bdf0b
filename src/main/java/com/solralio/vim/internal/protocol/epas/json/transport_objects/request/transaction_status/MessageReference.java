/*
 * Transport object that names an earlier message, so a transaction status request can point at the
 * transaction it asks about.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;

import java.io.Serializable;

/**
 * Identifies an earlier message by its category and the ids of its header.
 */
public class MessageReference implements Serializable {
    public MessageCategory MessageCategory;
    public String ServiceID;
    public String DeviceID;
    public String SaleID;
    public String POIID;
}
