/*
 * Holds a read-only snapshot of one account: its id, status, lock owner, operator, currency, and
 * total and remaining amounts. Instances come only from the nested Builder, because the
 * constructor is private. Callers set values on the Builder in any order and then call build.
 * Build checks the required fields, the lock-owner rule and the total-amount range, and throws
 * IllegalArgumentException on the first failure. The constructor copies the Builder's fields and
 * fills a missing remaining amount from the total. Only getters are exposed, so the values cannot
 * change after build.
 */
package com.solralio.vim.api.common.account;

import com.solralio.vim.api.common.CurrencyType;

import java.math.BigDecimal;

public class AccountItem {

  private final AccountId accountId;

  private final AccountStatusType status;

  /**
   * Non-null exactly when status is Locked, as validateAccountLockedBy enforces in both
   * directions.
   */
  private final String accountLockedBy;

  private final String operatorId;

  private final CurrencyType currency;

  private final BigDecimal totalAmount;

  /**
   * Never null on a built instance, because it falls back to totalAmount, which build requires.
   */
  private final BigDecimal remainingAmount;

  /**
   * @return accountId
   */
  public AccountId getAccountId() {
    return accountId;
  }

  /**
   * @return status
   */
  public AccountStatusType getStatus() {
    return status;
  }

  /**
   * @return accountLockedBy
   */
  public String getAccountLockedBy() {
    return accountLockedBy;
  }

  /**
   * @return operatorId
   */
  public String getOperatorId() {
    return operatorId;
  }

  /**
   * @return currency
   */
  public CurrencyType getCurrency() {
    return currency;
  }

  /**
   * @return totalAmount
   */
  public BigDecimal getTotalAmount() {
    return totalAmount;
  }

  /**
   * @return remainingAmount
   */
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

  /**
   * Reached only from Builder.build, so every validation has already passed when the fields are
   * copied.
   */
  private AccountItem(final Builder builder) {
    accountId = builder.accountId;
    status = builder.status;
    accountLockedBy = builder.accountLockedBy;
    operatorId = builder.operatorId;
    currency = builder.currency;
    totalAmount = builder.totalAmount;
    // Example: a builder with totalAmount 50.00 and no remainingAmount yields remainingAmount
    // 50.00, while an explicit 20.00 is kept as given.
    remainingAmount = builder.remainingAmount != null ? builder.remainingAmount
        : builder.totalAmount;
  }


  public static final class Builder {

    /**
     * Upper bound with eight integer digits and six fraction digits. compareTo ignores scale, so
     * 99999999.9999990 passes and 100000000 fails.
     */
    private static final BigDecimal MAX_AMOUNT = new BigDecimal("99999999.999999");

    private AccountId accountId;

    private AccountStatusType status;

    private String accountLockedBy;

    private String operatorId;

    private CurrencyType currency;

    private BigDecimal totalAmount;

    private BigDecimal remainingAmount;

    /**
     * Should be called for account id.
     *
     * @param val value
     * @return builder
     */
    public final Builder accountId(final AccountId val) {
      accountId = val;
      return this;
    }

    /**
     * Should be called for status.
     *
     * @param val value
     * @return builder
     */
    public final Builder status(final AccountStatusType val) {
      status = val;
      return this;
    }

    /**
     * Should be called for accountLockedBy.
     *
     * @param val value
     * @return builder
     */
    public final Builder accountLockedBy(final String val) {
      accountLockedBy = val;
      return this;
    }

    /**
     * Should be called for operator id.
     *
     * @param val value
     * @return builder
     */
    public final Builder operatorId(final String val) {
      operatorId = val;
      return this;
    }

    /**
     * Should be called for currency.
     *
     * @param val value
     * @return builder
     */
    public final Builder currency(final CurrencyType val) {
      currency = val;
      return this;
    }

    /**
     * Should be called for total amount.
     *
     * @param val value
     * @return builder
     */
    public final Builder totalAmount(final BigDecimal val) {
      totalAmount = val;
      return this;
    }

    /**
     * Should be called for remaining amount.
     *
     * @param val value
     * @return builder
     */
    public final Builder remainingAmount(final BigDecimal val) {
      remainingAmount = val;
      return this;
    }

    /**
     * Builds {@code AccountItem} instance.
     *
     * @return AccountItem if no constraints violated
     */
    public final AccountItem build() {
      // Checks run in this order and the first failure throws, so a builder missing both account
      // id and currency reports only the id. The builder keeps its state, so build can be called
      // again after a value is corrected.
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

    private void validateAccountLockedBy() {
      // Two-way rule: Locked needs a lock owner, and any other status must leave it null. With
      // status Open and a lock owner set, the second branch throws. validateStatus runs earlier,
      // so status is non-null here.
      if (status == AccountStatusType.Locked && accountLockedBy == null) {
        throw new IllegalArgumentException("Account locked by is required if account status locked.");
      }
      if (status != AccountStatusType.Locked && accountLockedBy != null) {
        throw new IllegalArgumentException("Account locked by allowed only if status locked.");
      }
    }

    private void validateTotalAmount() {
      if (totalAmount == null) {
        throw new IllegalArgumentException("Total amount is required.");
      }
      // The range check runs before the sign checks. Because compareTo ignores scale, both 0.00
      // and 0 hit the zero branch, and -1 reaches the last branch. Valid totals are therefore
      // strictly above zero and at most MAX_AMOUNT.
      if (totalAmount.compareTo(MAX_AMOUNT) > 0) {
        throw new IllegalArgumentException("Total amount " + totalAmount
            + " is greater than maximum allowed amount " + MAX_AMOUNT);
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
