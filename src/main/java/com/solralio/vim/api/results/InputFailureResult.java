/*
 * Immutable failure outcome of an input request, holding ecrId, terminalId, a FailureErrorType,
 * optional reason text and an InputType. Instances are made only by the nested Builder, whose
 * build passes it to the private constructor, which copies each value. No field is checked.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.InputType;

public class InputFailureResult {

    private final String ecrId;

    private final String terminalId;

    private final FailureErrorType error;

    private final String additionalReason;

    /**
     * Copied from the builder as is. It stays null if the inputType setter was never called.
     */
    private final InputType inputType;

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

    public InputType getInputType() {
        return inputType;
    }

    @Override
    public String toString() {
        // inputType and error are printed through their own toString, after and between the
        // single-quoted string fields.
        return "InputFailureResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", error=" + error +
                ", additionalReason='" + additionalReason + '\'' +
                ", inputType=" + inputType +
                '}';
    }

    /**
     * The only constructor, and private, so construction goes through Builder.build. It keeps no
     * reference to the builder.
     */
    private InputFailureResult(Builder builder) {
        this.ecrId = builder.ecrId;
        this.terminalId = builder.terminalId;
        this.error = builder.error;
        this.additionalReason = builder.additionalReason;
        this.inputType = builder.inputType;
    }

    public static final class Builder {
        private String ecrId;
        private String terminalId;
        private FailureErrorType error;
        private String additionalReason;
        private InputType inputType;

        public final Builder ecrId (final String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public final Builder terminalId (final String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        public final Builder error (final FailureErrorType error) {
            this.error = error;
            return this;
        }

        public final Builder additionalReason (final String additionalReason) {
            this.additionalReason =additionalReason;
            return this;
        }

        public final Builder inputType (final InputType inputType) {
            this.inputType = inputType;
            return this;
        }

        /**
         * Always returns a new result and never throws, even when error or inputType is unset.
         */
        public final InputFailureResult build () {
            return new InputFailureResult(this);
        }
    }
}
