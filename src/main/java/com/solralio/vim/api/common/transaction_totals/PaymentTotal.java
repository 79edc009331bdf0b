/*
 * Holds one payment total: a TransactionTotalType, a count and a BigDecimal amount, set through
 * the nested Builder. Each Builder setter stores its value and returns the same builder, so calls
 * chain. build() hands the builder to the private constructor, which copies the current fields, so
 * changing the builder afterwards leaves an already built instance unchanged.
 */
package com.solralio.vim.api.common.transaction_totals;

import java.math.BigDecimal;

public class PaymentTotal {
    private final TransactionTotalType transactionTotalType;
    private final int transactionCount;
    private final BigDecimal transactionAmount;

    public TransactionTotalType getTransactionTotalType() {
        return transactionTotalType;
    }

    public int getTransactionCount() {
        return transactionCount;
    }

    public BigDecimal getTransactionAmount() {
        return transactionAmount;
    }

    @Override
    public String toString() {
        return "PaymentTotal{" +
                "transactionTotalType=" + transactionTotalType +
                ", transactionCount=" + transactionCount +
                ", transactionAmount=" + transactionAmount +
                '}';
    }

    private PaymentTotal(Builder builder) {
        this.transactionTotalType = builder.transactionTotalType;
        this.transactionCount = builder.transactionCount;
        this.transactionAmount = builder.transactionAmount;
    }

    public static final class Builder {
        private TransactionTotalType transactionTotalType;
        private int transactionCount;
        private BigDecimal transactionAmount;

        public Builder() {
        }

        public final Builder transactionTotalType(TransactionTotalType val) {
            transactionTotalType = val;
            return this;
        }

        public final Builder transactionCount(int val) {
            transactionCount = val;
            return this;
        }

        public final Builder transactionAmount(BigDecimal val) {
            transactionAmount = val;
            return this;
        }

        /**
         * Nothing is checked here: fields never set stay null for type and amount and zero for the
         * count, and one builder can produce several instances.
         */
        public final PaymentTotal build() {
            return new PaymentTotal(this);
        }
    }
}
