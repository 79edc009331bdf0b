/*
 * Immutable holder of the ECR id sent with an abort request, created only through its Builder,
 * whose build() rejects a null or empty id with IllegalArgumentException before the private
 * constructor copies the value.
 */
package com.solralio.vim.api.parameters;

/**
 * Provided parameters for stopping abortable command currently being executed.
 */
public class AbortParameters {

    @Override
    public String toString() {
        return "AbortParameters{"
            + "ecrId='"
            + ecrId
            + '\''
            + '}';
    }

    private final String ecrId;

    /**
     * Returns current ECR id.
     *
     * @return Current ECR id.
     */
    public String getEcrId() {
        return ecrId;
    }

    private AbortParameters(final Builder builder) {
        this.ecrId = builder.ecrId;
    }

    /**
     * Builder of {@link AbortParameters}.
     */
    public static class Builder {

        private String ecrId;

        public Builder ecrId(final String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public AbortParameters build() {
            validateEcrId();
            return new AbortParameters(this);
        }

        /**
         * Runs before construction, so every instance carries a non-empty id; only null and ""
         * fail, while a whitespace-only id such as " " passes.
         */
        private void validateEcrId() {
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }
    }
}
