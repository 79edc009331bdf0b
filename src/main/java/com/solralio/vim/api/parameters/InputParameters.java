/*
 * Immutable description of an input request to the POI, built through the Builder from an ECR id,
 * an input type and a timeout in seconds. build() requires a non-empty id and then a non-null
 * input type, throwing IllegalArgumentException for the first one missing, before the private
 * constructor copies all three values.
 */
package com.solralio.vim.api.parameters;

import com.solralio.vim.api.common.InputType;

/**
 * Provided parameters for POI input.
 */
public class InputParameters {

    private final String ecrId;
    private final InputType inputType;
    private final int timeoutInSeconds;

    /**
     * Returns current ECR id.
     *
     * @return Current ECR id.
     */
    public String getEcrId() {
        return ecrId;
    }

    /**
     * Returns type of input request.
     *
     * @return Type of input request.
     */
    public InputType getInputType() {
        return inputType;
    }

    /**
     * Returns timeout in seconds for the command.
     *
     * @return Timeout in seconds for the command.
     */
    public int getTimeoutInSeconds() {
        return timeoutInSeconds;
    }

    @Override
    public String toString() {
        return "InputParameters{"
                + "ecrId='"
                + ecrId
                + '\''
                + ", inputType="
                + inputType
                + ", timeoutInSeconds="
                + timeoutInSeconds
                + '}';
    }

    private InputParameters(final Builder builder) {
        this.ecrId = builder.ecrId;
        this.inputType = builder.inputType;
        this.timeoutInSeconds = builder.timeoutInSeconds;
    }

    /**
     * Builder of {@link InputParameters}.
     */
    public static class Builder {

        private String ecrId;
        private InputType inputType;
        /**
         * Defaults to 0 when timeoutInSeconds is never called; no value, including 0 or a negative
         * one, is rejected by build().
         */
        private int timeoutInSeconds = 0;

        public Builder ecrId(final String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public Builder timeoutInSeconds(final int timeoutInSeconds) {
            this.timeoutInSeconds = timeoutInSeconds;
            return this;
        }

        public Builder inputType(final InputType type) {
            this.inputType = type;
            return this;
        }

        /**
         * With both the id and the input type missing, the id check runs first, so its message is
         * the one thrown.
         */
        public InputParameters build() {
            validateEcrId();
            validateInputType();
            return new InputParameters(this);
        }

        /**
         * Only null and "" fail this check; whitespace-only ids pass.
         */
        private void validateEcrId() {
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }

        /**
         * Any InputType constant passes; only null is rejected.
         */
        private void validateInputType() {
            if (inputType == null) {
                throw new IllegalArgumentException("InputType is required.");
            }
        }
    }
}
