/*
 * Adds a rolling file appender and a logger config for "com.solralio.vim" to the running log4j 2
 * configuration, then refreshes existing loggers. The policy, strategy and layout are built first,
 * all bound to the same Configuration. They are then combined into the appender, which is started,
 * registered and referenced by a new LoggerConfig. The order matters: the appender must exist in
 * the configuration and be started before the logger config uses it. Finally updateLoggers makes
 * live loggers pick up the change. No checked exception is declared here.
 */
package com.solralio.vim.internal.logging;

import com.solralio.vim.api.configuration.VimLogLevel;

import java.nio.charset.Charset;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.TimeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;

class Log4j2Configurator implements LoggerConfigurator {

    private static final String LOG_FILE_NAME = "vim.log";

    /**
     * Rolled files go into a per-month subdirectory under logLocation, one per day. The .zip
     * suffix makes the rollover strategy compress them.
     */
    private static final String LOG_FILE_PATTERN = "${date:yyyy-MM}/vim-%d{yyyy-MM-dd}.log.zip";

    private static final String LOG_STATEMENT_PATTERN = "%d{yyyy.MM.dd HH:mm:ss.SSS} [%-12t] %-5p %c{3} - %m%n";

    private static final String LOG_APPENDER_NAME = "vimRollingAppender";

    private static final String LOGGER_NAME = "com.solralio.vim";

    public Log4j2Configurator() {
        //Public no-arg constructor, used for reflective instantiation
    }

    @Override
    public void configure(String logLocation, VimLogLevel logLevel, boolean logAdditivity) {
        // Modifies the active configuration in place, rather than building a new one.
        final LoggerContext context = (LoggerContext) LogManager.getContext(false);
        final Configuration config = context.getConfiguration();

        String logFile = logLocation + "/" + LOG_FILE_NAME;
        String logFilePattern = logLocation + "/" + LOG_FILE_PATTERN;

        // Interval 1 applies to the smallest unit in the file pattern's %d, which is days, so the
        // log rolls daily. Modulate aligns rollover to day boundaries instead of to the startup
        // time.
        TimeBasedTriggeringPolicy policy = TimeBasedTriggeringPolicy.newBuilder()
                .withInterval(1).withModulate(true).build();

        // Bound to config so that lookups such as ${date:yyyy-MM} in the file pattern can be
        // resolved.
        DefaultRolloverStrategy strategy = DefaultRolloverStrategy.newBuilder()
                .withMax("10").withMin("0").withConfig(config).build();

        PatternLayout layout = PatternLayout.newBuilder()
                .withConfiguration(config).withPattern(LOG_STATEMENT_PATTERN)
                .withCharset(Charset.forName("UTF-8")).build();

        RollingFileAppender appender = RollingFileAppender.newBuilder()
                .withFileName(logFile)
                .withFilePattern(logFilePattern)
                .setName(LOG_APPENDER_NAME)
                .withPolicy(policy)
                .withStrategy(strategy)
                .setLayout(layout)
                .setConfiguration(config)
                .build();

        // An appender built in code is not started by the configuration, so it is started here
        // before any events reach it.
        appender.start();

        config.addAppender(appender);
        // The reference has no level or filter, so it passes every event the logger accepts.
        AppenderRef ref = AppenderRef.createAppenderRef(LOG_APPENDER_NAME, null, null);
        AppenderRef[] refs = new AppenderRef[]{ref};
        // The "true" argument is includeLocation, which captures caller location data for each
        // event.
        LoggerConfig loggerConfig = LoggerConfig.createLogger(
                logAdditivity,
                mapToLog4JLevel(logLevel),
                LOGGER_NAME,
                "true",
                refs,
                null,
                config,
                null);
        // The AppenderRef only names the appender; this call binds the actual instance to the
        // logger config.
        loggerConfig.addAppender(appender, null, null);

        config.addLogger(LOGGER_NAME, loggerConfig);


        // Without this call, loggers already obtained would keep their old configuration.
        context.updateLoggers();
    }

    /**
     * Unmatched values fall back to WARN.
     */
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
