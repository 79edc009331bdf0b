/*
 * Turns a transaction status response, in either its EPAS or its Nexo form, into a
 * TransactionStatusResult or, when the status request itself failed, a
 * TransactionStatusFailureResult. The IDs come from the given header, and the status type comes
 * from the response's MessageReference. Any repeated message response is examined twice: once for
 * a successful payment or reversal, which becomes the transaction result, and once for a failed
 * one, which becomes the transaction failure. ResponseMapper builds both of those objects.
 * ProtocolMapper turns error conditions into a FailureErrorType.
 */
package com.solralio.vim.internal.core;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.TransactionStatusType;
import com.solralio.vim.api.parameters.TransactionStatusParameters;
import com.solralio.vim.api.results.TransactionFailureResult;
import com.solralio.vim.api.results.TransactionResult;
import com.solralio.vim.api.results.TransactionStatusFailureResult;
import com.solralio.vim.api.results.TransactionStatusResult;
import com.solralio.vim.internal.convert.ProtocolMapper;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status.MessageReference;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Result;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.EpasPaymentResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reversal.EpasReversalResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status.EpasRepeatedMessageResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status.EpasTransactionStatusResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.payment.NexoPaymentResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.reversal.NexoReversalResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.transaction_status.NexoRepeatedMessageResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.transaction_status.NexoTransactionStatusResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static and stateless, so the methods can be called from any thread without
 * setup.
 */
public class TransactionStatusMapper {

    private static final Logger log = LoggerFactory.getLogger(TransactionStatusMapper.class);

    /**
     * Throwing here means even a reflective call cannot create an instance.
     */
    private TransactionStatusMapper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The header supplies the ECR, terminal and service IDs. The repeated response, when present,
     * fills at most one of the transaction result and the transaction failure. If the repeated
     * response is missing, both stay null.
     */
    public static TransactionStatusResult toEpasStatusResult(MessageHeader messageHeader,
                                                EpasTransactionStatusResponse response) {
        // The status type follows the MessageReference, which names the message whose status was
        // asked for, not the repeated response's own header.
        TransactionStatusResult.Builder builder = new TransactionStatusResult.Builder()
                .ecrId(messageHeader.SaleID)
                .terminalId(messageHeader.POIID)
                .serviceId(messageHeader.ServiceID)
                .transactionStatusType(mapStatusType(response.MessageReference));

        // -- Transaction Result --
        TransactionResult transactionResult = null;
        EpasRepeatedMessageResponse repeatedResponse = response.RepeatedMessageResponse;
        // A response without a repeated message gives a result with a status type and IDs but no
        // transaction result or failure.
        if (repeatedResponse != null) {
            // Classification uses the repeated response's own header category. A null
            // MessageHeader, message body or Response object in the matching branch throws a
            // NullPointerException.
            if (isPaymentResponse(repeatedResponse)) {
                EpasPaymentResponse paymentResponse = repeatedResponse.RepeatedResponseMessageBody.PaymentResponse;
                // Only Result.Success fills the transaction result. Result.Failure is handled in
                // the second pass below. Any other value leaves both fields null.
                if (paymentResponse.Response.Result == Result.Success) {
                    transactionResult = ResponseMapper.fromEpasPayment(repeatedResponse.MessageHeader, paymentResponse);
                }
            } else if (isReversalResponse(repeatedResponse)) {
                EpasReversalResponse reversalResponse = repeatedResponse.RepeatedResponseMessageBody.ReversalResponse;
                if (reversalResponse.Response.Result == Result.Success) {
                    transactionResult = ResponseMapper.fromEpasReversal(repeatedResponse.MessageHeader, reversalResponse);
                }
            } else {
                // Categories other than Payment and Reversal produce no result. The same error is
                // logged again by the failure pass, so one such response writes two identical
                // lines.
                log.error("TerminalId: {}, EcrId: {}, Unhandled RepeatedMessageResponse message category: '{}'",
                        repeatedResponse.MessageHeader.POIID,
                        repeatedResponse.MessageHeader.SaleID,
                        repeatedResponse.MessageHeader.MessageCategory);
            }
        }
        // A null value is passed on purpose, so the built result shows no successful transaction.
        builder = builder.transactionResult(transactionResult);

        // --Transaction Failure --
        TransactionFailureResult transactionFailureResult = null;
        // This repeats the classification made above, so that the failure branch is picked by the
        // same category rules.
        if (repeatedResponse != null) {
            if (isPaymentResponse(repeatedResponse)) {
                EpasPaymentResponse paymentResponse = repeatedResponse.RepeatedResponseMessageBody.PaymentResponse;
                // Because Success and Failure are checked in separate passes, a single repeated
                // response never fills both fields.
                if (paymentResponse.Response.Result == Result.Failure) {
                    transactionFailureResult = ResponseMapper.fromEpasPaymentFailure(null,
                            repeatedResponse.MessageHeader, paymentResponse);
                }
            } else if (isReversalResponse(repeatedResponse)) {
                EpasReversalResponse reversalResponse = repeatedResponse.RepeatedResponseMessageBody.ReversalResponse;
                if (reversalResponse.Response.Result == Result.Failure) {
                    transactionFailureResult = ResponseMapper.fromEpasReversalFailure(repeatedResponse.MessageHeader, reversalResponse);
                }
            } else {
                log.error("TerminalId: {}, EcrId: {}, Unhandled RepeatedMessageResponse message category: '{}'",
                        repeatedResponse.MessageHeader.POIID,
                        repeatedResponse.MessageHeader.SaleID,
                        repeatedResponse.MessageHeader.MessageCategory);
            }
        }
        // If the failure pass finds nothing, the transaction failure stays null.
        builder = builder.transactionFailure(transactionFailureResult);

        return builder.build();
    }

