/*
 * Immutable value holding a payment instrument, its current balance and the currency of that
 * balance, as used for a balance inquiry. Instances come only from the nested Builder: setters
 * fill the builder's fields in any order, then build passes the builder to the private
 * constructor, which copies each field once. No field is validated, so any of them may be null
 * when its setter is never called.
 */
package com.solralio.vim.api.common.balance_inquiry;

import com.solralio.vim.api.common.CurrencyType;
import com.solralio.vim.api.common.payment_instrument_data.PaymentInstrumentData;

import java.math.BigDecimal;

public class PaymentAccountStatus {

    private final PaymentInstrumentData paymentInstrumentData;
    private final BigDecimal currentBalance;
    private final CurrencyType currency;

    public PaymentInstrumentData getPaymentInstrumentData() {
        return paymentInstrumentData;
    }

    public BigDecimal getCurrentBalance() {
        return currentBalance;
    }

    public CurrencyType getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        return "PaymentAccountStatus{" +
                ", paymentInstrumentData=" + paymentInstrumentData +
                ", currentBalance=" + currentBalance +
                ", currency=" + currency +
                '}';
    }

    /**
     * Builder fields start null, and calling a setter twice keeps the last value. One builder can
     * produce several instances, and those instances share the same referenced objects.
     */
    public static final class Builder {
        private PaymentInstrumentData paymentInstrumentData;
        private BigDecimal currentBalance;
        private CurrencyType currency;

        public Builder() {
        }

        public final Builder currentBalance(BigDecimal val) {
            currentBalance = val;
            return this;
        }
        public final Builder currency(CurrencyType val) {
            currency = val;
            return this;
        }

        public final Builder paymentInstrumentData(PaymentInstrumentData val) {
            paymentInstrumentData = val;
            return this;
        }

        public final PaymentAccountStatus build() {
            return new PaymentAccountStatus(this);
        }
    }

    private PaymentAccountStatus(Builder builder) {
        this.paymentInstrumentData = builder.paymentInstrumentData;
        this.currentBalance = builder.currentBalance;
        this.currency = builder.currency;
    }
}
