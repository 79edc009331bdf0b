/*
 * Immutable refund request holding one requested amount, made only through the nested Builder,
 * whose build method validates the amount before the private constructor stores it.
 */
package com.solralio.vim.api.common.account;

import com.solralio.vim.internal.common.Defaults;

import java.math.BigDecimal;

public class RefundDetails {

    private final BigDecimal requestedAmount;

    public BigDecimal getRequestedAmount() {
        return requestedAmount;
    }

    @Override
    public String toString() {
        return "RefundDetails{"
            + "requestedAmount=" + requestedAmount
            + '}';
    }

    private RefundDetails(Builder builder) {
        this.requestedAmount = builder.requestedAmount;
    }

    public static final class Builder {
        private BigDecimal requestedAmount;

        public Builder() {
        }

        /**
         * Stores the value without checking it; a null or out-of-range amount is only caught when
         * build runs.
         */
        public final Builder requestedAmount(BigDecimal val) {
            requestedAmount = val;
            return this;
        }

        public final RefundDetails build() {
            validateRequestedAmount();
            return new RefundDetails(this);
        }

        /**
         * A valid amount is non-null, greater than zero and at most Defaults.MAXIMUM_AMOUNT; for
         * example 10.50 passes, while 0 and -1 each throw IllegalArgumentException with their own
         * message.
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
