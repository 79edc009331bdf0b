/*
 * Enumerates four QR code encoding modes: Numeric, Alphanumeric, Binary and Kanji.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.barcode;

public enum QRCodeEncodingMode {
    Numeric,
    Alphanumeric,
    Binary,
    Kanji
}
