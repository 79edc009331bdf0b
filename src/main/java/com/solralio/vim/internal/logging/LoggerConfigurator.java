/*
 * Contract that each backend-specific class implements to set up file output, level and additivity
 * for the library's logger.
 */
package com.solralio.vim.internal.logging;

import com.solralio.vim.api.configuration.VimConfigException;
import com.solralio.vim.api.configuration.VimLogLevel;

public interface LoggerConfigurator {

    void configure(String logLocation, VimLogLevel logLevel, boolean logAdditivity) throws VimConfigException;
}
