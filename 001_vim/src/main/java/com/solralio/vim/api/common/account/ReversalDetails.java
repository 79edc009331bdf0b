/*
 * Immutable reversal request pairing a terminal TransactionId with a reversed amount. Values pass
 * through the nested Builder, whose build checks the transaction id first and the amount second,
 * so a builder missing both fails with the transaction id message. The private constructor copies
 * both fields, so any built instance holds a non-null TransactionId and a positive amount no
 * greater than Defaults.MAXIMUM_AMOUNT.
 */
package com.solralio.vim.api.common.account;

import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.internal.common.Defaults;

import java.math.BigDecimal;

/**
 * Request details for executing reversal on an account.
 *
 */
public class ReversalDetails {

    private final TransactionId terminalTransactionId;
    private final BigDecimal reversedAmount;

    public TransactionId getTerminalTransactionId() {
        return terminalTransactionId;
    }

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

    private ReversalDetails(Builder builder) {
        this.terminalTransactionId = builder.terminalTransactionId;
        this.reversedAmount = builder.reversedAmount;
    }

    public static final class Builder {
        private TransactionId terminalTransactionId;
        private BigDecimal reversedAmount;

        public Builder() {
        }

        public final Builder terminalTransactionId(TransactionId val) {
            terminalTransactionId = val;
            return this;
        }

        public final Builder reversedAmount(BigDecimal val) {
            reversedAmount = val;
            return this;
        }

        public final ReversalDetails build() {
            validateTransactionId();
            validateReversedAmount();
            return new ReversalDetails(this);
        }

        /**
         * Only null is rejected here; the TransactionId constructor already guarantees that its
         * own id and timestamp are set.
         */
        private void validateTransactionId() {
            if (terminalTransactionId == null) {
                throw new IllegalArgumentException("Terminal transaction id is required.");
            }
        }

        /**
         * Same amount range as the other request types: 12.00 passes, 0.00 is rejected as zero
         * through the scale-insensitive compareTo, and a negative value passes the maximum check
         * only to fail the final one.
         */
        private void validateReversedAmount() {
            if (reversedAmount == null) {
                throw new IllegalArgumentException("Reversed amount is required.");
            }

            if (reversedAmount.compareTo(Defaults.MAXIMUM_AMOUNT) > 0) {
                throw new IllegalArgumentException("Reversed amount " + reversedAmount + " is greater than maximum allowed amount " + Defaults.MAXIMUM_AMOUNT);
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
