/*
 * Records a successful logout as just the ecrId and terminalId it applied to. Builder's chained
 * setters collect both values, and build() copies them into final fields through the private
 * constructor.
 */
package com.solralio.vim.api.results;

/**
 * This is an instance of class which holds information about successful logout operation
 */
public class LogoutResult {
    private final String ecrId;
    private final String terminalId;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    @Override
    public String toString() {
        return "LogoutResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                '}';
    }

    /**
     * Builder fields that were never set arrive as null, and toString then shows them as 'null' in
     * quotes.
     */
    private LogoutResult(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
    }

    public static final class Builder {
        private String ecrId;
        private String terminalId;

        public final Builder ecrId(String val) {
            ecrId = val;
            return this;
        }

        public final Builder terminalId(String val) {
            terminalId = val;
            return this;
        }

        public final LogoutResult build() {
            return new LogoutResult(this);
        }
    }
}
