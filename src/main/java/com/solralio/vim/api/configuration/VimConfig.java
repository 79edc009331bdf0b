/*
 * Settings for the library: logging, connection mode, terminal limit and listening port, and
 * defaults for ECR language, currency and transaction id. Values are gathered in the nested
 * Builder, which starts from defaults, refuses to be created without an SLF4J binding, and runs
 * its validations in build() before copying every field into a VimConfig. The default log location
 * is null and build() rejects null, so callers must call logLocation() before build(). Each check
 * throws VimConfigException, and the first failing one ends the build, so a single call reports at
 * most one problem.
 */
package com.solralio.vim.api.configuration;

import com.solralio.vim.api.common.CurrencyType;
import com.solralio.vim.api.common.LanguageType;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.NOPLogger;

/**
 * Configuration class for vim library's API
 */
public final class VimConfig {
    private final VimLogLevel logLevel;
    /**
     * Named an existing directory when build() ran; nothing checks it again later.
     */
    private final String logLocation;
    private final boolean logAdditivity;
    private final VimConnectMode connectMode;
    /**
     * At least 1; the builder rejects zero and negative values.
     */
    private final int maxNumberOfConnectedTerminals;
    /**
     * Between 1024 and 65535 inclusive; the default is 9600.
     */
    private final int terminalListeningPort;
    private final LanguageType defaultEcrLanguage;
    private final CurrencyType defaultCurrency;
    /**
     * At least 1; the default is 1.
     */
    private final int defaultTransactionId;
    private final boolean connectionBrokenDetection;
    private final boolean debugMode;

    public final VimLogLevel getLogLevel() {
        return logLevel;
    }

    public final String getLogLocation() {
        return logLocation;
    }

    public final boolean getLogAdditivity() {
        return logAdditivity;
    }

    public final VimConnectMode getConnectMode() {
        return connectMode;
    }

    public final int getMaxNumberOfConnectedTerminals() {
        return maxNumberOfConnectedTerminals;
    }

    public final int getTerminalListeningPort() {
        return terminalListeningPort;
    }

    public final LanguageType getDefaultEcrLanguage() {
        return defaultEcrLanguage;
    }

    public final CurrencyType getDefaultCurrency() {
        return defaultCurrency;
    }

    public final int getDefaultTransactionId() {
        return defaultTransactionId;
    }

    public final boolean getConnectionBrokenDetection() {
        return connectionBrokenDetection;
    }

    public final boolean getDebugMode() {
        return debugMode;
    }

    private VimConfig(Builder builder) {
        logLevel = builder.logLevel;
        logLocation = builder.logLocation;
        logAdditivity = builder.logAdditivity;
        connectMode = builder.connectMode;
        maxNumberOfConnectedTerminals = builder.maxNumberOfConnectedTerminals;
        terminalListeningPort = builder.terminalListeningPort;
        defaultEcrLanguage = builder.defaultEcrLanguage;
        defaultCurrency = builder.defaultCurrency;
        defaultTransactionId = builder.defaultTransactionId;
        connectionBrokenDetection = builder.connectionBrokenDetection;
        debugMode = builder.debugMode;
    }

    @Override
    public final String toString() {
        return "VimConfig{" +
                "logLevel=" + logLevel +
                ", logLocation='" + logLocation + '\'' +
                ", logAdditivity=" + logAdditivity +
                ", connectMode=" + connectMode +
                ", maxNumberOfConnectedTerminals=" + maxNumberOfConnectedTerminals +
                ", terminalListeningPort=" + terminalListeningPort +
                ", defaultEcrLanguage=" + defaultEcrLanguage +
                ", defaultCurrency=" + defaultCurrency +
                ", defaultTransactionId=" + defaultTransactionId +
                ", connectionBrokenDetection=" + connectionBrokenDetection +
                ", debugMode=" + debugMode +
                '}';
    }

    public static final class Builder {
        /**
         * Serves only to detect whether SLF4J has a binding: without one, LoggerFactory hands back
         * a NOPLogger. Because the field is static, the result is the same for every builder in
         * the JVM.
         */
        private static final Logger logger = LoggerFactory.getLogger(Builder.class);

        /**
         * Lowest accepted port, so ports 0 to 1023 such as 80 or 443 fail validation.
         */
        private static final int MIN_PORT_NUMBER = 1024;
        private static final int MAX_PORT_NUMBER = 65535;  // 2^16 - 1

        /**
         * Defaults apply to any setter not called; all of them pass build() except logLocation,
         * which starts null and must be set.
         */
        private VimLogLevel logLevel = VimLogLevel.DEBUG;
        private String logLocation = null;
        private boolean logAdditivity = false;
        private VimConnectMode connectMode = VimConnectMode.TerminalConnectMode;
        private int maxNumberOfConnectedTerminals = 1;
        private int terminalListeningPort = 9600;
        private LanguageType defaultEcrLanguage = LanguageType.English;
        private CurrencyType defaultCurrency = CurrencyType.EUR;
        private int defaultTransactionId = 1;
        private boolean connectionBrokenDetection = true;
        private boolean debugMode = false;