    /**
     * Works the same way as the EPAS variant, but reads the Nexo repeated response types and calls
     * the Nexo ResponseMapper methods. The same null rules apply.
     */
    public static TransactionStatusResult toNexoStatusResult(MessageHeader messageHeader,
                                                NexoTransactionStatusResponse response) {
        TransactionStatusResult.Builder builder = new TransactionStatusResult.Builder()
                .ecrId(messageHeader.SaleID)
                .terminalId(messageHeader.POIID)
                .serviceId(messageHeader.ServiceID)
                .transactionStatusType(mapStatusType(response.MessageReference));

        // -- Transaction Result --
        TransactionResult transactionResult = null;
        // A null repeated response leaves both the transaction result and the failure unset.
        NexoRepeatedMessageResponse repeatedResponse = response.RepeatedMessageResponse;
        if (repeatedResponse != null) {
            if (isPaymentResponse(repeatedResponse)) {
                NexoPaymentResponse paymentResponse = repeatedResponse.RepeatedResponseMessageBody.PaymentResponse;
                // Only a successful payment becomes a TransactionResult. A failed one is picked up
                // by the failure pass below.
                if (paymentResponse.Response.Result == Result.Success) {
                    transactionResult = ResponseMapper.fromNexoPayment(repeatedResponse.MessageHeader, paymentResponse);
                }
            } else if (isReversalResponse(repeatedResponse)) {
                NexoReversalResponse reversalResponse = repeatedResponse.RepeatedResponseMessageBody.ReversalResponse;
                if (reversalResponse.Response.Result == Result.Success) {
                    transactionResult = ResponseMapper.fromNexoReversal(repeatedResponse.MessageHeader, reversalResponse);
                }
            } else {
                log.error("TerminalId: {}, EcrId: {}, Unhandled RepeatedMessageResponse message category: '{}'",
                        repeatedResponse.MessageHeader.POIID,
                        repeatedResponse.MessageHeader.SaleID,
                        repeatedResponse.MessageHeader.MessageCategory);
            }
        }
        builder = builder.transactionResult(transactionResult);

        // --Transaction Failure --
        TransactionFailureResult transactionFailureResult = null;
        if (repeatedResponse != null) {
            if (isPaymentResponse(repeatedResponse)) {
                NexoPaymentResponse paymentResponse = repeatedResponse.RepeatedResponseMessageBody.PaymentResponse;
                // This mirrors the success check above. A Result other than Success or Failure
                // leaves both fields null.
                if (paymentResponse.Response.Result == Result.Failure) {
                    transactionFailureResult = ResponseMapper.fromNexoPaymentFailure(null,
                            repeatedResponse.MessageHeader, paymentResponse);
                }
            } else if (isReversalResponse(repeatedResponse)) {
                NexoReversalResponse reversalResponse = repeatedResponse.RepeatedResponseMessageBody.ReversalResponse;
                if (reversalResponse.Response.Result == Result.Failure) {
                    transactionFailureResult = ResponseMapper.fromNexoReversalFailure(repeatedResponse.MessageHeader, reversalResponse);
                }
            } else {
                log.error("TerminalId: {}, EcrId: {}, Unhandled RepeatedMessageResponse message category: '{}'",
                        repeatedResponse.MessageHeader.POIID,
                        repeatedResponse.MessageHeader.SaleID,
                        repeatedResponse.MessageHeader.MessageCategory);
            }
        }
        builder = builder.transactionFailure(transactionFailureResult);

        return builder.build();
    }

