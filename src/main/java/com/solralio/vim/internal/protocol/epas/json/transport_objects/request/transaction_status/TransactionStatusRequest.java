/*
 * Transport object for a transaction status request; it holds only the reference to the earlier
 * message.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status;

import java.io.Serializable;

/**
 * Asks for the status of the transaction named by MessageReference.
 */
public class TransactionStatusRequest implements Serializable {
    public MessageReference MessageReference;
}
