/*
 * Holds the outcome of a successful transaction, created only through the nested Builder. build()
 * checks the identifiers and the authorized amount, and then the private constructor copies the
 * builder fields. The ecrTransactionId check is skipped for Reversal transactions, while
 * terminalTransactionId is always checked. The authenticationMethods, receipts, tokens and
 * tokenResponses lists are replaced with empty lists when null, so their getters never return
 * null. The other optional fields, including authenticationMethod, cashbackAmount and tipAmount,
 * stay null when unset.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.AuthenticationMethodType;
import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.common.TransactionType;
import com.solralio.vim.api.common.payment_instrument_data.PaymentInstrumentData;
import com.solralio.vim.api.common.receipt.Receipt;
import com.solralio.vim.api.common.token.Token;
import com.solralio.vim.api.common.token.TokenResponse;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

/**
 * This is the final result for all successful transaction types.
 */
public class TransactionResult {

    private final String ecrId;
    private final String terminalId;
    private final String serviceId;
    private final TransactionType transactionType;
    private final TransactionId ecrTransactionId;
    private final TransactionId terminalTransactionId;
    /**
     * The acquirer identifiers, the reconciliation id and approvalCode are not checked by build()
     * and may be null or empty.
     */
    private final String acquirerMerchantId;
    private final String acquirerTerminalId;
    private final TransactionId acquirerTransactionId;
    private final TransactionId originalAcquirerTransactionId;
    private final String terminalReconciliationId;
    /**
     * Always non-null and within (0, MAX_AMOUNT] once built, because build() rejects any other
     * value.
     */
    private final BigDecimal authorizedAmount;
    /**
     * Unlike authorizedAmount, cashbackAmount and tipAmount have no range or null check, so they
     * may be null, zero or negative.
     */
    private final BigDecimal cashbackAmount;
    private final BigDecimal tipAmount;
    private final boolean online;
    /**
     * The single method has no default and may be null, unlike the list below, which becomes empty
     * when unset.
     */
    private final AuthenticationMethodType authenticationMethod;
    private final List<AuthenticationMethodType> authenticationMethods;
    private final String approvalCode;
    private final PaymentInstrumentData paymentInstrumentData;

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

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public TransactionId getEcrTransactionId() {
        return ecrTransactionId;
    }

    public TransactionId getTerminalTransactionId() {
        return terminalTransactionId;
    }

    public String getAcquirerMerchantId() {
        return acquirerMerchantId;
    }

    public String getAcquirerTerminalId() {
        return acquirerTerminalId;
    }

    public TransactionId getAcquirerTransactionId() {
        return acquirerTransactionId;
    }

    public TransactionId getOriginalAcquirerTransactionId() {
        return originalAcquirerTransactionId;
    }

    public String getTerminalReconciliationId() {
        return terminalReconciliationId;
    }

    public BigDecimal getAuthorizedAmount() {
        return authorizedAmount;
    }

    public BigDecimal getCashbackAmount() {
        return cashbackAmount;
    }

    public BigDecimal getTipAmount() {
        return tipAmount;
    }

    public boolean isOnline() {
        return online;
    }

    public AuthenticationMethodType getAuthenticationMethod() {
        return authenticationMethod;
    }

    public List<AuthenticationMethodType> getAuthenticationMethods() {
        return authenticationMethods;
    }

    public String getApprovalCode() {
        return approvalCode;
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
        // String fields appear in single quotes and BigDecimal amounts print through
        // BigDecimal.toString, so an amount built from "10.50" prints as 10.50 with its scale
        // kept.
        return "TransactionResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", serviceId='" + serviceId + '\'' +
                ", transactionType=" + transactionType +
                ", ecrTransactionId=" + ecrTransactionId +
                ", terminalTransactionId=" + terminalTransactionId +
                ", acquirerMerchantId='" + acquirerMerchantId + '\'' +
                ", acquirerTerminalId='" + acquirerTerminalId + '\'' +
                ", acquirerTransactionId=" + acquirerTransactionId +
                ", originalAcquirerTransactionId=" + originalAcquirerTransactionId +
                ", terminalReconciliationId='" + terminalReconciliationId + '\'' +
                ", authorizedAmount=" + authorizedAmount +
                ", cashbackAmount=" + cashbackAmount +
                ", tipAmount=" + tipAmount +
                ", online=" + online +
                ", authenticationMethod=" + authenticationMethod +
                ", authenticationMethods=" + authenticationMethods +
                ", approvalCode='" + approvalCode + '\'' +
                ", paymentInstrumentData=" + paymentInstrumentData +
                ", receipts=" + receipts +
                ", tokens=" + tokens +
                ", tokenResponses=" + tokenResponses +
                '}';
    }

    /**
     * Runs only after build() has validated the builder, so ecrId, terminalId, serviceId,
     * terminalTransactionId and authorizedAmount are already known to be valid here.
     */
    private TransactionResult(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        serviceId = builder.serviceId;
        transactionType = builder.transactionType;
        ecrTransactionId = builder.ecrTransactionId;
        terminalTransactionId = builder.terminalTransactionId;
        acquirerMerchantId = builder.acquirerMerchantId;
        acquirerTerminalId = builder.acquirerTerminalId;
        acquirerTransactionId = builder.acquirerTransactionId;
        originalAcquirerTransactionId = builder.originalAcquirerTransactionId;
        terminalReconciliationId = builder.terminalReconciliationId;
        authorizedAmount = builder.authorizedAmount;
        cashbackAmount = builder.cashbackAmount;
        tipAmount = builder.tipAmount;
        online = builder.online;
        authenticationMethod = builder.authenticationMethod;
        // A null list becomes the immutable Collections.emptyList(). A non-null list is kept as
        // the same reference the caller passed in, and the same applies to the three lists below.
        authenticationMethods = builder.authenticationMethods != null ? builder.authenticationMethods : Collections.emptyList();
        approvalCode = builder.approvalCode;
        paymentInstrumentData = builder.paymentInstrumentData;
        receipts = builder.receipts != null ? builder.receipts : Collections.emptyList();
        tokens = builder.tokens != null ? builder.tokens : Collections.emptyList();
        tokenResponses = builder.tokenResponses != null ? builder.tokenResponses : Collections.emptyList();
    }

