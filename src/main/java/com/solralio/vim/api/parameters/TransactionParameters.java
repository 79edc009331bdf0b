package com.solralio.vim.api.parameters;

import com.solralio.vim.api.common.CurrencyType;
import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.common.TransactionType;
import com.solralio.vim.api.common.terminal_screen.ScreenAddition;
import com.solralio.vim.api.common.token.TokenRequest;
import com.solralio.vim.internal.convert.BytesUtil;
import com.solralio.vim.internal.integration.VimContext;
import com.solralio.vim.internal.sequence.SequenceGenerator;
import com.solralio.vim.internal.sequence.SequenceKey;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parameters related to the transaction operation (like purchase,
 * reversal, refund).
 */
public class TransactionParameters
{
    private final TransactionType transactionType;
    private final String ecrId;
    private final String terminalId;
    private final String serviceId;
    private final TransactionId ecrTransactionId;
    private final TransactionId terminalTransactionId;
    private final CurrencyType currency;
    private final BigDecimal amount;
    private final BigDecimal cashbackAmount;
    private final boolean forceOffline;
    private final String ecrToGatewayData;
    private final String ecrToAcquirerData;
    private final List<TokenRequest> tokenRequests;
    private final List<ScreenAddition> approvalScreenAdditions;

    /**
     * Type of the transaction: purchase, reversal, refund etc. Required.
     *
     * @return transaction type
     */
    public TransactionType getTransactionType()
    {
        return transactionType;
    }

    /**
     * Identifier for the ECR sending the operation.
     * Required.
     *
     * @return - identifier for the ECR sending the operation
     */
    public String getEcrId()
    {
        return ecrId;
    }

    /**
     * Terminal identifier for terminal on which to execute the
     * operation. Required for reversal.
     *
     * @return terminal identifier for terminal on which to execute
     * the operation.
     */
    public String getTerminalId()
    {
        return terminalId;
    }

    /**
     * Identifier for this invocation of the VIM API. Assigned by the VIM layer.
     *
     * @return the VIM-layer service id of this invocation.
     */
    public String getServiceId()
    {
        return serviceId;
    }

    /**
     * The ECR-assigned transaction id transaction reference. Required for all
     * transaction types except reversal.
     *
     * @see TransactionType#Reversal
     *
     * @return the ECR-assigned transaction id transaction reference.
     */
    public TransactionId getEcrTransactionId()
    {
        return ecrTransactionId;
    }

    /**
     * Terminal-assigned transaction reference. Required for reservation
     * completion and reversal transaction types.
     *
     * @see TransactionType#ReservationCompletion
     * @see TransactionType#Reversal
     *
     * @return Terminal-assigned transaction reference.
     */
    public TransactionId getTerminalTransactionId()
    {
        return terminalTransactionId;
    }

    /**
     * Transaction currency. Required.
     *
     * @return Transaction currency.
     */
    public CurrencyType getCurrency()
    {
        return currency;
    }

    /**
     * Requested transaction amount. Required.
     * Note: For purchase transactions this is the total amount,
     * inclusive cashback.
     *
     * @return Requested transaction amount.
     */
    public BigDecimal getAmount()
    {
        return amount;
    }

    /**
     * Requested cashback transaction amount. Applicable for purchase
     * transactions only.
     *
     * @return Requested cashback transaction amount.
     */
    public BigDecimal getCashbackAmount()
    {
        return cashbackAmount;
    }

    /**
     * Can be used to (optionally) force the transaction offline.
     *
     * @return whether forcing the transaction offline
     */
    public boolean isForceOffline()
    {
        return forceOffline;
    }

    /**
     * Optional data, supplied by ECR and for consumption by the gateway layer.
     *
     * @return Optional data, supplied by ECR and for consumption by the gateway layer.
     */
    public String getEcrToGatewayData()
    {
        return ecrToGatewayData;
    }

