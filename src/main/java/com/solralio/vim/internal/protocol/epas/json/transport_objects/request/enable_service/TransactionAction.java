/*
 * The two actions an EnableServiceRequest can take: start or abort.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.enable_service;

public enum TransactionAction {
    StartTransaction,
    AbortTransaction
}
