/*
 * Immutable failure outcome of a card information request, with a FailureErrorType and optional
 * reason text. It identifies the request by ecrId, terminalId and serviceId, and by an ecr-side
 * and a terminal-side TransactionId. Values move from the nested Builder's setters into the
 * private constructor when build is called. Nothing is validated, so any identifier may be null.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.TransactionId;

public class CardInfoFailureResult {

    private final String ecrId;
    private final String terminalId;
    private final String serviceId;
    private final FailureErrorType error;
    private final String additionalReason;
    /**
     * These two fields share a type but are set by distinct builder methods. Nothing checks that
     * either is present or that they relate to each other.
     */
    private final TransactionId ecrTransactionId;
    private final TransactionId terminalTransactionId;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public FailureErrorType getError() {
        return error;
    }

    public String getAdditionalReason() {
        return additionalReason;
    }

    public TransactionId getEcrTransactionId() {
        return ecrTransactionId;
    }

    public TransactionId getTerminalTransactionId() {
        return terminalTransactionId;
    }

    @Override
    public String toString() {
        // serviceId is quoted like the other strings, while the two TransactionId values and error
        // rely on their own toString.
        return "CardInfoFailureResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", serviceId='" + serviceId + '\'' +
                ", error=" + error +
                ", additionalReason='" + additionalReason + '\'' +
                ", ecrTransactionId=" + ecrTransactionId +
                ", terminalTransactionId=" + terminalTransactionId +
                '}';
    }

    /**
     * Copies all seven fields in one step, so the result is fixed at build time regardless of
     * later builder changes.
     */
    private CardInfoFailureResult(Builder builder) {
        this.ecrId = builder.ecrId;
        this.terminalId = builder.terminalId;
        this.serviceId = builder.serviceId;
        this.error = builder.error;
        this.additionalReason = builder.additionalReason;
        this.ecrTransactionId = builder.ecrTransactionId;
        this.terminalTransactionId = builder.terminalTransactionId;
    }

    /**
     * Setters return the same builder for chaining, and any field left unset stays null in the
     * built result.
     */
    public static class Builder {
        private String ecrId;
        private String terminalId;
        private String serviceId;
        private FailureErrorType error;
        private String additionalReason;
        private TransactionId ecrTransactionId;
        private TransactionId terminalTransactionId;

        public Builder ecrId (final String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public Builder terminalId (final String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        public Builder serviceId (final String serviceId) {
            this.serviceId = serviceId;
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

        public Builder ecrTransactionId (final TransactionId ecrTransactionId) {
            this.ecrTransactionId = ecrTransactionId;
            return this;
        }

        public Builder terminalTransactionId (final TransactionId terminalTransactionId) {
            this.terminalTransactionId = terminalTransactionId;
            return this;
        }

        /**
         * Creates a new result on each call and performs no checks.
         */
        public CardInfoFailureResult build () {
            return new CardInfoFailureResult(this);
        }
    }

}
