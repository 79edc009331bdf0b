package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.loyalty_data;

/**
 * Allowable values are:
 * · Point
 * · Monetary
 */
public enum LoyaltyUnit {
    /**
     * Constant names are written as-is in the JSON. They set how LoyaltyAmount.AmountValue is
     * read.
     */
    Point,
    Monetary,
}
