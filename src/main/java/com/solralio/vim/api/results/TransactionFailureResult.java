/*
 * Holds the outcome of a failed transaction in final fields, created only through the nested
 * Builder. Callers chain setters and then call build(), which checks that ecrId, serviceId and
 * terminalId are non-empty and that error is non-null before the private constructor copies every
 * builder field. Null receipt, token and token-response lists become empty lists during
 * construction, so those three getters never return null. All other fields are optional and may
 * stay null, and online is false unless it is set.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.common.TransactionType;
import com.solralio.vim.api.common.payment_instrument_data.PaymentInstrumentData;
import com.solralio.vim.api.common.receipt.Receipt;
import com.solralio.vim.api.common.token.Token;
import com.solralio.vim.api.common.token.TokenResponse;

import java.util.Collections;
import java.util.List;

/**
 * This is the final result for all failed transaction types.
 */
public class TransactionFailureResult {

    /**
     * build() enforces only ecrId, terminalId, serviceId and error; additionalReason may be null.
     */
    private final String ecrId;
    private final String terminalId;
    private final String serviceId;
    private final FailureErrorType error;
    private final String additionalReason;

    /**
     * The transaction details from here down are optional; any left unset on the builder stay null
     * here.
     */
    private final TransactionType transactionType;
    private final TransactionId ecrTransactionId;
    private final TransactionId terminalTransactionId;
    private final TransactionId acquirerTransactionId;
    private final TransactionId originalAcquirerTransactionId;
    /**
     * False unless online(true) was called on the builder, because that is the builder field's
     * Java default.
     */
    private final boolean online;
    private final PaymentInstrumentData paymentInstrumentData;

    /**
     * Never null after construction: each list holds either the reference passed to the builder or
     * an empty list.
     */
    private final List<Receipt> receipts;
    private final List<Token> tokens;
    private final List<TokenResponse> tokenResponses;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public FailureErrorType getError() {
        return error;
    }

