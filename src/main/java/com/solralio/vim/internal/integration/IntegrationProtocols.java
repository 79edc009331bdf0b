/*
 * Declares the two supported protocols as shared constants, each validated by
 * IntegrationProtocol.Builder when the class loads.
 */
package com.solralio.vim.internal.integration;

/**
 * The {@link IntegrationProtocol} instances supported by VIM.
 */
public final class IntegrationProtocols {

    public static final IntegrationProtocol EPAS =
            new IntegrationProtocol.Builder()
                    .setProtocolName("EPAS")
                    .setProtocolVersion("2.0")
                    .build();

    public static final IntegrationProtocol NEXO =
            new IntegrationProtocol.Builder()
                    .setProtocolName("VF-NEXO-RETAILER")
                    .setProtocolVersion("1.0")
                    .build();

    /**
     * ALL lists NEXO before EPAS, so code that iterates it sees them in that order.
     */
    public static final IntegrationProtocol[] ALL = {NEXO, EPAS};
}
