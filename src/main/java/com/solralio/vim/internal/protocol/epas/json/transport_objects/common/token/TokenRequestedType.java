/*
 * Two token scopes, transaction or customer, used by token requests and tokens.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token;

public enum TokenRequestedType {
    Transaction,
    Customer
}
