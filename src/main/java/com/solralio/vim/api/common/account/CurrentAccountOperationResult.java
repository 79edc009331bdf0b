package com.solralio.vim.api.common.account;

import com.solralio.vim.api.common.TransactionId;

/**
 * Identifies the operation currently running on an account. The terminal transaction id is
 * optional and may be null, for example before the terminal has assigned one.
 */
public class CurrentAccountOperationResult {

  private final AccountOperationType accountOperation;

  private final TransactionId terminalTransactionId;

  /**
   * @return account operation type
   */
  public AccountOperationType getAccountOperation() {
    return accountOperation;
  }

  /**
   * @return terminal transaction id
   */
  public TransactionId getTerminalTransactionId() {
    return terminalTransactionId;
  }

  @Override
  public String toString() {
    return "CurrentAccountOperationResult{"
        + "accountOperation=" + accountOperation
        + ", terminalTransactionId=" + terminalTransactionId
        + '}';
  }

  private CurrentAccountOperationResult(final Builder builder) {
    terminalTransactionId = builder.terminalTransactionId;
    accountOperation = builder.accountOperation;
  }


  public static final class Builder {

    private AccountOperationType accountOperation;

    private TransactionId terminalTransactionId;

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
     * Should be called for terminal transaction id.
     *
     * @param val value
     * @return builder
     */
    public final Builder terminalTransactionId(final TransactionId val) {
      terminalTransactionId = val;
      return this;
    }

    /**
     * Builds {@code CurrentAccountOperationResult} instance.
     *
     * @return CurrentAccountOperationResult if no constraints violated
     */
    public final CurrentAccountOperationResult build() {
      validateParameters();
      return new CurrentAccountOperationResult(this);
    }

    /**
     * Only the operation type is checked. terminalTransactionId is allowed to be null.
     */
    private void validateParameters() {
      if (accountOperation == null) {
        throw new IllegalArgumentException("Account operation is required.");
      }
    }
  }
}
