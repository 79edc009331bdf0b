/*
 * Confirms that a context reset succeeded on a logged-in terminal by recording the ecrId,
 * terminalId and serviceId involved. Builder's chained setters gather the three values, and
 * build() passes the builder to the private constructor, which copies them into final fields.
 */
package com.solralio.vim.api.results;

/**
 * This is an instance represents a successful response for a request to reset the context on currently logged in terminal.
 */
public class ResetContextResult {
    private final String ecrId;
    private final String terminalId;
    private final String serviceId;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getServiceId() {
        return serviceId;
    }

    @Override
    public String toString() {
        return "ResetContextResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", serviceId='" + serviceId + '\'' +
                '}';
    }

    /**
     * No value is required; any field whose setter was skipped stays null and prints as 'null' in
     * toString.
     */
    private ResetContextResult(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        serviceId = builder.serviceId;
    }

    public static final class Builder {
        private String ecrId;
        private String terminalId;
        private String serviceId;

        public final Builder ecrId(String val) {
            ecrId = val;
            return this;
        }

        public final Builder terminalId(String val) {
            terminalId = val;
            return this;
        }

        /**
         * Replaces any earlier serviceId and returns the same builder for chaining.
         */
        public final Builder serviceId(String val) {
            serviceId = val;
            return this;
        }

        /**
         * Returns a new instance on every call, built from the builder's values at that time.
         */
        public final ResetContextResult build() {
            return new ResetContextResult(this);
        }
    }
}
