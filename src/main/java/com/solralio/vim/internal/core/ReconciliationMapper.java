/*
 * Converts an EPAS reconciliation response, or a locally built failure, into the API's
 * ReconciliationResult or ReconciliationFailureResult. A successful response is walked from its
 * TransactionTotals array down to each PaymentTotals entry. The reconciliation type and the
 * transaction types each pass through a converter that supports only a subset of the protocol's
 * values. Null or unsupported entries are logged or skipped rather than raising an error, so the
 * result may hold fewer totals than the response did. All methods are static and stateless.
 */
package com.solralio.vim.internal.core;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.ReconciliationType;
import com.solralio.vim.api.common.transaction_totals.PaymentTotal;
import com.solralio.vim.api.common.transaction_totals.TransactionTotal;
import com.solralio.vim.api.common.transaction_totals.TransactionTotalType;
import com.solralio.vim.api.parameters.ReconciliationParameters;
import com.solralio.vim.api.results.ReconciliationFailureResult;
import com.solralio.vim.api.results.ReconciliationResult;
import com.solralio.vim.internal.convert.ProtocolMapper;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation.PaymentTotals;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation.ReconciliationResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation.TransactionTotals;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation.TransactionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This mapper is responsible to map reconciliation messages into its corresponding API specific classes.
 */
public class ReconciliationMapper {

    private static final Logger logger = LoggerFactory.getLogger(ReconciliationMapper.class);

    private ReconciliationMapper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Header ids and ServiceID are copied as they are; the reconciliation type becomes null if the
     * response carries a missing or unhandled type.
     */
    public static ReconciliationResult toReconciliationResult(MessageHeader messageHeader, ReconciliationResponse reconciliationResponse) {
        final ReconciliationResult.Builder builder = new ReconciliationResult.Builder()
                .ecrId(messageHeader.SaleID)
                .terminalId(messageHeader.POIID)
                .serviceId(messageHeader.ServiceID)
                .reconciliationType(toReconciliationType(reconciliationResponse.ReconciliationType));

        final TransactionTotals[] _transactionTotals = reconciliationResponse.TransactionTotals;
        // A missing or empty array yields an explicit empty list, so the builder receives a
        // non-null list in both branches.
        if (_transactionTotals == null || _transactionTotals.length == 0) {
            builder.transactionTotals(Collections.<TransactionTotal>emptyList());
        } else {
            final List<TransactionTotal> transactionTotals = new ArrayList<TransactionTotal>();

            for (TransactionTotals _transactionTotal : _transactionTotals) {

                // Null array elements are skipped, e.g. an array of [A, null, B] yields two
                // totals. Payment instrument and currency conversion are delegated to
                // ProtocolMapper.
                final TransactionTotal transactionTotal = (_transactionTotal == null) ? null :
                        new TransactionTotal.Builder()
                                .paymentInstrumentType(ProtocolMapper.toPaymentInstrumentType(_transactionTotal.PaymentInstrumentType))
                                .hostReconciliationId(_transactionTotal.HostReconciliationID)
                                .cardBrand(_transactionTotal.CardBrand)
                                .paymentCurrency(ProtocolMapper.toCurrencyType(_transactionTotal.PaymentCurrency))
                                .paymentTotals(toPaymentTotals(_transactionTotal.PaymentTotals))
                                .build();

                if (transactionTotal != null) {
                    transactionTotals.add(transactionTotal);
                }
            }
            builder.transactionTotals(transactionTotals);
        }

        return builder.build();
    }

    /**
     * Only AcquirerReconciliation and PreviousReconciliation have API counterparts.
     * AcquirerSynchronisation and SaleReconciliation are known but unsupported and are logged as
     * unhandled; null and any other value are logged differently, yet every one of these cases
     * returns null.
     */
    private static ReconciliationType toReconciliationType(com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reconciliation.ReconciliationType _reconciliationType) {
        if (_reconciliationType == null) {
            logger.error("ReconciliationType is null");
            return null;
        }
        switch (_reconciliationType) {
            case AcquirerReconciliation:
                return ReconciliationType.AcquirerReconciliation;
            case PreviousReconciliation:
                return ReconciliationType.PreviousReconciliation;
            case AcquirerSynchronisation:
            case SaleReconciliation:
                logger.error("Unhandled ReconciliationType: {}", _reconciliationType);
                return null;
            default:
                logger.error("Unknown ReconciliationType: {}", _reconciliationType);
                return null;
        }
    }

