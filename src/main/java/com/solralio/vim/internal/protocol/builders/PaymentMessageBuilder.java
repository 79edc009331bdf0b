/*
 * Assembles payment requests for a terminal in EPAS and nexo form from TerminalInformation and
 * TransactionParameters. Both public methods fill the same three parts, sale data, payment
 * transaction and payment data, through the same helpers, so the two formats differ only in their
 * outer request classes. The message header reuses the service id carried in the parameters.
 * Optional parts such as sale data, the original transaction, cashback and transaction conditions
 * come back null when the parameters have nothing to send, and the mappings from API enums to
 * protocol enums log and return null for values they do not handle.
 */
package com.solralio.vim.internal.protocol.builders;

import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.common.TransactionType;
import com.solralio.vim.api.common.terminal_screen.ScreenAddition;
import com.solralio.vim.api.common.terminal_screen.ScreenAdditionType;
import com.solralio.vim.api.parameters.TransactionParameters;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.convert.ProtocolMapper;
import com.solralio.vim.internal.integration.IntegrationProtocol;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.Device;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.InfoQualify;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputContent;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputFormat;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.PredefinedContent;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.AmountsReq;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.EpasPaymentRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.OriginalPOITransaction;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.PaymentData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.PaymentTransaction;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.PaymentType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.TransactionConditions;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment._vf_ApprovalScreenAdditions;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.payment.NexoPaymentRequest;

import java.math.BigDecimal;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless holder of static builders; it keeps only a logger.
 */
public class PaymentMessageBuilder {
    private static final Logger logger = LoggerFactory.getLogger(PaymentMessageBuilder.class);

    /**
     * Throws rather than just being private, so even a reflective instantiation fails.
     */
    private PaymentMessageBuilder() {
        throw new IllegalStateException("Utility class");
    }

    public static EpasSaleToPOIRequest buildEpasPaymentRequest(
            final TerminalInformation terminalInfo,
            final TransactionParameters transactionParams) {
        final EpasSaleToPOIRequest request = new EpasSaleToPOIRequest();
        request.MessageHeader = buildMessageHeader(terminalInfo, transactionParams);
        final EpasPaymentRequest paymentRequest = new EpasPaymentRequest();
        paymentRequest.SaleData = buildSaleData(transactionParams);
        paymentRequest.PaymentTransaction = buildPaymentTransaction(transactionParams);
        paymentRequest.PaymentData = buildPaymentData(transactionParams);
        request.PaymentRequest = paymentRequest;
        return request;
    }

    /**
     * Identical to the EPAS builder step for step; only the request and payment-request classes
     * differ.
     */
    public static NexoSaleToPOIRequest buildNexoPaymentRequest(
            final TerminalInformation terminalInfo,
            final TransactionParameters transactionParams) {
        final NexoSaleToPOIRequest request = new NexoSaleToPOIRequest();
        request.MessageHeader = buildMessageHeader(terminalInfo, transactionParams);
        final NexoPaymentRequest paymentRequest = new NexoPaymentRequest();
        paymentRequest.SaleData = buildSaleData(transactionParams);
        paymentRequest.PaymentTransaction = buildPaymentTransaction(transactionParams);
        paymentRequest.PaymentData = buildPaymentData(transactionParams);
        request.PaymentRequest = paymentRequest;
        return request;
    }

    private static MessageHeader buildMessageHeader(final TerminalInformation terminalInfo,
                                                    final TransactionParameters transactionParams) {
        // Unlike the login builder, this takes the service id from the caller's parameters instead
        // of drawing a new one from a sequence.
        return IntegrationProtocol.createServiceHeader(
                terminalInfo.getTerminalId(),
                transactionParams.getEcrId(),
                transactionParams.getServiceId(),
                MessageCategory.Payment);
    }

    private static SaleData buildSaleData(final TransactionParameters transactionParams) {
        final TransactionId ecrTransactionId = transactionParams.getEcrTransactionId();
        // Without an ECR transaction id the whole sale-data block is null, which also drops the
        // token requests and the ECR-to-gateway and ECR-to-acquirer data.
        if (ecrTransactionId == null) {
            return null;
        }
        final SaleData saleData = new SaleData();
        saleData.SaleTransactionID = new TransactionIdentificationType();
        saleData.SaleTransactionID.TransactionID = ecrTransactionId.getId();
        saleData.SaleTransactionID.TimeStamp = ecrTransactionId.getTimestamp();
        saleData._vf_TokenRequest = ProtocolMapper.toTokenRequests(transactionParams.getTokenRequests());
        saleData.SaleToPOIData = transactionParams.getEcrToGatewayData();
        saleData.SaleToAcquirerData = transactionParams.getEcrToAcquirerData();
        return saleData;
    }

    private static PaymentTransaction buildPaymentTransaction(final TransactionParameters params) {
        final PaymentTransaction transaction = new PaymentTransaction();
        transaction.AmountsReq = buildAmounts(params);
        // The original transaction is attached to a refund only when a terminal transaction id is
        // given, and always to a reservation completion, whose POITransactionID may then be null.
        if ((params.getTransactionType() == TransactionType.Refund &&
                params.getTerminalTransactionId() != null) ||
                (params.getTransactionType() == TransactionType.ReservationCompletion)) {
            transaction.OriginalPOITransaction = buildOriginalTransaction(params);
        }
        transaction.TransactionConditions = buildTransactionConditions(params);
        return transaction;
    }

