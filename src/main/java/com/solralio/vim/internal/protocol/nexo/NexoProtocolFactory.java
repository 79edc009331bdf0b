/*
 * Nexo implementation of ProtocolFactory. Each call to createSaleStateHandler returns a new
 * NexoSaleStateHolder, so callers never share a handler.
 */
package com.solralio.vim.internal.protocol.nexo;

import com.solralio.vim.internal.core.NexoSaleStateHolder;
import com.solralio.vim.internal.protocol.ProtocolFactory;
import com.solralio.vim.internal.protocol.SaleStateHandler;

public final class NexoProtocolFactory implements ProtocolFactory {

    @Override
    public final SaleStateHandler createSaleStateHandler() {
        return new NexoSaleStateHolder();
    }
}
