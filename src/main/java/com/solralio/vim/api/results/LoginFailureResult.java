/*
 * Carries the outcome of a failed login: the ecrId and terminalId involved, a FailureErrorType and
 * a free-text additionalReason. Instances are made only through Builder, whose chained setters
 * collect the values that build() hands to the private constructor. The result has getters but no
 * setters, so it is read-only once built.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.FailureErrorType;

/**
 * This is an instance of the class that indicates a failure in the Login operation.
 *
 * @see FailureErrorType
 */
public class LoginFailureResult {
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
        // additionalReason is wrapped in quotes but error is printed through its own toString. A
        // missing reason therefore prints as 'null', while a missing error prints as bare null.
        return "LoginFailureResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", error=" + error +
                ", additionalReason='" + additionalReason + '\'' +
                '}';
    }

    /**
     * Copies the four builder fields without any checks, so any field whose setter was never
     * called stays null.
     */
    private LoginFailureResult(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        error = builder.error;
        additionalReason = builder.additionalReason;
    }

    public static final class Builder {
        private String ecrId;
        private String terminalId;
        private FailureErrorType error;
        private String additionalReason;

        public final Builder ecrId(String val) {
            ecrId = val;
            return this;
        }

        public final Builder terminalId(String val) {
            terminalId = val;
            return this;
        }

        public final Builder error(FailureErrorType val) {
            error = val;
            return this;
        }

        public final Builder additionalReason(String val) {
            additionalReason = val;
            return this;
        }

        /**
         * Each call yields a separate instance, so one builder can produce several results that
         * differ only by setter calls made between builds.
         */
        public final LoginFailureResult build() {
            return new LoginFailureResult(this);
        }
    }
}
