/*
 * Identifies, by ecrId and terminalId, an input request that has been aborted, and holds nothing
 * else. It is built through the nested Builder and keeps both strings as given, null included.
 * Because toString quotes each one, an unset id prints as 'null'.
 */
package com.solralio.vim.api.device_requests.input;

public class InputRequestAbortedData {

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
        return "InputRequestAbortedData{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                '}';
    }

    private InputRequestAbortedData(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
    }

    /**
     * Setters chain by returning this, and a later call for the same field replaces the earlier
     * value.
     */
    public static final class Builder {
        private String ecrId;
        private String terminalId;

        public Builder() {
        }

        public final Builder ecrId(String val) {
            ecrId = val;
            return this;
        }

        public final Builder terminalId(String val) {
            terminalId = val;
            return this;
        }

        public final InputRequestAbortedData build() {
            return new InputRequestAbortedData(this);
        }
    }
}
