/*
 * Names of terminal capabilities; POITerminalData stores capabilities as plain strings rather than
 * these constants, so nothing there checks values against them.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login;

public enum  POICapabilities {
  CashierDisplay,CashierError,CashierInput,CustomerDisplay,CustomerError,CustomerInput,PrinterReceipt,PrinterDocument,PrinterVoucher,MagStripe,ICC,EMVContactless,CashHandling,BarcodeScan,ForceOffline,ChipDecisionOverwrite;
}