    /**
     * The builder is mutable and reusable: setters overwrite earlier values, and every build()
     * call validates whatever the fields hold at that moment.
     */
    public static class Builder {
        /**
         * This is the inclusive upper bound for authorizedAmount. Because compareTo ignores scale,
         * 99999999.999999 passes and 100000000 fails.
         */
        private static final BigDecimal MAX_AMOUNT = new BigDecimal("99999999.999999");

        private String ecrId;
        private String terminalId;
        private String serviceId;
        private TransactionType transactionType;
        private TransactionId ecrTransactionId;
        private TransactionId terminalTransactionId;
        private String acquirerMerchantId;
        private String acquirerTerminalId;
        private TransactionId acquirerTransactionId;
        private TransactionId originalAcquirerTransactionId;
        private String terminalReconciliationId;
        private BigDecimal authorizedAmount;
        private BigDecimal cashbackAmount;
        private BigDecimal tipAmount;
        /**
         * Defaults to false unless online(true) is called.
         */
        private boolean online;
        private AuthenticationMethodType authenticationMethod;
        private List<AuthenticationMethodType> authenticationMethods;
        private String approvalCode;
        private PaymentInstrumentData paymentInstrumentData;
        private List<Receipt> receipts;
        private List<Token> tokens;
        private List<TokenResponse> tokenResponses;

        public Builder() {
        }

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

        public Builder acquirerMerchantId(String val) {
            acquirerMerchantId = val;
            return this;
        }

        public Builder acquirerTerminalId(String val) {
            acquirerTerminalId = val;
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

        public Builder terminalReconciliationId(String val) {
            terminalReconciliationId = val;
            return this;
        }

        public Builder authorizedAmount(BigDecimal val) {
            authorizedAmount = val;
            return this;
        }

        public Builder cashbackAmount(BigDecimal val) {
            cashbackAmount = val;
            return this;
        }

        public Builder tipAmount(BigDecimal val) {
            tipAmount = val;
            return this;
        }

        public Builder online(boolean val) {
            online = val;
            return this;
        }

        public Builder authenticationMethod(AuthenticationMethodType val) {
            authenticationMethod = val;
            return this;
        }

        public Builder authenticationMethods(List<AuthenticationMethodType> val) {
            authenticationMethods = val;
            return this;
        }

        public Builder approvalCode(String val) {
            approvalCode = val;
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
         * Validation stops at the first failing check in this order, so when ecrId and
         * authorizedAmount are both missing, only the ecrId message is thrown.
         */
        public TransactionResult build() {
            validateEcrId();
            validateEcrTransactionId();
            validateTerminalTransactionId();
            validateServiceId();
            validateTerminalId();
            validateAuthorizedAmount();
            return new TransactionResult(this);
        }

        private void validateEcrId() {
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }

        private void validateEcrTransactionId() {
            // For transactionType Reversal, ecrTransactionId may be null or incomplete. Any other
            // type, including a null transactionType, requires a complete id.
            if (transactionType != TransactionType.Reversal && isTransactionIdInvalid(ecrTransactionId)) {
                throw new IllegalArgumentException("A valid ecrTransactionId is required.");
            }
        }

        private void validateTerminalTransactionId() {
            // Applies to every transaction type, Reversal included.
            if (isTransactionIdInvalid(terminalTransactionId)) {
                throw new IllegalArgumentException("A valid terminalTransactionId is required.");
            }
        }

        /**
         * An id counts as incomplete when the object is null, its id string is null or empty, or
         * its timestamp is null or has getTime() equal to 0. For example, an id of "42" whose
         * timestamp has getTime() 0 is rejected.
         */
        private boolean isTransactionIdInvalid(TransactionId transId) {
            // The || chain short-circuits, so getId() and getTimestamp() are never called on a
            // null transId.
            return transId == null ||
                    (transId.getId() == null || transId.getId().isEmpty()) ||
                    (transId.getTimestamp() == null || transId.getTimestamp().getTime() == 0);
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

        private void validateAuthorizedAmount() {
            // Null is checked first so that the compareTo calls below never run on a null amount.
            if (authorizedAmount == null) {
                throw new IllegalArgumentException("AuthorizedAmount is required.");
            } else if (authorizedAmount.compareTo(MAX_AMOUNT) > 0) {
                throw new IllegalArgumentException("AuthorizedAmount " + authorizedAmount + " is greater than maximum allowed amount " + MAX_AMOUNT);
            } else if (authorizedAmount.compareTo(BigDecimal.ZERO) == 0) {
                throw new IllegalArgumentException("AuthorizedAmount may not be zero.");
            } else if (authorizedAmount.compareTo(BigDecimal.ZERO) < 0) {
                throw new IllegalArgumentException("AuthorizedAmount cannot be less than zero.");
            }
        }
    }
}
