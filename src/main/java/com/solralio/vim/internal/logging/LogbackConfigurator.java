/*
 * Configures logback for the "com.solralio.vim" logger with a UTF-8 rolling file appender. The
 * appender writes vim.log in the given directory, zips one archive per day and keeps 7 of them.
 * Each component is bound to the shared LoggerContext and started before it is attached. The
 * appender is attached last, and the mapped level and the additivity flag are set on the logger.
 */
package com.solralio.vim.internal.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import com.solralio.vim.api.configuration.VimLogLevel;

import java.nio.charset.Charset;

import org.slf4j.LoggerFactory;

public class LogbackConfigurator implements LoggerConfigurator {

    private static final String LOG_FILE_NAME = "vim.log";

    /**
     * %d with no pattern uses yyyy-MM-dd, so archives roll daily, for example vim-<date>.log.zip.
     * The .zip suffix triggers compression.
     */
    private static final String LOG_FILE_PATTERN = "vim-%d.log.zip";

    /**
     * Counts rollover periods, so with daily rollover 7 days of archives are kept and older ones
     * are removed.
     */
    private static final int LOG_FILE_MAX_HISTORY = 7;

    private static final String LOGGER_NAME = "com.solralio.vim";

    private static final String LOG_STATEMENT_PATTERN =
            "%d{yyyy.MM.dd HH:mm:ss.SSS} [%-12thread] %-5level %logger{36} - %msg%n";

    @Override
    public void configure(String logLocation, VimLogLevel logLevel, boolean logAdditivity) {
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<>();
        rollingFileAppender.setContext(lc);
        rollingFileAppender.setFile(logLocation + "/" + LOG_FILE_NAME);
        TimeBasedRollingPolicy<ILoggingEvent> rollingPolicy = new TimeBasedRollingPolicy<>();
        rollingPolicy.setContext(lc);
        // The policy needs its parent appender before start, because it works on the appender's
        // active file.
        rollingPolicy.setParent(rollingFileAppender);
        rollingPolicy.setFileNamePattern(logLocation + "/" + LOG_FILE_PATTERN);
        rollingPolicy.setMaxHistory(LOG_FILE_MAX_HISTORY);
        rollingPolicy.start();
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(lc);
        encoder.setCharset(Charset.forName("UTF-8"));
        encoder.setPattern(LOG_STATEMENT_PATTERN);
        encoder.start();
        rollingFileAppender.setEncoder(encoder);
        rollingFileAppender.setRollingPolicy(rollingPolicy);
        // The same object serves as the triggering policy, deciding when to roll as well as how to
        // name and compress the archive.
        rollingFileAppender.setTriggeringPolicy(rollingPolicy);
        // Started only after the encoder and policies are set, since the appender relies on them
        // once running.
        rollingFileAppender.start();
        // The cast holds only when logback backs SLF4J, which is the only case in which the
        // factory selects this class.
        Logger log = (Logger) LoggerFactory.getLogger(LOGGER_NAME);
        log.addAppender(rollingFileAppender);
        log.setLevel(mapToLogbackLevel(logLevel));
        log.setAdditive(logAdditivity);
    }

    /**
     * Unmatched values fall back to WARN.
     */
    private Level mapToLogbackLevel(VimLogLevel logLevel) {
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
