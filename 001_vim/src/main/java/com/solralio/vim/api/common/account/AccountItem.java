/*
 * Immutable account snapshot built only through its nested Builder, which collects fields through
 * chained setters and checks them in build before the private constructor copies them across.
 * build checks account id, currency, status, the locked-by rule and the total amount in that
 * order, so the first missing or bad field decides the exception message. The remaining amount is
 * not validated and falls back to the total when left unset, and operator id has no check at all.
 */
package com.solralio.vim.api.common.account;

import com.solralio.vim.api.common.CurrencyType;
import com.solralio.vim.internal.common.Defaults;

import java.math.BigDecimal;

/**
 * Details of an account.
 *
 * @param accountId               account id, required
 * @param status                  account status, required
 * @param accountLockedBy         identifier of who locked the account; required if the status is locked, allowed only then
 * @param operatorId              operator id, optional
 * @param currency                currency, required
 * @param totalAmount             total account amount, required
 * @param remainingAmount         amount remaining to be paid. If not set the remaining amount is assumed to be the same as totalAmount.
 */
public class AccountItem {

    private final AccountId accountId;
    private final AccountStatusType status;
    private final String accountLockedBy;
    private final String operatorId;
    private final CurrencyType currency;
    private final BigDecimal totalAmount;
    private final BigDecimal remainingAmount;

    public AccountId getAccountId() {
        return accountId;
    }

    public AccountStatusType getStatus() {
        return status;
    }

    public String getAccountLockedBy() {
        return accountLockedBy;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public CurrencyType getCurrency() {
        return currency;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public BigDecimal getRemainingAmount() {
        return remainingAmount;
    }

    @Override
    public String toString() {
        return "AccountItem{"
            + "accountId=" + accountId
            + ", status=" + status
            + ", accountLockedBy='" + accountLockedBy + '\''
            + ", operatorId='" + operatorId + '\''
            + ", currency=" + currency
            + ", totalAmount=" + totalAmount
            + ", remainingAmount=" + remainingAmount
            + '}';
    }

    private AccountItem(Builder builder) {
        this.accountId = builder.accountId;
        this.status = builder.status;
        this.accountLockedBy = builder.accountLockedBy;
        this.operatorId = builder.operatorId;
        this.currency = builder.currency;
        this.totalAmount = builder.totalAmount;
        // An unset remaining amount takes the total: built with total 25.00 and no remaining
        // amount, getRemainingAmount returns 25.00. A remaining amount that was set is kept as
        // given.
        this.remainingAmount = builder.remainingAmount != null ? builder.remainingAmount : builder.totalAmount;
    }

    /**
     * Setters only store a value and return the builder for chaining; nothing is checked until
     * build, and build can be called again after more setter calls to produce another item from
     * the current values.
     */
    public static final class Builder {
        private AccountId accountId;
        private AccountStatusType status;
        private String accountLockedBy;
        private String operatorId;
        private CurrencyType currency;
        private BigDecimal totalAmount;
        private BigDecimal remainingAmount;

        public Builder() {
        }

        public final Builder accountId(AccountId val) {
            accountId = val;
            return this;
        }

        public final Builder status(AccountStatusType val) {
            status = val;
            return this;
        }

        public final Builder accountLockedBy(String val) {
            accountLockedBy = val;
            return this;
        }

        public final Builder operatorId(String val) {
            operatorId = val;
            return this;
        }

        public final Builder currency(CurrencyType val) {
            currency = val;
            return this;
        }

        public final Builder totalAmount(BigDecimal val) {
            totalAmount = val;
            return this;
        }

        public final Builder remainingAmount(BigDecimal val) {
            remainingAmount = val;
            return this;
        }

        /**
         * Each validate step throws IllegalArgumentException on its first failure, so a builder
         * lacking both account id and currency reports only the missing account id.
         */
        public final AccountItem build() {
            validateAccountId();
            validateCurrency();
            validateStatus();
            validateAccountLockedBy();
            validateTotalAmount();
            return new AccountItem(this);
        }

        private void validateAccountId() {
            if (accountId == null) {
                throw new IllegalArgumentException("Account id is required.");
            }
        }

        private void validateCurrency() {
            if (currency == null) {
                throw new IllegalArgumentException("Currency is required.");
            }
        }

        private void validateStatus() {
            if (status == null) {
                throw new IllegalArgumentException("Status is required.");
            }
        }

        /**
         * Locked-by and Locked status go together both ways: status Locked with no locked-by
         * fails, and any other status with a locked-by fails. This runs after validateStatus, so
         * status is never null here.
         */
        private void validateAccountLockedBy() {
            if (status == AccountStatusType.Locked && accountLockedBy == null) {
                throw new IllegalArgumentException("Account locked by is required if account status locked.");
            }

            if (status != AccountStatusType.Locked && accountLockedBy != null) {
                throw new IllegalArgumentException("Account locked by allowed only if status locked.");
            }
        }

        /**
         * The accepted range is above zero up to and including Defaults.MAXIMUM_AMOUNT. Because
         * compareTo ignores scale, 0.00 is rejected as zero, and a value equal to the maximum but
         * written with extra trailing zeros still passes.
         */
        private void validateTotalAmount() {
            if (totalAmount == null) {
                throw new IllegalArgumentException("Total amount is required.");
            }
            if (totalAmount.compareTo(Defaults.MAXIMUM_AMOUNT) > 0) {
                throw new IllegalArgumentException("Total amount " + totalAmount + " is greater than maximum allowed amount " + Defaults.MAXIMUM_AMOUNT);
            }
            if (totalAmount.compareTo(BigDecimal.ZERO) == 0) {
                throw new IllegalArgumentException("Total amount may not be zero.");
            }
            if (totalAmount.compareTo(BigDecimal.ZERO) < 0) {
                throw new IllegalArgumentException("Total amount cannot be less than zero.");
            }
        }
    }
}
