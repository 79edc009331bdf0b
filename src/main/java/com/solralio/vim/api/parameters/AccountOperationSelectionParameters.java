/*
 * Immutable set of inputs for an account operation selection, assembled by the nested Builder:
 * callers set the ECR id and account item, add any number of operation results and optionally a
 * current result, then call build(). build() checks the id first and the account item second,
 * throwing IllegalArgumentException on the first that is missing, and only then hands the builder
 * to the private constructor, which copies each value. The results list is exposed read-only
 * through getAccountOperationResult.
 */
package com.solralio.vim.api.parameters;

import com.solralio.vim.api.common.account.AccountItem;
import com.solralio.vim.api.common.account.AccountOperationResult;
import com.solralio.vim.api.common.account.CurrentAccountOperationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provided parameters for an account operation selection.
 */
public class AccountOperationSelectionParameters {
    private final String ecrId;
    private final AccountItem accountItem;
    private final List<AccountOperationResult> accountOperationResult;
    private final CurrentAccountOperationResult currentAccountOperationResult;

    /**
     * Returns current ECR id.
     *
     * @return Current ECR id.
     */
    public String getEcrId() {
        return ecrId;
    }

    /**
     * Returns account item.
     *
     * @return Account item.
     */
    public AccountItem getAccountItem() {
        return accountItem;
    }

    /**
     * Returns account operation results.
     *
     * @return Account operation results.
     */
    public List<AccountOperationResult> getAccountOperationResult() {
        // Wraps the list in an unmodifiable view, so callers get UnsupportedOperationException if
        // they try to add or remove entries.
        return Collections.unmodifiableList(accountOperationResult);
    }

    /**
     * Returns current account operation result.
     *
     * @return Current account operation result.
     */
    public CurrentAccountOperationResult getCurrentAccountOperationResult() {
        return currentAccountOperationResult;
    }

    @Override
    public String toString() {
        return "AccountOperationSelectionParameters{"
                + "ecrId='"
                + ecrId + '\''
                + ", accountItem="
                + accountItem
                + ", accountOperationResult="
                + accountOperationResult
                + ", currentAccountOperationResult="
                + currentAccountOperationResult
                + '}';
    }

    private AccountOperationSelectionParameters(final Builder builder) {
        this.ecrId = builder.ecrId;
        this.accountItem = builder.accountItem;
        // Keeps the stored list non-null by falling back to an empty list.
        this.accountOperationResult = builder.accountOperationResults != null
                ? builder.accountOperationResults
                : Collections.emptyList();
        this.currentAccountOperationResult = builder.currentAccountOperationResult;
    }


    /**
     * Builder of {@link AccountOperationSelectionParameters}.
     */
    public static class Builder {
        private String ecrId;
        private AccountItem accountItem;
        private final List<AccountOperationResult> accountOperationResults = new ArrayList<>();
        private CurrentAccountOperationResult currentAccountOperationResult;

        public Builder ecrId(final String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public Builder accountItem(final AccountItem val) {
            accountItem = val;
            return this;
        }

        /**
         * Ignores null and any result already present by equals(), so adding the same result twice
         * keeps one entry; the rest keep the order they were added in.
         */
        public Builder addAccountOperationResult(final AccountOperationResult val) {
            if (val != null && !accountOperationResults.contains(val)) {
                accountOperationResults.add(val);
            }
            return this;
        }

        public Builder currentAccountOperationResult(final CurrentAccountOperationResult val) {
            currentAccountOperationResult = val;
            return this;
        }

        /**
         * Checks run in this order, so with both the id and the account item missing the reported
         * error is the one about EcrId.
         */
        public AccountOperationSelectionParameters build() {
            validateEcrId();
            validateAccountItem();
            return new AccountOperationSelectionParameters(this);
        }

        /**
         * Only null and "" fail; a whitespace-only id such as " " passes because isEmpty checks
         * length only.
         */
        private void validateEcrId() {
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }

        /**
         * The current result and the results list are not checked, so a selection can be built
         * with neither set.
         */
        private void validateAccountItem() {
            if (accountItem == null) {
                throw new IllegalArgumentException("Account item is required.");
            }
        }
    }
}