    private static AmountsReq buildAmounts(final TransactionParameters params) {
        final AmountsReq amounts = new AmountsReq();
        // The currency is sent as the constant name of the parameters' currency value.
        amounts.Currency = params.getCurrency().name();
        amounts.RequestedAmount = params.getAmount();
        // Zero, negative or missing cashback is sent as no cashback at all.
        amounts.CashBackAmount = positiveAmountOrNull(params.getCashbackAmount());
        return amounts;
    }

    private static BigDecimal positiveAmountOrNull(final BigDecimal cashbackAmount) {
        // compareTo ignores scale, so 0.00 counts as zero and gives null, while 5.00 is passed
        // through unchanged.
        if (cashbackAmount != null && cashbackAmount.compareTo(BigDecimal.ZERO) > 0) {
            return cashbackAmount;
        }
        return null;
    }

    private static OriginalPOITransaction buildOriginalTransaction(final TransactionParameters params) {
        final OriginalPOITransaction original = new OriginalPOITransaction();
        original.POITransactionID = buildTerminalTransactionId(params);
        original.POIID = params.getTerminalId();
        // ReuseCardDataFlag is set false only for refunds; for a reservation completion it is left
        // unset.
        if (params.getTransactionType() == TransactionType.Refund) {
            original.ReuseCardDataFlag = false;
        }
        return original;
    }

    private static TransactionIdentificationType buildTerminalTransactionId(final TransactionParameters params) {
        // Can be null for a reservation completion, which reaches here without a terminal
        // transaction id.
        if (params.getTerminalTransactionId() == null) {
            return null;
        }
        final TransactionIdentificationType tid = new TransactionIdentificationType();
        tid.TransactionID = params.getTerminalTransactionId().getId();
        tid.TimeStamp = params.getTerminalTransactionId().getTimestamp();
        return tid;
    }

    private static TransactionConditions buildTransactionConditions(final TransactionParameters params) {
        TransactionConditions conditions = null;
        // Conditions exist only when offline is forced or approval-screen additions are given;
        // otherwise the whole block is null.
        if (params.isForceOffline() || !params.getApprovalScreenAdditions().isEmpty()) {
            conditions = new TransactionConditions();
            if (params.isForceOffline()) {
                // Only a true value is written; when offline is not forced the flag is left unset.
                conditions._vf_ForceOfflineFlag = true;
            }
            conditions._vf_ApprovalScreenAdditions = buildApprovalScreenAdditions(
                    params.getApprovalScreenAdditions());
        }
        return conditions;
    }

    private static _vf_ApprovalScreenAdditions buildApprovalScreenAdditions(final List<ScreenAddition> additions) {
        // This check still matters: with offline forced and no additions, the conditions are built
        // but carry no screen-additions block.
        if (additions.isEmpty()) {
            return null;
        }
        final _vf_ApprovalScreenAdditions screenAdditions = new _vf_ApprovalScreenAdditions();
        screenAdditions.DisplayOutput = buildDisplayOutputs(additions);
        return screenAdditions;
    }

    private static DisplayOutput[] buildDisplayOutputs(final List<ScreenAddition> additions) {
        // The output array has the same size and order as the additions list.
        final DisplayOutput[] results = new DisplayOutput[additions.size()];
        int i = 0;
        for (final ScreenAddition addition : additions) {
            results[i++] = buildDisplayOutput(addition);
        }
        return results;
    }

    private static DisplayOutput buildDisplayOutput(final ScreenAddition addition) {
        final DisplayOutput output = new DisplayOutput();
        // Every approval-screen addition is shown on the customer display as plain display
        // information.
        output.Device = Device.CustomerDisplay;
        output.InfoQualify = InfoQualify.Display;
        output.OutputContent = buildOutputContent(addition);
        return output;
    }

    private static OutputContent buildOutputContent(final ScreenAddition addition) {
        final OutputContent content = new OutputContent();
        content.OutputFormat = toOutputFormat(addition.getType());
        content.PredefinedContent = buildPredefinedContent(addition.getReferenceId());
        return content;
    }

    private static OutputFormat toOutputFormat(final ScreenAdditionType type) {
        // Text additions are sent as message references and image additions as image references;
        // ReferenceID carries the id in either case.
        if (type == ScreenAdditionType.Text) {
            return OutputFormat.MessageRef;
        } else if (type == ScreenAdditionType.Image) {
            return OutputFormat.ImageRef;
        }
        // Any other type, including null, is logged and leaves OutputFormat null while the
        // ReferenceID is still sent.
        logger.warn("Unknown ScreenAdditionType value: '{}'", type);
        return null;
    }

    private static PredefinedContent buildPredefinedContent(final String referenceId) {
        final PredefinedContent predefinedContent = new PredefinedContent();
        predefinedContent.ReferenceID = referenceId;
        return predefinedContent;
    }

    private static PaymentData buildPaymentData(final TransactionParameters params) {
        final PaymentData data = new PaymentData();
        data.PaymentType = toPaymentType(params);
        return data;
    }

    private static PaymentType toPaymentType(final TransactionParameters params) {
        // Purchase maps to Normal and ReservationCompletion to Completion; Refund and
        // OneTimeReservation keep their names.
        switch (params.getTransactionType()) {
            case Purchase:
                return PaymentType.Normal;
            case Refund:
                return PaymentType.Refund;
            case OneTimeReservation:
                return PaymentType.OneTimeReservation;
            case ReservationCompletion:
                return PaymentType.Completion;
            // Any other transaction type is logged, and the request is still built with a null
            // PaymentType.
            default:
                PaymentMessageBuilder.logger.error("Unhandled transaction type: {}", params.getTransactionType());
                return null;
        }
    }
}
