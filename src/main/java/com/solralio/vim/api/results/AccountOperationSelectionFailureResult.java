/*
 * Holds an immutable failure outcome for an account operation selection: ecrId, terminalId, a
 * FailureErrorType, an optional text reason and the AccountId involved. Instances are created only
 * through the nested Builder. Its setters collect the values, and build passes the builder to the
 * private constructor, which copies each field once. No field is checked, so any of them may be
 * null.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.account.AccountId;

public class AccountOperationSelectionFailureResult {

    private final String ecrId;

    private final String terminalId;

    private final FailureErrorType error;

    private final String additionalReason;

    private final AccountId accountId;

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

    public AccountId getAccountId() {
        return accountId;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, while error and accountId use their own
        // toString. A null ecrId prints as ecrId='null', not as an empty value.
        return "AccountOperationSelectionFailureResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", error=" + error +
                ", additionalReason='" + additionalReason + '\'' +
                ", accountId=" + accountId +
                '}';
    }

    /**
     * Copies all five builder fields into final fields, so later setter calls on the same Builder
     * do not change an object already built.
     */
    private AccountOperationSelectionFailureResult(Builder builder) {
        this.ecrId = builder.ecrId;
        this.terminalId = builder.terminalId;
        this.error = builder.error;
        this.additionalReason = builder.additionalReason;
        this.accountId = builder.accountId;
    }


    public static class Builder {
        private String ecrId;
        private String terminalId;
        private FailureErrorType error;
        private String additionalReason;
        private AccountId accountId;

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

        public Builder accountId (final AccountId accountId) {
            this.accountId = accountId;
            return this;
        }

        /**
         * Performs no validation. Each call creates a new result from the current builder values,
         * so one builder can produce several results.
         */
        public AccountOperationSelectionFailureResult build () {
            return new AccountOperationSelectionFailureResult(this);
        }
    }
}