        /**
         * Throws before any setter can be called, so a missing SLF4J binding surfaces as soon as
         * configuration starts.
         */
        public Builder() throws VimConfigException {
            checkLoggingConfiguration();
        }

        private void checkLoggingConfiguration() throws VimConfigException {
            if (logger instanceof NOPLogger) {
                throw new VimConfigException("No logger binding configured");
            }
        }

        /**
         * The setters only store values; null or out-of-range input is accepted here and rejected
         * later by build().
         */
        public final Builder logLevel(VimLogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public final Builder logLocation(String logLocation) {
            this.logLocation = logLocation;
            return this;
        }

        public final Builder logAdditivity(boolean logAdditivity) {
            this.logAdditivity = logAdditivity;
            return this;
        }

        public final Builder connectMode(VimConnectMode connectMode) {
            this.connectMode = connectMode;
            return this;
        }

        public final Builder maxNumberOfConnectedTerminals(int maxNumberOfConnectedTerminals) {
            this.maxNumberOfConnectedTerminals = maxNumberOfConnectedTerminals;
            return this;
        }

        public final Builder terminalListeningPort(int terminalListeningPort) {
            this.terminalListeningPort = terminalListeningPort;
            return this;
        }

        public final Builder defaultEcrLanguage(LanguageType defaultEcrLanguage) {
            this.defaultEcrLanguage = defaultEcrLanguage;
            return this;
        }

        public final Builder defaultCurrency(CurrencyType defaultCurrency) {
            this.defaultCurrency = defaultCurrency;
            return this;
        }

        public final Builder defaultTransactionId(int defaultTransactionId) {
            this.defaultTransactionId = defaultTransactionId;
            return this;
        }

        public final Builder connectionBrokenDetection(boolean enable) {
            this.connectionBrokenDetection = enable;
            return this;
        }

        public final Builder debugMode(boolean enable) {
            this.debugMode = enable;
            return this;
        }

        /**
         * Runs the checks in this order and stops at the first failure, so a null log location is
         * reported even when the port is also out of range.
         */
        public final VimConfig build() throws VimConfigException {
            validateLogLevel();
            validateLogLocation();
            validateMaxNumberOfConnectedTerminals();
            validateTerminalListeningPort();
            validateDefaultEcrLanguage();
            validateDefaultCurrency();
            validateDefaultTransactionId();
            return new VimConfig(this);
        }

        private void validateLogLevel() throws VimConfigException {
            if (null == logLevel) {
                throw new VimConfigException("Log level cannot be null");
            }
        }

        /**
         * Looks at the file system when build() runs. A path to a regular file passes the
         * existence test and fails the directory test. A relative path resolves against the
         * process working directory.
         */
        private void validateLogLocation() throws VimConfigException {
            if (null == logLocation) {
                throw new VimConfigException("Log location cannot be null");
            }
            File logDir = new File(logLocation);
            if (!logDir.exists()) {
                throw new VimConfigException("Log location does not exist: " + logLocation);
            }
            if (!logDir.isDirectory()) {
                throw new VimConfigException("Log location is not a directory: " + logLocation);
            }
        }

        /**
         * Zero or negative fails: for example, 0 gives "Max connections cannot be 0".
         */
        private void validateMaxNumberOfConnectedTerminals() throws VimConfigException {
            if (maxNumberOfConnectedTerminals <= 0) {
                throw new VimConfigException("Max connections cannot be " + maxNumberOfConnectedTerminals);
            }
        }

        /**
         * The bounds are inclusive: 1024 and 65535 pass, 1023 and 65536 fail.
         */
        private void validateTerminalListeningPort() throws VimConfigException {
            if (terminalListeningPort < MIN_PORT_NUMBER || terminalListeningPort > MAX_PORT_NUMBER) {
                throw new VimConfigException("terminalListeningPort cannot be " + terminalListeningPort);
            }
        }

        private void validateDefaultEcrLanguage() throws VimConfigException {
            if (null == defaultEcrLanguage) {
                throw new VimConfigException("Default ECR language cannot be null");
            }
        }

        private void validateDefaultCurrency() throws VimConfigException {
            if (null == defaultCurrency) {
                throw new VimConfigException("Default currency cannot be null");
            }
        }

        /**
         * The default of 1 is the smallest value accepted.
         */
        private void validateDefaultTransactionId() throws VimConfigException {
            if (defaultTransactionId <= 0) {
                throw new VimConfigException("Default transaction id cannot be " + defaultTransactionId);
            }
        }
    }
}
