/*
 * Pairs an account operation type with the outcome of its transaction, which is either a success
 * result or a failure result, never both. The private constructor means instances come only from
 * Builder.build. Build rejects a missing operation type and any case other than exactly one
 * result. A reader can therefore tell success from failure by which of the two result getters
 * returns non-null.
 */
package com.solralio.vim.api.common.account;

import com.solralio.vim.api.results.TransactionFailureResult;
import com.solralio.vim.api.results.TransactionResult;

public class AccountOperationResult {

  private final AccountOperationType accountOperation;

  /**
   * Set only when transactionFailureResult is null, since build requires exactly one of the two.
   */
  private final TransactionResult transactionResult;

  private final TransactionFailureResult transactionFailureResult;

  /**
   * @return operation type
   */
  public AccountOperationType getAccountOperation() {
    return accountOperation;
  }

  /**
   * @return transaction result
   */
  public TransactionResult getTransactionResult() {
    return transactionResult;
  }

  /**
   * @return transaction failure result
   */
  public TransactionFailureResult getTransactionFailureResult() {
    return transactionFailureResult;
  }

  @Override
  public String toString() {
    return "AccountOperationResult{"
        + "accountOperation=" + accountOperation
        + ", transactionResult=" + transactionResult
        + ", transactionFailureResult=" + transactionFailureResult
        + '}';
  }

  /**
   * Copies the fields without further checks, relying on build having validated them.
   */
  private AccountOperationResult(final Builder builder) {
    accountOperation = builder.accountOperation;
    transactionResult = builder.transactionResult;
    transactionFailureResult = builder.transactionFailureResult;
  }


  public static final class Builder {

    private AccountOperationType accountOperation;

    private TransactionResult transactionResult;

    private TransactionFailureResult transactionFailureResult;

    /**
     * Should be called for account operation.
     *
     * @param val value
     * @return builder
     */
    public final Builder accountOperation(final AccountOperationType val) {
      accountOperation = val;
      return this;
    }

    /**
     * Should be called for transaction result.
     *
     * @param val value
     * @return builder
     */
    public final Builder transactionResult(final TransactionResult val) {
      transactionResult = val;
      return this;
    }

    /**
     * Should be called for transaction failure result.
     *
     * @param val value
     * @return builder
     */
    public final Builder transactionFailureResult(final TransactionFailureResult val) {
      transactionFailureResult = val;
      return this;
    }

    /**
     * Builds {@code AccountOperationResult} instance.
     *
     * @return AccountOperationResult if no constraints violated
     */
    public final AccountOperationResult build() {
      // The operation type is checked first, so a builder with neither a type nor a result reports
      // the missing type.
      validateAccountOperation();
      validateTransactionResult();
      return new AccountOperationResult(this);
    }

    private void validateAccountOperation() {
      if (accountOperation == null) {
        throw new IllegalArgumentException("Account operation is required.");
      }
    }

    private void validateTransactionResult() {
      // Both null throws here and both set throws below, so only one-of-two passes. For example,
      // setting a failure result on a builder that already holds a success result makes build
      // fail.
      if (transactionResult == null && transactionFailureResult == null) {
        throw new IllegalArgumentException("Transaction result or failure result is required.");
      }
      if (transactionResult != null && transactionFailureResult != null) {
        throw new IllegalArgumentException("Only one transaction result possible.");
      }
    }
  }
}
