/*
 * Holds the ecrId, terminalId, error and optional reason for a failed transaction-status request,
 * created through a Builder that applies no checks, so every field may be null.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.FailureErrorType;

public class TransactionStatusFailureResult {

    private final String ecrId;
    private final String terminalId;
    private final FailureErrorType error;
    private final String additionalReason;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public FailureErrorType getError() {
        return error;
    }

    public String getAdditionalReason() {
        return additionalReason;
    }

    @Override
    public String toString() {
        return "TransactionStatusFailureResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", error=" + error +
                ", additionalReason='" + additionalReason + '\'' +
                '}';
    }

    /**
     * Only copies the four builder fields. The order of the assignments makes no difference,
     * because none of them depends on another.
     */
    private TransactionStatusFailureResult(Builder builder) {
        ecrId = builder.ecrId;
        error = builder.error;
        additionalReason = builder.additionalReason;
        terminalId = builder.terminalId;
    }

    public static final class Builder {
        private String ecrId;
        private String terminalId;
        private FailureErrorType error;
        private String additionalReason;

        public Builder() {}

        public Builder ecrId(String val) {
            ecrId = val;
            return this;
        }

        public Builder terminalId(String val) {
            terminalId = val;
            return this;
        }

        public Builder error(FailureErrorType val) {
            error = val;
            return this;
        }

        public Builder additionalReason(String val) {
            additionalReason = val;
            return this;
        }

        /**
         * Unlike the other result builders, this one validates nothing: a builder with no setters
         * called yields an object whose fields are all null.
         */
        public TransactionStatusFailureResult build() {
            return new TransactionStatusFailureResult(this);
        }
    }
}
