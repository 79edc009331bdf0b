package com.solralio.vim.api.common.account;

import com.solralio.vim.api.common.TransactionId;

/**
 * Points to the transaction whose receipt is being printed. Both the ECR side id and the terminal
 * side id are required.
 */
public class PrintReceiptDetails {

  private final TransactionId ecrTransactionId;

  private final TransactionId terminalTransactionId;

  /**
   * @return ecr transaction id
   */
  public TransactionId getEcrTransactionId() {
    return ecrTransactionId;
  }

  /**
   * @return terminal transaction id
   */
  public TransactionId getTerminalTransactionId() {
    return terminalTransactionId;
  }

  @Override
  public String toString() {
    return "PrintReceiptDetails{"
        + "ecrTransactionId=" + ecrTransactionId
        + ", terminalTransactionId=" + terminalTransactionId
        + '}';
  }

  private PrintReceiptDetails(final Builder builder) {
    ecrTransactionId = builder.ecrTransactionId;
    terminalTransactionId = builder.terminalTransactionId;
  }


  public static final class Builder {

    private TransactionId ecrTransactionId;

    private TransactionId terminalTransactionId;


    /**
     * Should be called for ecr transaction id.
     *
     * @param val value
     * @return builder
     */
    public final Builder ecrTransactionId(final TransactionId val) {
      ecrTransactionId = val;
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
     * Builds {@code PrintReceiptDetails} instance.
     *
     * @return PrintReceiptDetails if no constraints violated
     */
    public final PrintReceiptDetails build() {
      validateParameters();
      return new PrintReceiptDetails(this);
    }

    private void validateParameters() {
      // The ECR id is checked first, so when both ids are missing only the ECR error is reported.
      if (ecrTransactionId == null) {
        throw new IllegalArgumentException("Ecr transaction id is required.");
      }
      if (terminalTransactionId == null) {
        throw new IllegalArgumentException("Terminal transaction id is required.");
      }
    }
  }
}
