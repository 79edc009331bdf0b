/*
 * Marks whether a check belongs to a person or to a company.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

public enum TypeCode {
    Personal,
    Company,

}