    /**
     * Follows the same null-or-empty rule as the transaction totals: it returns an empty list,
     * never null, and drops null entries through toPaymentTotal. The empty case returns an
     * immutable list, unlike the ArrayList built otherwise.
     */
    private static List<PaymentTotal> toPaymentTotals(PaymentTotals[] _paymentTotalsArray) {
        if (_paymentTotalsArray == null || _paymentTotalsArray.length == 0) {
            return Collections.emptyList();
        } else {
            final List<PaymentTotal> paymentTotals = new ArrayList<PaymentTotal>();
            for (PaymentTotals _paymentTotal : _paymentTotalsArray) {
                PaymentTotal paymentTotal = toPaymentTotal(_paymentTotal);
                if (paymentTotal != null) {
                    paymentTotals.add(paymentTotal);
                }
            }
            return paymentTotals;
        }
    }

    /**
     * A null entry returns null so the caller can drop it. An entry with an unsupported
     * TransactionType is still kept, with a null transaction total type and its count and amount
     * copied unchanged.
     */
    private static PaymentTotal toPaymentTotal(PaymentTotals _paymentTotals) {
        if (_paymentTotals == null) {
            return null;
        }
        return new PaymentTotal.Builder()
                .transactionTotalType(toTransactionTotalType(_paymentTotals.TransactionType))
                .transactionCount(_paymentTotals.TransactionCount)
                .transactionAmount(_paymentTotals.TransactionAmount)
                .build();
    }

    /**
     * Five types map to the API: Debit, Credit, ReverseDebit, ReverseCredit and CashAdvance. The
     * reservation, award, redemption, rebate, declined and failed types are listed explicitly as
     * unhandled, so the log separates them from values the switch does not name.
     */
    private static TransactionTotalType toTransactionTotalType(TransactionType _transactionType) {
        if (_transactionType == null) {
            logger.error("TransactionType is null");
            return null;
        }
        switch (_transactionType) {
            case Debit:
                return TransactionTotalType.Debit;
            case Credit:
                return TransactionTotalType.Credit;
            case ReverseDebit:
                return TransactionTotalType.ReverseDebit;
            case ReverseCredit:
                return TransactionTotalType.ReverseCredit;
            case CashAdvance:
                return TransactionTotalType.CashAdvance;
            case OneTimeReservation:
            case CompleteDeferred:
            case FirstReservation:
            case UpdateReservation:
            case CompletedReservation:
            case Declined:
            case Failed:
            case Award:
            case ReverseAward:
            case Redemption:
            case ReverseRedemption:
            case Rebate:
            case ReverseRebate:
                logger.error("Unhandled TransactionType: {}", _transactionType);
                return null;
            default:
                logger.error("Unknown TransactionType: {}", _transactionType);
                return null;
        }
    }

    /**
     * Unlike the success path, this does not read TransactionTotals; Response must be non-null.
     * The reconciliation type is still converted and logged the same way.
     */
    public static ReconciliationFailureResult toReconciliationFailureResult(MessageHeader messageHeader, ReconciliationResponse reconciliationResponse) {
        return new ReconciliationFailureResult.Builder()
                .ecrId(messageHeader.SaleID)
                .terminalId(messageHeader.POIID)
                .serviceId(messageHeader.ServiceID)
                .error(ProtocolMapper.toFailureErrorType(reconciliationResponse.Response.ErrorCondition, messageHeader))
                .additionalReason(reconciliationResponse.Response.AdditionalResponse)
                .reconciliationType(toReconciliationType(reconciliationResponse.ReconciliationType))
                .build();
    }

    /**
     * Takes the reconciliation type straight from the parameters, already in API form, so no
     * conversion or logging happens; ServiceID is not set here.
     */
    public static ReconciliationFailureResult createReconciliationFailure(ReconciliationParameters reconciliationParameters, String terminalId,
                                                                          FailureErrorType failureErrorType, String message) {
        return new ReconciliationFailureResult.Builder()
                .ecrId(reconciliationParameters.getEcrId())
                .terminalId(terminalId)
                .error(failureErrorType)
                .additionalReason(message)
                .reconciliationType(reconciliationParameters.getReconciliationType())
                .build();
    }
}
