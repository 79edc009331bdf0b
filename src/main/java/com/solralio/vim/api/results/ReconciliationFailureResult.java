/*
 * Describes a failed reconciliation: the ecrId, terminalId and serviceId involved, a
 * FailureErrorType, an optional additionalReason and the ReconciliationType that was attempted.
 * Builder collects the six values through chained setters, and build() passes itself to the
 * private constructor. That constructor copies each value into a final field, so the result cannot
 * change afterwards.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.ReconciliationType;

/**
 * This is the result for a failure of the reconciliation operation.
 *
 */
public class ReconciliationFailureResult {
    private final String ecrId;
    private final String terminalId;
    private final String serviceId;
    private final FailureErrorType error;
    private final String additionalReason;
    private final ReconciliationType reconciliationType;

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

    public ReconciliationType getReconciliationType() {
        return reconciliationType;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, while error and reconciliationType are
        // printed through their own toString. An unset serviceId therefore appears as 'null', and
        // an unset reconciliationType as bare null.
        return "ReconciliationFailureResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", serviceId='" + serviceId + '\'' +
                ", error=" + error +
                ", additionalReason='" + additionalReason + '\'' +
                ", reconciliationType=" + reconciliationType +
                '}';
    }

    /**
     * Copies all six builder fields without validation, so any value that was never set stays
     * null.
     */
    private ReconciliationFailureResult(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        serviceId = builder.serviceId;
        error = builder.error;
        additionalReason = builder.additionalReason;
        reconciliationType = builder.reconciliationType;
    }


    /**
     * Neither this builder nor its setters are declared final, so a subclass may override them.
     * Construction still happens only through build(), because the result's constructor is private
     * to this class.
     */
    public static class Builder {
        private String ecrId;
        private String terminalId;
        private String serviceId;
        private FailureErrorType error;
        private String additionalReason;
        private ReconciliationType reconciliationType;

        public Builder ecrId(String val) {
            ecrId = val;
            return this;
        }

        public Builder terminalId(String val) {
            terminalId = val;
            return this;
        }

        /**
         * Stores the service identifier. Each later call replaces the earlier value and returns
         * the same builder.
         */
        public Builder serviceId(String val) {
            serviceId = val;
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
         * Optional like the other setters; build() does not require it to be called.
         */
        public Builder reconciliationType(ReconciliationType val) {
            reconciliationType = val;
            return this;
        }

        /**
         * Returns a new instance on each call, built from whatever values the builder holds at
         * that moment.
         */
        public ReconciliationFailureResult build() {
            return new ReconciliationFailureResult(this);
        }
    }
}
