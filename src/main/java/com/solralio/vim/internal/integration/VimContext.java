/*
 * Holds one static context with the configuration and the system information. It is created by the
 * first configure call and read through getInstance.
 */
package com.solralio.vim.internal.integration;

import com.solralio.vim.api.configuration.VimConfig;
import com.solralio.vim.internal.system_information_collector.SystemInformation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VimContext {

    private static final Logger LOG = LoggerFactory.getLogger(VimContext.class);
    /**
     * Null until configure runs, so getInstance returns null before then; TerminalCounter checks
     * for that case.
     */
    private static VimContext instance = null;
    private final VimConfig config;
    private final SystemInformation systemInformation;

    private VimContext(final VimConfig config, final SystemInformation systemInformation) {
        this.config = config;
        this.systemInformation = systemInformation;
    }

    public static VimContext getInstance() {
        return instance;
    }

    /**
     * Only the first call takes effect. Later calls keep the existing context and log the
     * configuration they discard.
     */
    public static void configure(final VimConfig config, final SystemInformation systemInformation) {
        if (instance == null) {
            instance = new VimContext(config, systemInformation);
        } else {
            LOG.warn("VIM already configured. Discarding configuration: {}", config);
        }
    }

    public final VimConfig getConfig() {
        return config;
    }

    public final SystemInformation getSystemInformation() {
        return systemInformation;
    }
}
