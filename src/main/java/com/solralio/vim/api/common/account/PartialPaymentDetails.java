/*
 * Carries the amount requested for a partial payment. Only the nested Builder creates instances,
 * and its build checks that the amount is present, above zero and no larger than MAX_AMOUNT. It
 * throws IllegalArgumentException on the first rule broken.
 */
package com.solralio.vim.api.common.account;

import java.math.BigDecimal;

public class PartialPaymentDetails {

  private final BigDecimal requestedAmount;

  /**
   * @return partial payment requested amount
   */
  public BigDecimal getRequestedAmount() {
    return requestedAmount;
  }

  @Override
  public String toString() {
    return "PartialPaymentDetails{"
        + "requestedAmount=" + requestedAmount
        + '}';
  }

  /**
   * Reached only after validateRequestedAmount has passed, so requestedAmount is never null here.
   */
  private PartialPaymentDetails(final Builder builder) {
    requestedAmount = builder.requestedAmount;
  }


  public static final class Builder {

    /**
     * Same value as the bound in the other amount builders: 99999999.999999 is accepted, while
     * 100000000.00 is rejected.
     */
    private static final BigDecimal MAX_AMOUNT = new BigDecimal("99999999.999999");

    private BigDecimal requestedAmount;

    /**
     * Should be called for requested amount.
     *
     * @param val value
     * @return builder
     */
    public final Builder requestedAmount(final BigDecimal val) {
      requestedAmount = val;
      return this;
    }

    /**
     * Builds {@code PartialPaymentDetails} instance.
     *
     * @return PartialPaymentDetails if no constraints violated
     */
    public final PartialPaymentDetails build() {
      validateRequestedAmount();
      return new PartialPaymentDetails(this);
    }

    /**
     * Checks run in the order null, upper bound, zero, negative. compareTo ignores scale, so 0.000
     * is reported as zero, -3 reaches the last branch, and 0.01 passes.
     */
    private void validateRequestedAmount() {
      if (requestedAmount == null) {
        throw new IllegalArgumentException("Requested amount is required.");
      }
      if (requestedAmount.compareTo(MAX_AMOUNT) > 0) {
        throw new IllegalArgumentException("Requested amount " + requestedAmount
            + " is greater than maximum allowed amount " + MAX_AMOUNT);
      }
      if (requestedAmount.compareTo(BigDecimal.ZERO) == 0) {
        throw new IllegalArgumentException("Requested amount may not be zero.");
      }
      if (requestedAmount.compareTo(BigDecimal.ZERO) < 0) {
        throw new IllegalArgumentException("Requested amount cannot be less than zero.");
      }
    }
  }
}
