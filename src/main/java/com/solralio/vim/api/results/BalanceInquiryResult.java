package com.solralio.vim.api.results;

import com.solralio.vim.api.common.balance_inquiry.PaymentAccountStatus;

/**
 * The result of a balance inquiry operation containing payment account status information.
 * This class provides details about the current state of a payment account after a balance request.
 * For more details on the structure, refer to the {@link PaymentAccountStatus}.
 *
 * @see PaymentAccountStatus Detailed structure of the payment account status
 */
public class BalanceInquiryResult {

    /**
     * Fields are set only from the builder and never change; paymentAccountStatus may be null
     * because build() does not check it.
     */
    private final String ecrId;
    private final String terminalId;
    private final PaymentAccountStatus paymentAccountStatus;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public PaymentAccountStatus getPaymentAccountStatus() {
        return paymentAccountStatus;
    }

    @Override
    public String toString() {
        return "BalanceInquiryResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", paymentAccountStatus=" + paymentAccountStatus +
                '}';
    }

    /**
     * Snapshot of the builder taken at build time.
     */
    private BalanceInquiryResult(Builder builder) {
        this.ecrId = builder.ecrId;
        this.terminalId = builder.terminalId;
        this.paymentAccountStatus = builder.paymentAccountStatus;
    }

    public static final class Builder {
        private String ecrId;
        private String terminalId;
        private PaymentAccountStatus paymentAccountStatus;

        public final Builder ecrId (final String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public final Builder terminalId (final String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        public final Builder paymentAccountStatus (final PaymentAccountStatus paymentAccountStatus) {
            this.paymentAccountStatus = paymentAccountStatus;
            return this;
        }

        /**
         * No validation, so a result without a payment account status can be built.
         */
        public final BalanceInquiryResult build () {
            return new BalanceInquiryResult(this);
        }
    }

}
