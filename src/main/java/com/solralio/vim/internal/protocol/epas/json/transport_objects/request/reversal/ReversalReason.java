/*
 * Reasons a reversal may give; MerchantCancel is the only one defined.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reversal;

/**
 * Constant names are sent as text; renaming one changes the wire value.
 */
public enum ReversalReason {
    MerchantCancel
}
