/*
 * Enumerates five device targets: cashier and customer displays and inputs, plus a barcode
 * scanner.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

public enum Device {
    CashierDisplay,
    CustomerDisplay,
    CashierInput,
    CustomerInput,
    BarcodeScanner
}
