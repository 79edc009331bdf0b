/*
 * Whether a SaleItem has already been paid or not.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment;

public enum _vf_ItemStatus {
    Unpaid,
    Paid
}
