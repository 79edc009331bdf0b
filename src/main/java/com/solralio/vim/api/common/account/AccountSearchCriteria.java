package com.solralio.vim.api.common.account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Filter for account lookups. The status list is never null and holds no duplicates.
 */
public class AccountSearchCriteria {

  private final String accountIdSearchString;

  private final List<AccountStatusType> accountStatus;

  private final String operatorId;

  /**
   * @return matching account id search string
   */
  public String getAccountIdSearchString() {
    return accountIdSearchString;
  }

  /**
   * @return list of account statuses
   */
  public List<AccountStatusType> getAccountStatus() {
    // Returns a read-only view. Callers cannot change the criteria through the returned list.
    return Collections.unmodifiableList(accountStatus);
  }

  /**
   * @return operator id
   */
  public String getOperatorId() {
    return operatorId;
  }

  @Override
  public String toString() {
    return "AccountSearchCriteria{"
        + "accountIdSearchString='" + accountIdSearchString + '\''
        + ", accountStatus=" + accountStatus
        + ", operatorId='" + operatorId + '\''
        + '}';
  }

  private AccountSearchCriteria(final Builder builder) {
    accountIdSearchString = builder.accountIdSearchString;
    // The builder list is always non-null, so the empty-list fallback never applies here. The list
    // is shared with the builder rather than copied.
    accountStatus = builder.accountStatus != null ? builder.accountStatus : Collections.emptyList();
    operatorId = builder.operatorId;
  }


  public static class Builder {

    private String accountIdSearchString;

    private final List<AccountStatusType> accountStatus = new ArrayList<>();

    private String operatorId;

    /**
     * Should be called for account id search string.
     *
     * @param val value
     * @return builder
     */
    public Builder accountIdSearchString(final String val) {
      accountIdSearchString = val;
      return this;
    }

    /**
     * Adds account status type.
     *
     * @param val value
     * @return builder
     */
    public Builder addAccountStatus(final AccountStatusType val) {
      // Null values are ignored and duplicates are skipped, so the list keeps the order of first
      // insertion. An empty list means no status was added.
      if (val != null && !accountStatus.contains(val)) {
        accountStatus.add(val);
      }
      return this;
    }

    /**
     * Should be called for operator id.
     *
     * @param val value
     * @return builder
     */
    public Builder operatorId(final String val) {
      operatorId = val;
      return this;
    }

    public AccountSearchCriteria build() {
      validateParameters();
      return new AccountSearchCriteria(this);
    }

    private void validateParameters() {
      // Only the search string is mandatory. Status and operator id are optional filters.
      if (accountIdSearchString == null) {
        throw new IllegalArgumentException("Account id search string is required.");
      }
    }
  }
}
