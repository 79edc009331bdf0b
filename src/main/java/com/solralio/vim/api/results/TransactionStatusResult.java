/*
 * Holds the answer to a transaction-status request, with the identifiers plus a status type and
 * either a success result or a failure result. It is created through a Builder that applies no
 * checks, so any field may be null. Success is decided only by whether transactionResult is
 * present, and nothing prevents the builder from setting both results or neither.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.TransactionStatusType;

public class TransactionStatusResult {

    private final String ecrId;
    private final String terminalId;
    private final String serviceId;

    private final TransactionStatusType transactionStatusType;
    private final TransactionResult transactionResult;
    private final TransactionFailureResult transactionFailureResult;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getServiceId() {
        return serviceId;
    }

    /**
     * Returns true whenever a TransactionResult was supplied, even if a failure result was also
     * set. When neither is set, it returns false while getTransactionFailureResult() still returns
     * null.
     */
    public boolean isTransactionSuccess() {
        return transactionResult != null;
    }

    public TransactionResult getTransactionResult() {
        return transactionResult;
    }

    public TransactionFailureResult getTransactionFailureResult() {
        return transactionFailureResult;
    }

    public TransactionStatusType getTransactionStatusType() {
        return transactionStatusType;
    }

    @Override
    public String toString() {
        return "TransactionStatusResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", serviceId='" + serviceId + '\'' +
                ", transactionStatusType=" + transactionStatusType +
                ", transactionResult=" + transactionResult +
                ", transactionFailureResult=" + transactionFailureResult +
                '}';
    }

    /**
     * Stores the nested result objects as the same references given to the builder; they are not
     * rebuilt or validated again here.
     */
    private TransactionStatusResult(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        serviceId = builder.serviceId;

        transactionStatusType = builder.transactionStatusType;
        transactionResult = builder.transactionResult;
        transactionFailureResult = builder.transactionFailureResult;
    }

    public static class Builder {
        private String ecrId;
        private String terminalId;
        private String serviceId;

        private TransactionStatusType transactionStatusType;
        private TransactionResult transactionResult;
        private TransactionFailureResult transactionFailureResult;

        public Builder() {
        }

        public Builder ecrId(String val) {
            ecrId = val;
            return this;
        }

        public Builder terminalId(String val) {
            terminalId = val;
            return this;
        }

        public Builder serviceId(String val) {
            serviceId = val;
            return this;
        }

        public Builder transactionStatusType(TransactionStatusType val) {
            transactionStatusType = val;
            return this;
        }

        public Builder transactionResult(TransactionResult val) {
            transactionResult = val;
            return this;
        }

        /**
         * This setter is named transactionFailure, but it fills the transactionFailureResult field
         * that getTransactionFailureResult() returns.
         */
        public Builder transactionFailure(TransactionFailureResult val) {
            transactionFailureResult = val;
            return this;
        }

        /**
         * Creates the object directly with no validation, so an empty builder gives a result whose
         * getters all return null and whose isTransactionSuccess() is false.
         */
        public TransactionStatusResult build() {
            return new TransactionStatusResult(this);
        }
    }
}
