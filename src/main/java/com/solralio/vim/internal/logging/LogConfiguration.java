/*
 * Holds the one LoggerConfigurator for the process and runs it on the first configure call. Later
 * calls only log a warning and leave the existing setup unchanged.
 */
package com.solralio.vim.internal.logging;

import com.solralio.vim.api.configuration.VimConfigException;
import com.solralio.vim.api.configuration.VimLogLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogConfiguration {

    private static final Logger logger = LoggerFactory.getLogger(LogConfiguration.class);

    /**
     * Non-null means a configurator has been created. It is assigned before its configure runs, so
     * if that configure throws, later calls still only warn and do not retry.
     */
    private static LoggerConfigurator instance = null;

    private LogConfiguration() {
        throw new IllegalStateException("Utility class");
    }

    public static void configure(String logLocation, VimLogLevel logLevel,
                                 boolean logAdditivity) throws VimConfigException {
        if (instance == null) {
            instance = LoggerConfiguratorFactory.createLoggerConfigurator();
            instance.configure(logLocation, logLevel, logAdditivity);
        } else {
            logger.warn("Logging already configured");
        }
    }
}
