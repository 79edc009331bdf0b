/*
 * Carries the amount requested for a refund. Instances come only from the nested Builder, whose
 * build requires the amount to be present, strictly positive and at most MAX_AMOUNT. It throws
 * IllegalArgumentException on the first violation.
 */
package com.solralio.vim.api.common.account;

import java.math.BigDecimal;

public class RefundDetails {

  private final BigDecimal requestedAmount;

  /**
   * @return refund requested amount
   */
  public BigDecimal getRequestedAmount() {
    return requestedAmount;
  }

  @Override
  public String toString() {
    return "RefundDetails{"
        + "requestedAmount=" + requestedAmount
        + '}';
  }

  /**
   * Called only from build after the amount checks, so requestedAmount is non-null and in range.
   */
  private RefundDetails(final Builder builder) {
    requestedAmount = builder.requestedAmount;
  }


  public static final class Builder {

    /**
     * The inclusive maximum: a request of exactly 99999999.999999 passes, because only values
     * strictly greater fail.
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
     * Builds {@code RefundDetails} instance.
     *
     * @return RefundDetails if no constraints violated
     */
    public final RefundDetails build() {
      validateRequestedAmount();
      return new RefundDetails(this);
    }

    /**
     * Rules apply in the order missing, too large, zero, negative. Since compareTo ignores scale,
     * 0.00 triggers the zero message rather than the negative one.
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
