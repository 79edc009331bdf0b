/*
 * Immutable success outcome of an account selection, holding ecrId, terminalId and the selected
 * AccountId. It is built through the nested Builder, whose build rejects a missing account id
 * before calling the private constructor.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.account.AccountId;

public class AccountSelectionResult {

    private final String ecrId;

    private final String terminalId;

    private final AccountId accountId;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public AccountId getAccountId() {
        return accountId;
    }

    @Override
    public String toString() {
        return "AccountSelectionResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", accountId=" + accountId +
                '}';
    }

    private AccountSelectionResult(Builder builder) {
        this.ecrId = builder.ecrId;
        this.terminalId = builder.terminalId;
        this.accountId = builder.accountId;
    }

    public final static class Builder {

        private String ecrId;

        private String terminalId;

        private AccountId accountId;

        public final Builder ecrId (final String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public final Builder terminalId (final String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        public final Builder accountId (final AccountId accountId) {
            this.accountId = accountId;
            return this;
        }

        /**
         * Validation runs before construction, so this builder never produces an
         * AccountSelectionResult with a null accountId. The ecrId and terminalId are not checked
         * and may be null.
         */
        public final AccountSelectionResult build () {
            validateAccountId();
            return new AccountSelectionResult(this);
        }

        /**
         * Throws IllegalArgumentException with the message "Account id is required." when
         * accountId was never set or was set to null. The builder stays usable, so setting an id
         * and calling build again succeeds.
         */
        private void validateAccountId() {
            if ( this.accountId == null ) {
                throw new IllegalArgumentException("Account id is required.");
            }
        }


    }


}
