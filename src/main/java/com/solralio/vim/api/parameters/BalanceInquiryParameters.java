/*
 * Immutable carrier for the single ECR id of a balance inquiry; the Builder's build() rejects a
 * null or empty id with IllegalArgumentException, and only then does the private constructor copy
 * it in.
 */
package com.solralio.vim.api.parameters;

/**
 * Provided parameters for a balance inquiry.
 */
public class BalanceInquiryParameters {

    private final String ecrId;

    /**
     * Returns current ECR id.
     *
     * @return Current ECR id.
     */
    public String getEcrId() {
        return ecrId;
    }

    @Override
    public String toString() {
        return "BalanceInquiryParameters{"
                + "ecrId='"
                + ecrId
                + '\''
                + '}';
    }

    private BalanceInquiryParameters(final Builder builder) {
        this.ecrId = builder.ecrId;
    }

    /**
     * Builder of {@link BalanceInquiryParameters}.
     */
    public static class Builder {

        private String ecrId;

        public Builder ecrId(final String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public BalanceInquiryParameters build() {
            validateEcrId();
            return new BalanceInquiryParameters(this);
        }

        /**
         * Only null and "" fail; an id such as " " passes because isEmpty checks length only.
         */
        private void validateEcrId() {
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }
    }
}
