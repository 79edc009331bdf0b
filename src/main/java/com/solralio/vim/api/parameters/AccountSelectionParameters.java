/*
 * Immutable request data for an account selection: the Builder gathers an ECR id and a list of
 * distinct account items, build() rejects a null or empty id, and the private constructor copies
 * both into the object. The item list is not required, so a selection with no items is valid.
 */
package com.solralio.vim.api.parameters;

import com.solralio.vim.api.common.account.AccountItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provided parameters for an account selection.
 */
public class AccountSelectionParameters {

    private final String ecrId;
    private final List<AccountItem> accountItems;

    /**
     * Builder of {@link AccountSelectionParameters}.
     */
    public static class Builder {

        private String ecrId;
        private final List<AccountItem> accountItems = new ArrayList<>();

        public Builder ecrId(final String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        /**
         * Skips null and items equal to one already added, so two equal items give one entry, in
         * the order first seen.
         */
        public Builder addAccountItem(final AccountItem accountItem) {
            if (accountItem != null && !accountItems.contains(accountItem)) {
                accountItems.add(accountItem);
            }
            return this;
        }

        public AccountSelectionParameters build() {
            validateEcrId();
            return new AccountSelectionParameters(this);
        }

        /**
         * Only null and "" are rejected; whitespace-only ids are accepted.
         */
        private void validateEcrId() {
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }
    }

    /**
     * Returns current ECR id.
     *
     * @return Current ECR id.
     */
    public String getEcrId() {
        return ecrId;
    }

    /**
     * Returns account items.
     *
     * @return Account items.
     */
    public List<AccountItem> getAccountItems() {
        // Returns a read-only view; changing it throws UnsupportedOperationException.
        return Collections.unmodifiableList(accountItems);
    }

    @Override
    public String toString() {
        return "AccountSelectionParameters{"
                + "ecrId='"
                + ecrId
                + '\''
                + ", accountItems="
                + accountItems
                + '}';
    }

    private AccountSelectionParameters(final Builder builder) {
        this.ecrId = builder.ecrId;
        // Keeps the field non-null by falling back to an empty list.
        this.accountItems = builder.accountItems != null
                ? builder.accountItems
                : Collections.emptyList();
    }
}
