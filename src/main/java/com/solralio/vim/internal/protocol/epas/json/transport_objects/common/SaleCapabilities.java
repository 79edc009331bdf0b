/*
 * Enumerates seventeen sale capability flags, covering cashier and customer status, display, input
 * and error, printing, card readers and signature handling; SaleTerminalData holds an array of
 * them.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

public enum SaleCapabilities {
    CashierStatus,
    CashierError,
    CashierDisplay,
    POIReplication,
    CashierInput,
    CustomerAssistance,
    CustomerDisplay,
    CustomerError,
    CustomerInput,
    PrinterReceipt,
    PrinterDocument,
    PrinterVoucher,
    MagStripe,
    ICC,
    EMVContactless,
    SignatureCapture,
    SignatureVerification
}
