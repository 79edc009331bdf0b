/*
 * Immutable success outcome of a card information request. It holds the request's ecrId,
 * terminalId and serviceId, its ecr-side and terminal-side TransactionId values, a
 * PaymentInstrumentData, and three lists of LoyaltyAccount, Token and TokenResponse entries. The
 * nested Builder gathers the values, and build passes it to the private constructor. The
 * constructor copies the scalar fields as given and turns any unset list into an empty list.
 * Scalar fields are not validated and may be null, but the three list getters never return null.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.common.loyalty.LoyaltyAccount;
import com.solralio.vim.api.common.payment_instrument_data.PaymentInstrumentData;
import com.solralio.vim.api.common.token.Token;
import com.solralio.vim.api.common.token.TokenResponse;

import java.util.Collections;
import java.util.List;

public class CardInfoResult {

    private final String ecrId;
    private final String terminalId;
    private final String serviceId;

    private final TransactionId ecrTransactionId;
    private final TransactionId terminalTransactionId;

    private final PaymentInstrumentData paymentInstrumentData;

    /**
     * Never null. It holds an empty list when the builder had none, otherwise the same list object
     * the builder was given.
     */
    private final List<LoyaltyAccount> loyaltyAccounts;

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

    public TransactionId getEcrTransactionId() {
        return ecrTransactionId;
    }

    public TransactionId getTerminalTransactionId() {
        return terminalTransactionId;
    }

    public PaymentInstrumentData getPaymentInstrumentData() {
        return paymentInstrumentData;
    }

    /**
     * Returns the stored reference: either the list object the builder received, or the shared
     * empty list from Collections.emptyList(), on which add throws UnsupportedOperationException.
     */
    public List<LoyaltyAccount> getLoyaltyAccounts() {
        return loyaltyAccounts;
    }

    public List<Token> getTokens() {
        return tokens;
    }

    public List<TokenResponse> getTokenResponses() {
        return tokenResponses;
    }

    @Override
    public String toString() {
        // The lists print through List.toString, so an unset list shows as loyaltyAccounts=[]
        // rather than null. Unset scalar fields still print as null.
        return "CardInfoResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", serviceId='" + serviceId + '\'' +
                ", ecrTransactionId=" + ecrTransactionId +
                ", terminalTransactionId=" + terminalTransactionId +
                ", paymentInstrumentData=" + paymentInstrumentData +
                ", loyaltyAccounts=" + loyaltyAccounts +
                ", tokens=" + tokens +
                ", tokenResponses=" + tokenResponses +
                '}';
    }

    private CardInfoResult(Builder builder) {
        this.ecrId = builder.ecrId;
        this.terminalId = builder.terminalId;
        this.serviceId = builder.serviceId;
        this.ecrTransactionId = builder.ecrTransactionId;
        this.terminalTransactionId = builder.terminalTransactionId;
        this.paymentInstrumentData = builder.paymentInstrumentData;
        // Null-to-empty defaulting: passing null or never calling loyaltyAccounts yields
        // Collections.emptyList(). The next two lines apply the same rule to tokens and
        // tokenResponses, so an explicitly empty list and an omitted one look the same to callers.
        this.loyaltyAccounts = builder.loyaltyAccounts != null ? builder.loyaltyAccounts : Collections.emptyList();
        this.tokens = builder.tokens != null ? builder.tokens : Collections.emptyList();
        this.tokenResponses = builder.tokenResponses != null ? builder.tokenResponses : Collections.emptyList();
    }

    public static final class Builder {
        private String ecrId;
        private String terminalId;
        private String serviceId;
        private TransactionId ecrTransactionId;
        private TransactionId terminalTransactionId;
        private PaymentInstrumentData paymentInstrumentData;
        /**
         * The builder lists start null. The constructor, not the builder, supplies the empty
         * default.
         */
        private List<LoyaltyAccount> loyaltyAccounts;
        private List<Token> tokens;
        private List<TokenResponse> tokenResponses;

        public final Builder ecrId (final String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public final Builder terminalId (final String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        public final Builder serviceId (final String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public final Builder ecrTransactionId (final TransactionId ecrTransactionId) {
            this.ecrTransactionId = ecrTransactionId;
            return this;
        }

        public final Builder terminalTransactionId (final TransactionId terminalTransactionId) {
            this.terminalTransactionId = terminalTransactionId;
            return this;
        }

        public final Builder paymentInstrumentData (final PaymentInstrumentData paymentInstrumentData) {
            this.paymentInstrumentData = paymentInstrumentData;
            return this;
        }

        /**
         * Stores the given reference without copying it. Passing null resets the field, so build
         * falls back to an empty list.
         */
        public final Builder loyaltyAccounts (final List<LoyaltyAccount> loyaltyAccounts) {
            this.loyaltyAccounts = loyaltyAccounts;
            return this;
        }

        public final Builder tokens (final List<Token> tokens) {
            this.tokens = tokens;
            return this;
        }

        public final Builder tokenResponses (final List<TokenResponse> tokenResponses) {
            this.tokenResponses = tokenResponses;
            return this;
        }

        /**
         * Performs no validation and may be called repeatedly. Each call applies the list
         * defaulting anew.
         */
        public final CardInfoResult build () {
            return new CardInfoResult(this);
        }
    }

}
