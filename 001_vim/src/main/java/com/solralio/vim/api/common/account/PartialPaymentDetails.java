/*
 * Immutable request carrying the amount for a partial account payment, created only through its
 * Builder. build rejects a null amount and any amount that is zero, negative or above
 * Defaults.MAXIMUM_AMOUNT, so every instance holds a positive amount within that limit.
 */
package com.solralio.vim.api.common.account;

import com.solralio.vim.internal.common.Defaults;

import java.math.BigDecimal;

/**
 * Request details for executing partial payment on an account.
 *
 * @param requestedAmount         amount to be paid, required
 */
public class PartialPaymentDetails {

    private final BigDecimal requestedAmount;

    public BigDecimal getRequestedAmount() {
        return requestedAmount;
    }

    @Override
    public String toString() {
        return "PartialPaymentDetails{"
            + "requestedAmount=" + requestedAmount
            + '}';
    }

    private PartialPaymentDetails(Builder builder) {
        this.requestedAmount = builder.requestedAmount;
    }

    public static final class Builder {
        private BigDecimal requestedAmount;

        public Builder() {
        }

        public final Builder requestedAmount(BigDecimal val) {
            requestedAmount = val;
            return this;
        }

        public final PartialPaymentDetails build() {
            validateRequestedAmount();
            return new PartialPaymentDetails(this);
        }

        /**
         * Checks run in the order null, above maximum, zero, negative, so a null amount never
         * reaches compareTo. Since compareTo ignores scale, 0.000 fails the zero check, while -5
         * passes the maximum check and fails only the last one.
         */
        private void validateRequestedAmount() {
            if (requestedAmount == null) {
                throw new IllegalArgumentException("Requested amount is required.");
            }

            if (requestedAmount.compareTo(Defaults.MAXIMUM_AMOUNT) > 0) {
                throw new IllegalArgumentException("Requested amount " + requestedAmount + " is greater than maximum allowed amount " + Defaults.MAXIMUM_AMOUNT);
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
