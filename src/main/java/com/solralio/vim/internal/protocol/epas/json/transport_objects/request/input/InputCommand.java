/*
 * Kinds of input a terminal prompt can request, from a single key press up to signature capture.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input;

public enum InputCommand {
    GetAnyKey,
    GetConfirmation,
    SiteManager,
    TextString,
    DigitString,
    DecimalString,
    GetFunctionKey,
    GetMenuEntry,
    Password,
    Email,
    Barcode,
    SignatureCapture
}
