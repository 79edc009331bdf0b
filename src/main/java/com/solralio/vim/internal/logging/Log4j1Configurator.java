/*
 * Configures log4j 1.x for the "com.solralio.vim" logger. It attaches a UTF-8 file appender that
 * writes vim.log in the given directory and rolls it over daily. It then sets the mapped level and
 * the additivity flag on that logger. Only the appender construction can fail with IOException,
 * which is rethrown as VimConfigException.
 */
package com.solralio.vim.internal.logging;

import com.solralio.vim.api.configuration.VimConfigException;
import com.solralio.vim.api.configuration.VimLogLevel;

import java.io.IOException;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.EnhancedPatternLayout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

class Log4j1Configurator implements LoggerConfigurator {

    private static final String LOG_FILE_NAME = "vim.log";

    /**
     * On rollover the current file is renamed with this suffix, giving
     * vim.log.<year>-<month>-<day>.
     */
    private static final String LOG_FILE_DATE_PATTERN = "'.'yyyy-MM-dd";

    /**
     * Pads the thread name to 12 characters and the level to 5, and prints only the last 3
     * components of the logger name.
     */
    private static final String LOG_STATEMENT_PATTERN = "%d{yyyy.MM.dd HH:mm:ss.SSS} [%-12t] %-5p %c{3} - %m%n";

    private static final String LOGGER_NAME = "com.solralio.vim";

    /**
     * Must stay public because the factory instantiates this package-private class through
     * getConstructor, which finds only public constructors.
     */
    public Log4j1Configurator() {
        //Public no-arg constructor, used for reflective instantiation
    }

    @Override
    public void configure(String logLocation, VimLogLevel logLevel, boolean logAdditivity)
            throws VimConfigException {
        DailyRollingFileAppender fileAppender;
        try {
            fileAppender = new DailyRollingFileAppender(new EnhancedPatternLayout(LOG_STATEMENT_PATTERN),
                    logLocation + "/" + LOG_FILE_NAME, LOG_FILE_DATE_PATTERN);
            fileAppender.setEncoding("UTF-8");
        } catch (IOException e) {
            throw new VimConfigException("Failed to configure logger, logLocation: " + logLocation, e);
        }
        // Re-applies the appender options so that the UTF-8 encoding, set after construction, is
        // used by the file writer.
        fileAppender.activateOptions();

        Logger log = Logger.getLogger(LOGGER_NAME);
        log.setLevel(mapToLog4JLevel(logLevel));
        log.addAppender(fileAppender);
        // When false, events stop at this logger and are not passed to ancestor appenders.
        log.setAdditivity(logAdditivity);
    }

    private Level mapToLog4JLevel(VimLogLevel logLevel) {
        switch (logLevel) {
            case ERROR:
                return Level.ERROR;
            case WARN:
                return Level.WARN;
            case INFO:
                return Level.INFO;
            case DEBUG:
                return Level.DEBUG;
            case TRACE:
                return Level.TRACE;
            case ALL:
                return Level.ALL;
            default:
                return Level.WARN;
        }
    }
}
