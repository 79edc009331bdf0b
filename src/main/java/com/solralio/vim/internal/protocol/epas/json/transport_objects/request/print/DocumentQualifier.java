/*
 * Each constant maps to the DocumentType of the same name in PrintHandler.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print;

/**
 * Kind of printed document; constant names are sent as text.
 */
public enum DocumentQualifier {
    Document,
    CashierReceipt,
    CustomerReceipt
}