    /**
     * Optional data supplied by ECR and for consumption by an acquirer.
     *
     * @return Optional data supplied by ECR and for consumption by an acquirer.
     */
    public String getEcrToAcquirerData()
    {
        return ecrToAcquirerData;
    }

    /**
     * Optional token requests.
     *
     * @return get immutable list of TokenRequests.
     */
    public List<TokenRequest> getTokenRequests()
    {
        return Collections.unmodifiableList(tokenRequests);
    }

    /**
     * Optional approval screen additions as immutable list of {@link ScreenAddition}.
     *
     * @return approval screen additions.
     */
    public List<ScreenAddition> getApprovalScreenAdditions()
    {
        return Collections.unmodifiableList(approvalScreenAdditions);
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("TransactionParameters{");
        sb.append("transactionType=").append(transactionType);
        sb.append(", ecrId='").append(ecrId).append('\'');
        sb.append(", terminalId='").append(terminalId).append('\'');
        sb.append(", serviceId='").append(serviceId).append('\'');
        sb.append(", ecrTransactionId=").append(ecrTransactionId);
        sb.append(", terminalTransactionId=").append(terminalTransactionId);
        sb.append(", currency=").append(currency);
        sb.append(", amount=").append(amount);
        sb.append(", cashbackAmount=").append(cashbackAmount);
        sb.append(", forceOffline=").append(forceOffline);
        sb.append(", ecrToGatewayData='").append(ecrToGatewayData).append('\'');
        sb.append(", ecrToAcquirerData='").append(ecrToAcquirerData).append('\'');
        sb.append(", tokenRequests=").append(tokenRequests);
        sb.append(", approvalScreenAdditions=").append(approvalScreenAdditions);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Create and build purchase transaction parameters.
     */
    public static class PurchaseBuilder extends Builder
    {
        /**
         * Default purchase builder.
         */
        public PurchaseBuilder()
        {
            super(TransactionType.Purchase);
        }

        /**
         * Set ECR identifier.
         *
         * @param ecrId - for the identifier ECR
         *
         * @return - builder
         */
        @Override
        public PurchaseBuilder ecrId(String ecrId)
        {
            return (PurchaseBuilder) super.ecrId(ecrId);
        }

        /**
         * Set ECR-assigned transaction Id.
         *
         * @param transactionId - ECR-assigned transaction Id
         *
         * @return - builder
         */
        @Override
        public PurchaseBuilder ecrTransactionId(TransactionId transactionId)
        {
            return (PurchaseBuilder) super.ecrTransactionId(transactionId);
        }

        /**
         * Set transaction currency.
         *
         * @param currencyType - currency
         *
         * @return - builder
         */
        @Override
        public PurchaseBuilder currency(CurrencyType currencyType)
        {
            return (PurchaseBuilder) super.currency(currencyType);
        }

        /**
         * Set transaction amount.
         *
         * @param amount - amount
         *
         * @return - builder
         */
        @Override
        public PurchaseBuilder amount(BigDecimal amount)
        {
            return (PurchaseBuilder) super.amount(amount);
        }

        /**
         * Set cashback amount.
         *
         * @param cashbackAmount - amount
         *
         * @return - builder
         */
        @Override
        public PurchaseBuilder cashbackAmount(BigDecimal cashbackAmount)
        {
            return (PurchaseBuilder) super.cashbackAmount(cashbackAmount);
        }

        /**
         * Set whether to force transaction offline.
         *
         * @param forceOffline - the force offline flag
         *
         * @return - builder
         */
        @Override
        public PurchaseBuilder forceOffline(boolean forceOffline)
        {
            return (PurchaseBuilder) super.forceOffline(forceOffline);
        }

        /**
         * Set optional data, supplied by ECR and for consumption by the gateway layer.
         *
         * @param ecrToGatewayData - gateway data
         *
         * @return - builder
         */
        @Override
        public PurchaseBuilder ecrToGatewayData(String ecrToGatewayData)
        {
            return (PurchaseBuilder) super.ecrToGatewayData(ecrToGatewayData);
        }

        /**
         * Set optional data supplied by ECR and for consumption by an acquirer.
         *
         * @param ecrToAcquirerData - acquirer data
         *
         * @return - builder
         */
        @Override
        public PurchaseBuilder ecrToAcquirerData(String ecrToAcquirerData)
        {
            return (PurchaseBuilder) super.ecrToAcquirerData(ecrToAcquirerData);
        }

        /**
         * Add optional token request.
         *
         * @param tokenRequest - token request to add.
         *
         * @return - builder
         */
        @Override
        public PurchaseBuilder addTokenRequest(TokenRequest tokenRequest)
        {
            return (PurchaseBuilder) super.addTokenRequest(tokenRequest);
        }

        /**
         * Add optional screen addition.
         *
         * @param addition - screen addition.
         *
         * @return - builder
         */
        @Override
        public PurchaseBuilder addApprovalScreenAddition(ScreenAddition addition)
        {
            return (PurchaseBuilder) super.addApprovalScreenAddition(addition);
        }
    }

    /**
     * Create and build reversal transaction parameters.
     */
    public static class ReversalBuilder extends Builder
    {
        /**
         * Default reversal builder.
         */
        public ReversalBuilder()
        {
            super(TransactionType.Reversal);
        }

        /**
         * Set ECR identifier.
         *
         * @param ecrId - for the identifier ECR
         *
         * @return - builder
         */
        @Override
        public ReversalBuilder ecrId(String ecrId)
        {
            return (ReversalBuilder) super.ecrId(ecrId);
        }

        /**
         * Set ECR-assigned transaction Id.
         *
         * @param transactionId - ECR-assigned transaction Id
         *
         * @return - builder
         */
        @Override
        public ReversalBuilder ecrTransactionId(TransactionId transactionId)
        {
            return (ReversalBuilder) super.ecrTransactionId(transactionId);
        }

        /**
         * Set terminal identifier.
         *
         * @param terminalId - terminal identifier
         *
         * @return - builder
         */
        @Override
        public ReversalBuilder terminalId(String terminalId)
        {
            return (ReversalBuilder) super.terminalId(terminalId);
        }

        /**
         * Set terminal-assigned transaction Id.
         *
         * @param transactionId - terminal-assigned transaction Id
         *
         * @return - builder
         */
        @Override
        public ReversalBuilder terminalTransactionId(TransactionId transactionId)
        {
            return (ReversalBuilder) super.terminalTransactionId(transactionId);
        }

        /**
         * Set transaction amount.
         *
         * @param amount - amount
         *
         * @return - builder
         */
        @Override
        public ReversalBuilder amount(BigDecimal amount)
        {
            return (ReversalBuilder) super.amount(amount);
        }
    }

    /**
     * Create and build refund transaction parameters.
     */
    public static class RefundBuilder extends Builder
    {
        /**
         * Default refund builder.
         */
        public RefundBuilder()
        {
            super(TransactionType.Refund);
        }

        /**
         * Set ECR identifier.
         *
         * @param ecrId - for the identifier ECR
         *
         * @return - builder
         */
        @Override
        public RefundBuilder ecrId(String ecrId)
        {
            return (RefundBuilder) super.ecrId(ecrId);
        }

        /**
         * Set ECR-assigned transaction Id.
         *
         * @param transactionId - ECR-assigned transaction Id
         *
         * @return - builder
         */
        @Override
        public RefundBuilder ecrTransactionId(TransactionId transactionId)
        {
            return (RefundBuilder) super.ecrTransactionId(transactionId);
        }

        /**
         * Set terminal-assigned transaction Id.
         *
         * @param transactionId - terminal-assigned transaction Id
         *
         * @return - builder
         */
        @Override
        public RefundBuilder terminalTransactionId(TransactionId transactionId)
        {
            return (RefundBuilder) super.terminalTransactionId(transactionId);
        }

        /**
         * Set transaction amount.
         *
         * @param amount - amount
         *
         * @return - builder
         */
        @Override
        public RefundBuilder amount(BigDecimal amount)
        {
            return (RefundBuilder) super.amount(amount);
        }

        /**
         * Set transaction currency.
         *
         * @param currencyType - currency
         *
         * @return - builder
         */
        @Override
        public RefundBuilder currency(CurrencyType currencyType)
        {
            return (RefundBuilder) super.currency(currencyType);
        }

        /**
         * Set optional data, supplied by ECR and for consumption by the gateway layer.
         *
         * @param ecrToGatewayData - gateway data
         *
         * @return - builder
         */
        @Override
        public RefundBuilder ecrToGatewayData(String ecrToGatewayData)
        {
            return (RefundBuilder) super.ecrToGatewayData(ecrToGatewayData);
        }

        /**
         * Set optional data supplied by ECR and for consumption by an acquirer.
         *
         * @param ecrToAcquirerData - acquirer data
         *
         * @return - builder
         */
        @Override
        public RefundBuilder ecrToAcquirerData(String ecrToAcquirerData)
        {
            return (RefundBuilder) super.ecrToAcquirerData(ecrToAcquirerData);
        }

        /**
         * Add optional token request.
         *
         * @param tokenRequest - token request to add.
         *
         * @return - builder
         */
        @Override
        public RefundBuilder addTokenRequest(TokenRequest tokenRequest)
        {
            return (RefundBuilder) super.addTokenRequest(tokenRequest);
        }

        /**
         * Add optional screen addition.
         *
         * @param addition - screen addition.
         *
         * @return - builder
         */
        @Override
        public RefundBuilder addApprovalScreenAddition(ScreenAddition addition)
        {
            return (RefundBuilder) super.addApprovalScreenAddition(addition);
        }
    }

    /**
     * Create and build one time reservation transaction parameters.
     */
    public static class OneTimeReservationBuilder extends Builder
    {
        /**
         * Default reservation builder.
         */
        public OneTimeReservationBuilder()
        {
            super(TransactionType.OneTimeReservation);
        }

        /**
         * Set ECR identifier.
         *
         * @param ecrId - for the identifier ECR
         *
         * @return - builder
         */
        @Override
        public OneTimeReservationBuilder ecrId(String ecrId)
        {
            return (OneTimeReservationBuilder) super.ecrId(ecrId);
        }

        /**
         * Set ECR-assigned transaction Id.
         *
         * @param transactionId - ECR-assigned transaction Id
         *
         * @return - builder
         */
        @Override
        public OneTimeReservationBuilder ecrTransactionId(TransactionId transactionId)
        {
            return (OneTimeReservationBuilder) super.ecrTransactionId(transactionId);
        }

        /**
         * Set transaction currency.
         *
         * @param currencyType - currency
         *
         * @return - builder
         */
        @Override
        public OneTimeReservationBuilder currency(CurrencyType currencyType)
        {
            return (OneTimeReservationBuilder) super.currency(currencyType);
        }

        /**
         * Set transaction amount.
         *
         * @param amount - amount
         *
         * @return - builder
         */
        @Override
        public OneTimeReservationBuilder amount(BigDecimal amount)
        {
            return (OneTimeReservationBuilder) super.amount(amount);
        }

        /**
         * Add optional screen addition.
         *
         * @param addition - screen addition.
         *
         * @return - builder
         */
        @Override
        public OneTimeReservationBuilder addApprovalScreenAddition(ScreenAddition addition)
        {
            return (OneTimeReservationBuilder) super.addApprovalScreenAddition(addition);
        }
    }

    /**
     * Create and build reservation completion transaction parameters.
     */
    public static class ReservationCompletionBuilder extends Builder
    {
        /**
         * Default reservation completion builder.
         */
        public ReservationCompletionBuilder()
        {
            super(TransactionType.ReservationCompletion);
        }

        /**
         * Set ECR identifier.
         *
         * @param ecrId - for the identifier ECR
         *
         * @return - builder
         */
        @Override
        public ReservationCompletionBuilder ecrId(String ecrId)
        {
            return (ReservationCompletionBuilder) super.ecrId(ecrId);
        }

        /**
         * Set ECR-assigned transaction Id.
         *
         * @param transactionId - ECR-assigned transaction Id
         *
         * @return - builder
         */
        @Override
        public ReservationCompletionBuilder ecrTransactionId(TransactionId transactionId)
        {
            return (ReservationCompletionBuilder) super.ecrTransactionId(transactionId);
        }

        /**
         * Set terminal identifier.
         *
         * @param terminalId - terminal identifier
         *
         * @return - builder
         */
        @Override
        public ReservationCompletionBuilder terminalId(String terminalId)
        {
            return (ReservationCompletionBuilder) super.terminalId(terminalId);
        }

        /**
         * Set terminal-assigned transaction Id.
         *
         * @param transactionId - terminal-assigned transaction Id
         *
         * @return - builder
         */
        @Override
        public ReservationCompletionBuilder terminalTransactionId(TransactionId transactionId)
        {
            return (ReservationCompletionBuilder) super.terminalTransactionId(transactionId);
        }

        /**
         * Set transaction currency.
         *
         * @param currencyType - currency
         *
         * @return - builder
         */
        @Override
        public ReservationCompletionBuilder currency(CurrencyType currencyType)
        {
            return (ReservationCompletionBuilder) super.currency(currencyType);
        }

        /**
         * Set transaction amount.
         *
         * @param amount - amount
         *
         * @return - builder
         */
        @Override
        public ReservationCompletionBuilder amount(BigDecimal amount)
        {
            return (ReservationCompletionBuilder) super.amount(amount);
        }

        /**
         * Add optional screen addition.
         *
         * @param addition - screen addition.
         *
         * @return - builder
         */
        @Override
        public ReservationCompletionBuilder addApprovalScreenAddition(ScreenAddition addition)
        {
            return (ReservationCompletionBuilder) super.addApprovalScreenAddition(addition);
        }
    }

    private TransactionParameters(Builder builder)
    {
        transactionType = builder.transactionType;
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        // The service id is drawn here, once per build, so two builds from the same builder
        // produce two different service ids. Validation runs before this line, which means a build
        // that fails never consumes a sequence value.
        serviceId = SequenceGenerator.nextSequence(SequenceKey.SERVICE_ID);
        ecrTransactionId = builder.ecrTransactionId;
        terminalTransactionId = builder.terminalTransactionId;
        currency = builder.currency;
        amount = builder.amount;
        cashbackAmount = builder.cashbackAmount;
        forceOffline = builder.forceOffline;
        ecrToGatewayData = builder.ecrToGatewayData;
        ecrToAcquirerData = builder.ecrToAcquirerData;
        // The builder's own lists are shared rather than copied. If a builder is reused after
        // build(), later additions also show up in earlier built objects. The getters only wrap
        // these lists as unmodifiable.
        tokenRequests = builder.tokenRequests;
        approvalScreenAdditions = builder.approvalScreenAdditions;
    }

    /**
     * The builder is private, so callers can only use the typed subclasses. Each subclass fixes
     * the transaction type and re-exposes just the setters that fit it, narrowing the return type
     * for chaining.
     */
    private static class Builder
    {
        /**
         * Upper bound: eight integer digits and six fraction digits. The comparison uses
         * compareTo, so scale does not matter: 99999999.9999990 passes, 100000000 fails.
         */
        private static final BigDecimal MAX_AMOUNT = new BigDecimal("99999999.999999");
        private final TransactionType transactionType;
        private String ecrId;
        private String terminalId;
        private TransactionId ecrTransactionId;
        private TransactionId terminalTransactionId;
        /**
         * The currency defaults from the context config, but only when a context exists at the
         * moment the builder is created. Otherwise it stays null and build() fails unless
         * currency() is called.
         */
        private CurrencyType currency = VimContext.getInstance() != null ? VimContext.getInstance().
            getConfig().getDefaultCurrency() : null;
        private BigDecimal amount;
        private BigDecimal cashbackAmount;
        private boolean forceOffline;
        private String ecrToGatewayData;
        private String ecrToAcquirerData;
        private final List<TokenRequest> tokenRequests = new ArrayList<>();
        private final List<ScreenAddition> approvalScreenAdditions = new ArrayList<>();

        public Builder(TransactionType transactionType)
        {
            this.transactionType = transactionType;
        }

        protected Builder ecrId(String ecrId)
        {
            this.ecrId = ecrId;
            return this;
        }

        protected Builder terminalId(String terminalId)
        {
            this.terminalId = terminalId;
            return this;
        }

        protected Builder ecrTransactionId(TransactionId ecrTransactionId)
        {
            this.ecrTransactionId = ecrTransactionId;
            return this;
        }

        protected Builder terminalTransactionId(TransactionId terminalTransactionId)
        {
            this.terminalTransactionId = terminalTransactionId;
            return this;
        }

        protected Builder amount(BigDecimal amount)
        {
            this.amount = amount;
            return this;
        }

        protected Builder cashbackAmount(BigDecimal cashbackAmount)
        {
            this.cashbackAmount = cashbackAmount;
            return this;
        }

        protected Builder currency(CurrencyType currency)
        {
            this.currency = currency;
            return this;
        }

        protected Builder forceOffline(boolean forceOffline)
        {
            this.forceOffline = forceOffline;
            return this;
        }

        protected Builder ecrToGatewayData(String ecrToGatewayData)
        {
            this.ecrToGatewayData = ecrToGatewayData;
            return this;
        }

        protected Builder ecrToAcquirerData(String ecrToAcquirerData)
        {
            this.ecrToAcquirerData = ecrToAcquirerData;
            return this;
        }

        protected Builder addTokenRequest(TokenRequest tokenRequest)
        {
            // Null entries and entries that are equal to one already in the list are dropped
            // silently, so each request appears at most once, in first-added order.
            if (tokenRequest != null && !tokenRequests.contains(tokenRequest))
            {
                tokenRequests.add(tokenRequest);
            }
            return this;
        }

        protected Builder addApprovalScreenAddition(ScreenAddition addition)
        {
            // Same rule as token requests: nulls and equal duplicates are ignored, and order of
            // first addition is kept.
            if (addition != null && !approvalScreenAdditions.contains(addition))
            {
                approvalScreenAdditions.add(addition);
            }

            return this;
        }

        public TransactionParameters build()
        {
            validateParameters();

            return new TransactionParameters(this);
        }

        private void validateParameters()
        {
            // Order matters here. validateAmount runs before validateCashbackAmount, so amount is
            // known to be non-null and positive by the time cashback is compared against it.
            validateTransactionType();
            validateEcrTransactionId();
            validateAmount();
            validateCashbackAmount();
            validateCurrency();
            validateEcrId();
            validateTerminalId();
            validateTerminalTransactionId();
            validateEcrToGatewayData();
            validateEcrToAcquirerData();
        }

        private void validateAmount()
        {
            if (amount == null)
            {
                throw new IllegalArgumentException("Amount is required.");
            }
            else if (amount.compareTo(MAX_AMOUNT) > 0)
            {
                throw new IllegalArgumentException("Amount " + amount + " is greater than maximum allowed amount "
                    + MAX_AMOUNT);
            }
            else if (amount.compareTo(BigDecimal.ZERO) == 0)
            {
                throw new IllegalArgumentException("Amount may not be zero.");
            }
            else if (amount.compareTo(BigDecimal.ZERO) < 0)
            {
                throw new IllegalArgumentException("Amount cannot be less than zero.");
            }
        }

        private void validateCashbackAmount()
        {
            if (cashbackAmount != null)
            {
                // Any non-null cashback, even zero, is rejected for every transaction type other
                // than purchase.
                if (transactionType != TransactionType.Purchase)
                {
                    throw new IllegalArgumentException("Cashback is only allowed for purchase transactions");
                }

                if (cashbackAmount.compareTo(BigDecimal.ZERO) < 0)
                {
                    throw new IllegalArgumentException("CashbackAmount cannot be less than zero");
                }

                // Cashback must be strictly less than the total, because amount includes cashback.
                // For example, amount 100 with cashback 100 fails, while 100 with 99.99 passes.
                // Zero cashback is allowed on a purchase.
                if (cashbackAmount.compareTo(amount) >= 0)
                {
                    throw new IllegalArgumentException("CashbackAmount " + cashbackAmount
                        + " is greater than or equal to total amount " + amount);
                }
            }
        }

        private void validateCurrency()
        {
            if (currency == null)
            {
                throw new IllegalArgumentException("Currency is required.");
            }
        }

        private void validateEcrTransactionId()
        {
            // A reversal is the only type that may omit the ECR transaction id. All others need an
            // id that passes isTransactionIdInvalid.
            if (transactionType != TransactionType.Reversal && isTransactionIdInvalid(ecrTransactionId))
            {
                throw new IllegalArgumentException("EcrTransactionId is required.");
            }
        }

        private void validateTransactionType()
        {
            if (transactionType == null)
            {
                throw new IllegalArgumentException("TransactionType is required.");
            }
        }

        private void validateEcrId()
        {
            if (ecrId == null || ecrId.isEmpty())
            {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }

        private void validateTerminalId()
        {
            // The terminal id is enforced only for reversals. A reservation completion accepts it
            // but does not require it.
            if (transactionType == TransactionType.Reversal && terminalIdIsInvalid())
            {
                throw new IllegalArgumentException("TerminalId is required.");
            }
        }

        private void validateTerminalTransactionId()
        {
            // Both reversal and reservation completion must name the terminal-side transaction
            // they act on. Refund accepts this id without requiring it.
            if ((transactionType == TransactionType.Reversal
                || transactionType == TransactionType.ReservationCompletion)
                && isTransactionIdInvalid(terminalTransactionId))
            {
                throw new IllegalArgumentException("TerminalTransactionId is required.");
            }
        }

        private void validateEcrToGatewayData()
        {
            // Null is allowed because the field is optional. When set, the text must be encodable
            // as UTF-8, and the exception message echoes the rejected text.
            if (ecrToGatewayData != null && !BytesUtil.isUtf8Encodable(ecrToGatewayData))
            {
                throw new IllegalArgumentException("Invalid ecr-to-gateway data. Not possible to UTF-8 encode: "
                    + ecrToGatewayData);
            }
        }

        private void validateEcrToAcquirerData()
        {
            if (ecrToAcquirerData != null && !BytesUtil.isUtf8Encodable(ecrToAcquirerData))
            {
                throw new IllegalArgumentException("Invalid ecr-to-acquirer data. Not possible to UTF-8 encode: "
                    + ecrToAcquirerData);
            }
        }

        private boolean isTransactionIdInvalid(TransactionId transId)
        {
            // An id is treated as invalid when any of these holds: the id is missing, the id is
            // empty, the timestamp is missing, or the timestamp is the epoch (getTime() == 0).
            return transId == null
                || transId.getId() == null
                || transId.getId().isEmpty()
                || transId.getTimestamp() == null
                || transId.getTimestamp().getTime() == 0;
        }

        private boolean terminalIdIsInvalid()
        {
            return this.terminalId == null || this.terminalId.isEmpty();
        }
    }

}
