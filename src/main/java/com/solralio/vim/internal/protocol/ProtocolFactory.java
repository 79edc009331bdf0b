/*
 * Supplies a fresh sale state for each EcrId that SessionMap meets for the first time.
 */
package com.solralio.vim.internal.protocol;

/**
 * Creates the protocol specific sale state handling.
 */
public interface ProtocolFactory {

    SaleStateHandler createSaleStateHandler();
}
