/*
 * The six stored value operation kinds that a StoredValueResult can carry.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status;

public enum StoredValueTransactionType {
    Reserve,Activate,Load, Unload, Reverse,Duplicate
}
