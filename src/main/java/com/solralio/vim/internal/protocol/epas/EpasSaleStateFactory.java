/*
 * Implements ProtocolFactory for EPAS, so code that knows only the factory interface obtains an
 * EpasSaleStateHolder as its SaleStateHandler.
 */
package com.solralio.vim.internal.protocol.epas;

import com.solralio.vim.internal.core.EpasSaleStateHolder;
import com.solralio.vim.internal.protocol.ProtocolFactory;
import com.solralio.vim.internal.protocol.SaleStateHandler;

/**
 * Creates the EPAS flavour of sale state handling.
 */
public final class EpasSaleStateFactory implements ProtocolFactory {

    @Override
    public final SaleStateHandler createSaleStateHandler() {
        // A new holder on each call, so handlers never share sale state.
        return new EpasSaleStateHolder();
    }
}
