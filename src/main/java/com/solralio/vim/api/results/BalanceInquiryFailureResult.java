/*
 * Immutable failure outcome of a balance inquiry, with ecrId, terminalId, a FailureErrorType and
 * optional reason text. Unlike BalanceInquiryResult, it carries no PaymentAccountStatus. Instances
 * come only from the nested Builder, whose build calls the private constructor without checking
 * any field.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.FailureErrorType;

public class BalanceInquiryFailureResult {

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
        // The string fields are single-quoted, and a null one prints as 'null'. error is printed
        // through its own toString.
        return "BalanceInquiryFailureResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", error=" + error +
                ", additionalReason='" + additionalReason + '\'' +
                '}';
    }

    /**
     * Reads the builder's private fields directly, which the nested class allows, and keeps no
     * link to the builder afterwards.
     */
    private BalanceInquiryFailureResult(Builder builder) {
        this.ecrId = builder.ecrId;
        this.terminalId = builder.terminalId;
        this.error = builder.error;
        this.additionalReason = builder.additionalReason;
    }

    public static class Builder {
        private String ecrId;
        private String terminalId;
        private FailureErrorType error;
        private String additionalReason;

        public Builder ecrId (final String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public Builder terminalId (final String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        public Builder error (final FailureErrorType error) {
            this.error = error;
            return this;
        }

        public Builder additionalReason (final String additionalReason) {
            this.additionalReason = additionalReason;
            return this;
        }

        /**
         * Never throws, so an unset error reaches the caller as null from getError.
         */
        public BalanceInquiryFailureResult build () {
            return new BalanceInquiryFailureResult(this);
        }
    }

}
