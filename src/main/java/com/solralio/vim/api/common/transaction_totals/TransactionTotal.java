/*
 * Describes a list of PaymentTotal entries together with a payment instrument type, host
 * reconciliation id, card brand and payment currency, set through the nested Builder with chained
 * setters and a final build(). The private constructor copies the builder's fields and turns a
 * missing totals list into an empty one, so getPaymentTotals never returns null.
 */
package com.solralio.vim.api.common.transaction_totals;

import com.solralio.vim.api.common.CurrencyType;
import com.solralio.vim.api.common.payment_instrument_data.PaymentInstrumentType;

import java.util.Collections;
import java.util.List;

public class TransactionTotal {
    private final PaymentInstrumentType paymentInstrumentType;
    private final String hostReconciliationId;
    private final String cardBrand;
    private final CurrencyType paymentCurrency;
    private final List<PaymentTotal> paymentTotals;

    public PaymentInstrumentType getPaymentInstrumentType() {
        return paymentInstrumentType;
    }

    public String getHostReconciliationId() {
        return hostReconciliationId;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public CurrencyType getPaymentCurrency() {
        return paymentCurrency;
    }

    /**
     * When no list was supplied this is Collections.emptyList(), which is immutable, so calling
     * add on it throws UnsupportedOperationException.
     */
    public List<PaymentTotal> getPaymentTotals() {
        return paymentTotals;
    }

    @Override
    public String toString() {
        return "TransactionTotal{" +
                "paymentInstrumentType=" + paymentInstrumentType +
                ", hostReconciliationId='" + hostReconciliationId + '\'' +
                ", cardBrand='" + cardBrand + '\'' +
                ", paymentCurrency=" + paymentCurrency +
                ", paymentTotals=" + paymentTotals +
                '}';
    }

    private TransactionTotal(Builder builder) {
        this.paymentInstrumentType = builder.paymentInstrumentType;
        this.hostReconciliationId = builder.hostReconciliationId;
        this.cardBrand = builder.cardBrand;
        this.paymentCurrency = builder.paymentCurrency;
        // Only the reference is stored, not a copy, so later changes to the list passed to the
        // builder show through getPaymentTotals and toString.
        this.paymentTotals = builder.paymentTotals != null ? builder.paymentTotals : Collections.emptyList();
    }

    public static final class Builder {
        private PaymentInstrumentType paymentInstrumentType;
        private String hostReconciliationId;
        private String cardBrand;
        private CurrencyType paymentCurrency;
        private List<PaymentTotal> paymentTotals;

        public Builder() {
        }

        public final Builder paymentInstrumentType(PaymentInstrumentType val) {
            paymentInstrumentType = val;
            return this;
        }

        public final Builder hostReconciliationId(String val) {
            hostReconciliationId = val;
            return this;
        }

        public final Builder cardBrand(String val) {
            cardBrand = val;
            return this;
        }

        public final Builder paymentCurrency(CurrencyType val) {
            paymentCurrency = val;
            return this;
        }

        /**
         * Passing null, or never calling this, gives an empty totals list once build() runs.
         */
        public final Builder paymentTotals(List<PaymentTotal> val) {
            paymentTotals = val;
            return this;
        }

        public final TransactionTotal build() {
            return new TransactionTotal(this);
        }
    }
}
