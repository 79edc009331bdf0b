/*
 * Marks a successful print on a terminal printer by recording only the ecrId and terminalId
 * involved. Builder's chained setters gather both values, and build() copies them into final
 * fields through the private constructor.
 */
package com.solralio.vim.api.results;

/**
 * This class represents a successful result for the request to print the message on the terminal printer.
 *
 */
public class PrintResult {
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
        return "PrintResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                '}';
    }

    /**
     * Fields the builder never received stay null, and toString then prints them as 'null' in
     * quotes.
     */
    private PrintResult(Builder builder) {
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

        public final PrintResult build() {
            return new PrintResult(this);
        }
    }
}
