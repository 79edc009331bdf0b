/*
 * Describes a reversal by the terminal transaction it targets and the amount being reversed.
 * Instances come only from the nested Builder. Its build requires the transaction id, then
 * requires a reversed amount above zero and no larger than MAX_AMOUNT. It throws
 * IllegalArgumentException on the first rule broken. The built object is read through getters
 * only.
 */
package com.solralio.vim.api.common.account;

import com.solralio.vim.api.common.TransactionId;

import java.math.BigDecimal;

public class ReversalDetails {

  /**
   * Never null on a built instance, since build rejects a missing id.
   */
  private final TransactionId terminalTransactionId;

  private final BigDecimal reversedAmount;

  /**
   * @return transaction id
   */
  public TransactionId getTerminalTransactionId() {
    return terminalTransactionId;
  }

  /**
   * @return reversed amount
   */
  public BigDecimal getReversedAmount() {
    return reversedAmount;
  }

  @Override
  public String toString() {
    return "ReversalDetails{"
        + "terminalTransactionId=" + terminalTransactionId
        + ", reversedAmount=" + reversedAmount
        + '}';
  }

  /**
   * Reached only from build after both validations, so neither field is null.
   */
  private ReversalDetails(final Builder builder) {
    terminalTransactionId = builder.terminalTransactionId;
    reversedAmount = builder.reversedAmount;
  }


  public static final class Builder {

    /**
     * Inclusive cap on reversedAmount, the same value used by the other amount builders; 100000000
     * is over it and fails.
     */
    private static final BigDecimal MAX_AMOUNT = new BigDecimal("99999999.999999");

    private TransactionId terminalTransactionId;

    private BigDecimal reversedAmount;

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
     * Should be called for reversed amount.
     *
     * @param val value
     * @return builder
     */
    public final Builder reversedAmount(final BigDecimal val) {
      reversedAmount = val;
      return this;
    }

    /**
     * Builds {@code ReversalDetails} instance.
     *
     * @return ReversalDetails instance if no constrains violated
     */
    public final ReversalDetails build() {
      // The id is checked before the amount, so a builder missing both reports the missing id.
      validateTransactionId();
      validateReversedAmount();
      return new ReversalDetails(this);
    }

    private void validateTransactionId() {
      if (terminalTransactionId == null) {
        throw new IllegalArgumentException("Terminal transaction id is required.");
      }
    }

    /**
     * Checks run in the order null, above MAX_AMOUNT, zero, then negative. For example, -5 reaches
     * the final branch, 0.0 hits the zero branch because compareTo ignores scale, and 12.50
     * passes.
     */
    private void validateReversedAmount() {
      if (reversedAmount == null) {
        throw new IllegalArgumentException("Reversed amount is required.");
      }
      if (reversedAmount.compareTo(MAX_AMOUNT) > 0) {
        throw new IllegalArgumentException("Reversed amount " + reversedAmount
            + " is greater than maximum allowed amount " + MAX_AMOUNT);
      }
      if (reversedAmount.compareTo(BigDecimal.ZERO) == 0) {
        throw new IllegalArgumentException("Reversed amount may not be zero.");
      }
      if (reversedAmount.compareTo(BigDecimal.ZERO) < 0) {
        throw new IllegalArgumentException("Reversed amount cannot be less than zero.");
      }
    }
  }
}
