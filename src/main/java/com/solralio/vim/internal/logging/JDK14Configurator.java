/*
 * Configures java.util.logging for the "com.solralio.vim" logger by attaching a rotating file
 * handler in the given directory, with a custom formatter that writes one line per record plus the
 * full cause chain of any exception. The chosen VimLogLevel is mapped once per target and set on
 * both the handler and the logger. Additivity controls whether records also reach parent handlers.
 * A failure to open the log files is rethrown as VimConfigException.
 */
package com.solralio.vim.internal.logging;

import com.solralio.vim.api.configuration.VimConfigException;
import com.solralio.vim.api.configuration.VimLogLevel;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Configurator of the logging mechanism for JDK14 - implemented by using java.util.logging
 */
public class JDK14Configurator implements LoggerConfigurator {

    /**
     * %g is replaced by the rotation generation, so with LOG_FILE_COUNT of 3 the files are
     * vim-0.log, vim-1.log and vim-2.log, with 0 being the newest.
     */
    private static final String LOG_FILE_PATTERN = "vim-%g.log";

    private static final int LOG_FILE_COUNT = 3;

    /**
     * Byte limit per file before the handler rotates to the next generation.
     */
    private static final int LOG_FILE_MAX_SIZE = 10000000;

    private static final String LOG_STATEMENT_DATE_PATTERN = "yyyy.MM.dd HH:mm:ss.SSS";

    private static final String LOGGER_NAME = "com.solralio.vim";

    @Override
    public void configure(String logLocation, VimLogLevel logLevel, boolean logAdditivity)
            throws VimConfigException {
        try {
            // The final true means append mode, so an existing vim-0.log is continued rather than
            // truncated on startup.
            final FileHandler fileHandler = new FileHandler(logLocation + "/" + LOG_FILE_PATTERN,
                    LOG_FILE_MAX_SIZE, LOG_FILE_COUNT, true);
            fileHandler.setEncoding("UTF-8");
            fileHandler.setFormatter(new Formatter() {
                @Override
                public String format(LogRecord record) {
                    // A fresh SimpleDateFormat per record, because that class is not thread-safe
                    // and must not be shared across concurrent format calls.
                    SimpleDateFormat sdf = new SimpleDateFormat(LOG_STATEMENT_DATE_PATTERN);

                    StringBuilder dest = new StringBuilder(record.getLevel().toString());
                    Throwable thr = record.getThrown();
                    // Pads the level name to 7 characters so messages line up: "INFO" becomes
                    // "INFO   ", while "WARNING" is already 7 and stays as it is.
                    while (dest.length() < 7) {
                        dest.append(" ");
                    }

                    // Uses the raw message text, so any {0}-style parameters in the record are
                    // written as they stand.
                    StringBuilder stringBuilder =
                            new StringBuilder(
                                    sdf.format(new Date(record.getMillis())) + " " + dest + " " + record.getMessage()
                                            + "\r\n");

                    // Walks the cause chain, printing each throwable's toString and every stack
                    // frame. The loop ends when getCause returns null.
                    for (; thr != null; thr = thr.getCause()) {
                        stringBuilder.append(thr.toString()).append("\r\n");
                        StackTraceElement[] stackTrace = thr.getStackTrace();
                        int length = stackTrace.length;

                        for (int i = 0; i < length; ++i) {
                            StackTraceElement element = stackTrace[i];
                            stringBuilder.append("\tat ").append(element.toString()).append("\r\n");
                        }

                        // "Caused by: " is written only when another cause follows, so it prefixes
                        // that cause's toString on the next iteration.
                        if (thr.getCause() != null) {
                            stringBuilder.append("Caused by: ");
                        }
                    }

                    return stringBuilder.toString();
                }
            });
            // The level is set on both the handler and the logger. The logger's level filters
            // records before any handler sees them.
            fileHandler.setLevel(mapToJulLevel(logLevel));
            final Logger logger = Logger.getLogger(LOGGER_NAME);
            logger.addHandler(fileHandler);
            logger.setLevel(mapToJulLevel(logLevel));
            // When true, records also go to the handlers of parent loggers, such as the root
            // logger's.
            logger.setUseParentHandlers(logAdditivity);
        } catch (IOException e) {
            throw new VimConfigException("Failed to configure logger, logLocation: " + logLocation, e);
        }
    }

    /**
     * Maps to java.util.logging levels; DEBUG becomes FINE and TRACE becomes FINEST.
     */
    private Level mapToJulLevel(VimLogLevel logLevel) {
        switch (logLevel) {
            case ERROR:
                return Level.SEVERE;
            case WARN:
                return Level.WARNING;
            case INFO:
                return Level.INFO;
            case DEBUG:
                return Level.FINE;
            case TRACE:
                return Level.FINEST;
            case ALL:
                return Level.ALL;
            // Any unmatched value falls back to WARNING. A null logLevel throws
            // NullPointerException at the switch.
            default:
                return Level.WARNING;
        }
    }
}
