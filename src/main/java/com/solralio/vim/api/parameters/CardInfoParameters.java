/*
 * Immutable request data for reading card information, created through the Builder with an ECR id,
 * an ECR transaction id, an optional loyalty handling type, distinct token requests and an
 * optional initial amount. build() runs validateParameters, which checks the id, then the
 * transaction id, then the amount and throws IllegalArgumentException at the first failure; the
 * private constructor then copies the builder's fields. Loyalty handling and token requests are
 * never checked, so both may be left unset.
 */
package com.solralio.vim.api.parameters;

import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.common.loyalty.LoyaltyHandlingType;
import com.solralio.vim.api.common.token.TokenRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provided parameters for obtaining card information.
 */
public class CardInfoParameters {

    private final String ecrId;
    private final TransactionId ecrTransactionId;
    private final LoyaltyHandlingType loyaltyHandlingType;
    private final List<TokenRequest> tokenRequests;
    private final BigDecimal initialAmount;

    /**
     * Returns current ECR id.
     *
     * @return Current ECR id.
     */
    public String getEcrId() {
        return ecrId;
    }

    /**
     * Returns ECR transaction ID.
     *
     * @return ECR transaction ID.
     */
    public TransactionId getEcrTransactionId() {
        return ecrTransactionId;
    }

    /**
     * Returns loyalty handling type.
     *
     * @return Loyalty handling type.
     */
    public LoyaltyHandlingType getLoyaltyHandling() {
        return loyaltyHandlingType;
    }

    /**
     * Returns requested tokens types.
     *
     * @return Requested tokens types.
     */
    public List<TokenRequest> getTokenRequests() {
        // Read-only view of the token requests; attempts to add or remove throw
        // UnsupportedOperationException.
        return Collections.unmodifiableList(tokenRequests);
    }

    /**
     * Returns initial amount.
     *
     * @return Initial amount.
     */
    public BigDecimal getInitialAmount() {
        return initialAmount;
    }

    @Override
    public String toString() {
        return "CardInfoParameters{"
                + "ecrId='"
                + ecrId
                + '\''
                + ", ecrTransactionId="
                + ecrTransactionId
                + ", loyaltyHandlingType="
                + loyaltyHandlingType
                + ", tokenRequests="
                + tokenRequests
                + ", initialAmount="
                + initialAmount
                + '}';
    }

    private CardInfoParameters(final Builder builder) {
        this.ecrId = builder.ecrId;
        this.ecrTransactionId = builder.ecrTransactionId;
        this.loyaltyHandlingType = builder.loyaltyHandlingType;
        this.tokenRequests = builder.tokenRequests;
        this.initialAmount = builder.initialAmount;
    }

    /**
     * Builder of {@link CardInfoParameters}.
     */
    public static class Builder {
        private String ecrId;
        private TransactionId ecrTransactionId;
        private LoyaltyHandlingType loyaltyHandlingType;
        private final List<TokenRequest> tokenRequests = new ArrayList<>();
        private BigDecimal initialAmount;

        public Builder ecrId(final String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public Builder ecrTransactionId(final TransactionId ecrTransactionId) {
            this.ecrTransactionId = ecrTransactionId;
            return this;
        }

        public Builder loyaltyHandling(final LoyaltyHandlingType loyaltyHandlingType) {
            this.loyaltyHandlingType = loyaltyHandlingType;
            return this;
        }

        /**
         * Null and duplicate requests (by equals) are dropped, so the list keeps one entry per
         * distinct request in first-added order.
         */
        public Builder addTokenRequest(final TokenRequest tokenRequest) {
            if (tokenRequest != null && !tokenRequests.contains(tokenRequest)) {
                tokenRequests.add(tokenRequest);
            }
            return this;
        }

        public Builder initialAmount(final BigDecimal initialAmount) {
            this.initialAmount = initialAmount;
            return this;
        }

        public CardInfoParameters build() {
            validateParameters();
            return new CardInfoParameters(this);
        }

        /**
         * Order decides which message is reported when several values are bad, e.g. a missing id
         * hides a zero amount.
         */
        private void validateParameters() {
            validateEcrId();
            validateEcrTransactionId();
            validateInitialAmount();
        }

        /**
         * Only null and "" fail; whitespace-only ids pass.
         */
        private void validateEcrId() {
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }

        private void validateEcrTransactionId() {
            if (isTransactionIdInvalid(ecrTransactionId)) {
                throw new IllegalArgumentException("EcrTransactionId is required.");
            }
        }

        /**
         * A transaction id counts as invalid if it is null, has a null or empty id string, has no
         * timestamp, or its timestamp's getTime() is 0; the checks short-circuit left to right, so
         * each getter is only called once the earlier parts are known to be non-null.
         */
        private boolean isTransactionIdInvalid(final TransactionId transId) {
            return transId == null
                    || transId.getId() == null
                    || transId.getId().isEmpty()
                    || transId.getTimestamp() == null
                    || transId.getTimestamp().getTime() == 0;
        }

        /**
         * A null amount is allowed and skips both checks. Comparison uses compareTo, which ignores
         * scale, so 0.00 is rejected as zero just like 0, while -0.01 gives the less-than-zero
         * error and 0.01 passes.
         */
        private void validateInitialAmount() {
            if (initialAmount != null) {
                if (initialAmount.compareTo(BigDecimal.ZERO) == 0) {
                    throw new IllegalArgumentException("InitialAmount may not be zero.");
                } else if (initialAmount.compareTo(BigDecimal.ZERO) < 0) {
                    throw new IllegalArgumentException("InitialAmount cannot be less than zero.");
                }
            }
        }
    }
}