    public String getAdditionalReason() {
        return additionalReason;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public TransactionId getEcrTransactionId() {
        return ecrTransactionId;
    }

    public TransactionId getTerminalTransactionId() {
        return terminalTransactionId;
    }

    public TransactionId getAcquirerTransactionId() {
        return acquirerTransactionId;
    }

    public TransactionId getOriginalAcquirerTransactionId() {
        return originalAcquirerTransactionId;
    }

    public boolean isOnline() {
        return online;
    }

    public PaymentInstrumentData getPaymentInstrumentData() {
        return paymentInstrumentData;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }

    public List<Token> getTokens() {
        return tokens;
    }

    public List<TokenResponse> getTokenResponses() {
        return tokenResponses;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and everything else uses its own toString, so
        // an unset string prints as 'null' and an empty list prints as [].
        return "TransactionFailureResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", serviceId='" + serviceId + '\'' +
                ", error=" + error +
                ", additionalReason='" + additionalReason + '\'' +
                ", transactionType=" + transactionType +
                ", ecrTransactionId=" + ecrTransactionId +
                ", terminalTransactionId=" + terminalTransactionId +
                ", acquirerTransactionId=" + acquirerTransactionId +
                ", originalAcquirerTransactionId=" + originalAcquirerTransactionId +
                ", online=" + online +
                ", paymentInstrumentData=" + paymentInstrumentData +
                ", receipts=" + receipts +
                ", tokens=" + tokens +
                ", tokenResponses=" + tokenResponses +
                '}';
    }

    /**
     * Called only from Builder.build() after all four checks have passed, so the required fields
     * are already non-empty when copied here.
     */
    private TransactionFailureResult(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        serviceId = builder.serviceId;
        error = builder.error;
        additionalReason = builder.additionalReason;
        transactionType = builder.transactionType;
        ecrTransactionId = builder.ecrTransactionId;
        terminalTransactionId = builder.terminalTransactionId;
        acquirerTransactionId = builder.acquirerTransactionId;
        originalAcquirerTransactionId = builder.originalAcquirerTransactionId;
        online = builder.online;
        paymentInstrumentData = builder.paymentInstrumentData;
        // A null list becomes Collections.emptyList(), which is immutable and throws
        // UnsupportedOperationException on add. A non-null list is kept as the same reference, so
        // later edits to the caller's list show through getReceipts().
        receipts = builder.receipts != null ? builder.receipts : Collections.emptyList();
        tokens = builder.tokens != null ? builder.tokens : Collections.emptyList();
        tokenResponses = builder.tokenResponses != null ? builder.tokenResponses : Collections.emptyList();
    }

    /**
     * Setters can be called in any order and repeated, and the last value wins. build() reads the
     * current fields on every call, so one builder can produce several results.
     */
    public static class Builder {
        private String ecrId;
        private String terminalId;
        private String serviceId;
        private FailureErrorType error;
        private String additionalReason;
        private TransactionType transactionType;
        private TransactionId ecrTransactionId;
        private TransactionId terminalTransactionId;
        private TransactionId acquirerTransactionId;
        private TransactionId originalAcquirerTransactionId;
        /**
         * Defaults to false, so a result reports offline unless online(true) is called.
         */
        private boolean online;
        private PaymentInstrumentData paymentInstrumentData;
        private List<Receipt> receipts;
        private List<Token> tokens;
        private List<TokenResponse> tokenResponses;

        public Builder(){}

        public Builder ecrId(String val) {
            ecrId = val;
            return this;
        }

        public Builder terminalId(String val) {
            terminalId = val;
            return this;
        }

        public Builder serviceId(String val) {
            serviceId = val;
            return this;
        }

        public Builder error(FailureErrorType val) {
            error = val;
            return this;
        }

        public Builder additionalReason(String val) {
            additionalReason = val;
            return this;
        }

        public Builder transactionType(TransactionType val) {
            transactionType = val;
            return this;
        }

        public Builder ecrTransactionId(TransactionId val) {
            ecrTransactionId = val;
            return this;
        }

        public Builder terminalTransactionId(TransactionId val) {
            terminalTransactionId = val;
            return this;
        }

        public Builder acquirerTransactionId(TransactionId val) {
            acquirerTransactionId = val;
            return this;
        }

        public Builder originalAcquirerTransactionId(TransactionId val) {
            originalAcquirerTransactionId = val;
            return this;
        }

        public Builder online(boolean val) {
            online = val;
            return this;
        }

        public Builder paymentInstrumentData(PaymentInstrumentData val) {
            paymentInstrumentData = val;
            return this;
        }

        public Builder receipts(List<Receipt> val) {
            receipts = val;
            return this;
        }

        public Builder tokens(List<Token> val) {
            tokens = val;
            return this;
        }

        public Builder tokenResponses(List<TokenResponse> val) {
            tokenResponses = val;
            return this;
        }

        /**
         * The checks run in this fixed order and stop at the first failure. With both ecrId and
         * error missing, the caller sees only "EcrId is required.". No object is created unless
         * all four checks pass.
         */
        public TransactionFailureResult build() {
            validateEcrId();
            validateServiceId();
            validateTerminalId();
            validateError();
            return new TransactionFailureResult(this);
        }

        private void validateEcrId() {
            // Rejects null and the empty string, but a blank value such as " " has length 1 and
            // passes.
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }

        private void validateServiceId() {
            if (serviceId == null || serviceId.isEmpty()) {
                throw new IllegalArgumentException("ServiceId is required.");
            }
        }

        private void validateTerminalId() {
            if (terminalId == null || terminalId.isEmpty()) {
                throw new IllegalArgumentException("TerminalId is required.");
            }
        }

        private void validateError() {
            // This is only a null check, so any FailureErrorType value is accepted.
            if (error == null) {
                throw new IllegalArgumentException("Error is required.");
            }
        }
    }
}