    /**
     * Returns null when the reference or its category is missing, and also for any category other
     * than Payment or Reversal. For example, a reference with no MessageCategory gives a result
     * whose status type is null.
     */
    private static TransactionStatusType mapStatusType(MessageReference messageReference) {
        if (messageReference == null || messageReference.MessageCategory == null) {
            return null;
        }
        switch (messageReference.MessageCategory) {
            case Payment:
                return TransactionStatusType.Payment;
            case Reversal:
                return TransactionStatusType.Reversal;
            default:
                return null;
        }
    }

    /**
     * The category is compared by identity, which works for enum constants. A null category simply
     * gives false.
     */
    private static boolean isPaymentResponse(EpasRepeatedMessageResponse repeatedResponse) {
        if (repeatedResponse.MessageHeader.MessageCategory == MessageCategory.Payment) {
            return true;
        }

        return false;
    }

    private static boolean isReversalResponse(EpasRepeatedMessageResponse repeatedResponse) {
        if (repeatedResponse.MessageHeader.MessageCategory == MessageCategory.Reversal) {
            return true;
        }

        return false;
    }

    /**
     * These overloads repeat the EPAS checks for the Nexo repeated response type, which only
     * differs in its class.
     */
    private static boolean isPaymentResponse(NexoRepeatedMessageResponse repeatedResponse) {
        if (repeatedResponse.MessageHeader.MessageCategory == MessageCategory.Payment) {
            return true;
        }

        return false;
    }

    private static boolean isReversalResponse(NexoRepeatedMessageResponse repeatedResponse) {
        if (repeatedResponse.MessageHeader.MessageCategory == MessageCategory.Reversal) {
            return true;
        }

        return false;
    }

    /**
     * Used when the status request itself failed. Response must not be null, because
     * ErrorCondition and AdditionalResponse are read from it. The header is also passed to
     * ProtocolMapper along with the error condition. Unlike the success result, no service ID or
     * status type is set.
     */
    public static TransactionStatusFailureResult toEpasFailureResult(MessageHeader messageHeader,
                                                         EpasTransactionStatusResponse response) {
        return new TransactionStatusFailureResult.Builder()
                .ecrId(messageHeader.SaleID)
                .terminalId(messageHeader.POIID)
                .error(ProtocolMapper.toFailureErrorType(response.Response.ErrorCondition, messageHeader))
                .additionalReason(response.Response.AdditionalResponse)
                .build();
    }

    /**
     * Nexo counterpart of toEpasFailureResult, with the same null requirement on Response.
     */
    public static TransactionStatusFailureResult toNexoFailureResult(MessageHeader messageHeader,
                                                         NexoTransactionStatusResponse response) {
        return new TransactionStatusFailureResult.Builder()
                .ecrId(messageHeader.SaleID)
                .terminalId(messageHeader.POIID)
                .error(ProtocolMapper.toFailureErrorType(response.Response.ErrorCondition, messageHeader))
                .additionalReason(response.Response.AdditionalResponse)
                .build();
    }

    /**
     * Builds a failure from values the caller supplies rather than from a response. The ECR ID
     * comes from the request parameters, and the terminal ID is passed in separately.
     */
    public static TransactionStatusFailureResult buildFailureResult(TransactionStatusParameters parameters,
                                                                    String terminalId, FailureErrorType errorType,
                                                                    String additionalReason) {
        return new TransactionStatusFailureResult.Builder()
                .ecrId(parameters.getEcrId())
                .terminalId(terminalId)
                .error(errorType)
                .additionalReason(additionalReason)
                .build();
    }
}
