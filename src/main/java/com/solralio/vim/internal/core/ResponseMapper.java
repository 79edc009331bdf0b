/*
 * Converts parsed terminal responses in the EPAS and Nexo wire formats into the protocol-neutral
 * TransactionResult and TransactionFailureResult objects, plus one failure built from request
 * parameters alone. Each public entry point takes the message header, which supplies the ECR,
 * terminal and service ids, and reads the response's fields into a builder. Private helpers handle
 * null checks and enum translation for transaction types, authentication methods, receipt document
 * types and output formats. Values the mapping cannot handle are logged and become null rather
 * than raising an exception. No state is shared between calls apart from the static logger, so the
 * methods can be called in any order.
 */
package com.solralio.vim.internal.core;

import com.solralio.vim.api.common.AuthenticationMethodType;
import com.solralio.vim.api.common.DocumentType;
import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.common.TransactionType;
import com.solralio.vim.api.common.receipt.Receipt;
import com.solralio.vim.api.common.receipt.ReceiptContent;
import com.solralio.vim.api.common.receipt.ReceiptFormatType;
import com.solralio.vim.api.parameters.TransactionParameters;
import com.solralio.vim.api.results.TransactionFailureResult;
import com.solralio.vim.api.results.TransactionResult;
import com.solralio.vim.internal.convert.ProtocolMapper;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputContent;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputFormat;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.EpasPaymentRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.PaymentType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.DocumentQualifier;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.AmountsResp;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.AuthenticationMethod;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.EpasPaymentResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.POIData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.PaymentAcquirerData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.PaymentReceipt;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reversal.EpasReversalResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reversal._vf_ReversalAcquirerData;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.payment.NexoPaymentRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.payment.NexoPaymentResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.reversal.NexoReversalResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static-only mapper; every conversion takes its inputs as arguments and returns a newly built
 * result object.
 */
public class ResponseMapper {

    /**
     * Used only to report protocol values that have no mapping, such as unsupported authentication
     * methods, payment types, output formats or document qualifiers.
     */
    private static final Logger logger = LoggerFactory.getLogger(ResponseMapper.class);

    /**
     * Throwing here also blocks creation through reflection, not just through ordinary calls.
     */
    private ResponseMapper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Maps a successful EPAS payment. PaymentResult, POIData and messageHeader are read directly
     * and must be non-null, while AmountsResp, SaleData and PaymentAcquirerData may be missing and
     * then yield null fields. Receipts are taken from PaymentResult.PaymentReceipt, which differs
     * from the Nexo variant.
     */
    public static TransactionResult fromEpasPayment(MessageHeader messageHeader, EpasPaymentResponse paymentResponse) {
        // EPAS carries at most one authentication method, so this list holds zero or one entry; it
        // is still a list so it can feed the same selection logic as the Nexo array.
        final List<AuthenticationMethodType> authenticationMethodTypes;
        // A method that maps to null (an unhandled or unknown value) is dropped, which leaves the
        // list empty, so no method is reported at all.
        final AuthenticationMethod authenticationMethod = paymentResponse.PaymentResult.AuthenticationMethod;
        if (authenticationMethod == null) {
            authenticationMethodTypes = Collections.emptyList();
        } else {
            final List<AuthenticationMethodType> methodTypes = new ArrayList<>();
            final AuthenticationMethodType authenticationMethodType = toAuthenticationMethodType(authenticationMethod);
            if (authenticationMethodType != null) {
                methodTypes.add(authenticationMethodType);
            }
            authenticationMethodTypes = methodTypes;
        }
        // Computed once before the builder because the same token list is passed both to tokens
        // and, together with the raw token responses, to toTokenResponses.
        final List tokens = ProtocolMapper.toTokens(paymentResponse._vf_Token);
        return new TransactionResult.Builder()
                .ecrId(messageHeader.SaleID)
                .terminalId(messageHeader.POIID)
                .serviceId(messageHeader.ServiceID)
                .transactionType(toTransactionType(paymentResponse.PaymentResult.PaymentType))
                .ecrTransactionId(toEcrTransactionId(paymentResponse.SaleData))
                .terminalTransactionId(toTerminalTransactionId(paymentResponse.POIData))
                .terminalReconciliationId(paymentResponse.POIData.POIReconciliationID)
                .authorizedAmount(getAuthorizedAmount(paymentResponse.PaymentResult.AmountsResp))
                .cashbackAmount(getCashbackAmount(paymentResponse.PaymentResult.AmountsResp))
                .tipAmount(getTipAmount(paymentResponse.PaymentResult.AmountsResp))
                .paymentInstrumentData(ProtocolMapper.toPaymentInstrumentData(paymentResponse.PaymentResult.PaymentInstrumentData))
                .online(toFlag(paymentResponse.PaymentResult.OnlineFlag))
                .authenticationMethod(selectAuthenticationMethod(authenticationMethodTypes))
                .authenticationMethods(authenticationMethodTypes)
                .acquirerMerchantId(paymentResponse.PaymentResult.PaymentAcquirerData == null
                        ? null
                        : paymentResponse.PaymentResult.PaymentAcquirerData.MerchantID)
                .acquirerTerminalId(paymentResponse.PaymentResult.PaymentAcquirerData == null
                        ? null
                        : paymentResponse.PaymentResult.PaymentAcquirerData.AcquirerPOIID)
                .acquirerTransactionId(toAcquirerTransactionId(paymentResponse.PaymentResult.PaymentAcquirerData))
                .approvalCode(paymentResponse.PaymentResult.PaymentAcquirerData == null
                        ? null
                        : paymentResponse.PaymentResult.PaymentAcquirerData.ApprovalCode)
                .receipts(toReceipts(paymentResponse.PaymentResult.PaymentReceipt))
                .tokens(tokens)
                .tokenResponses(ProtocolMapper.toTokenResponses(paymentResponse._vf_TokenResponse, tokens))
                .build();
    }

    /**
     * Maps a successful EPAS reversal; the transaction type is fixed to Reversal whatever the
     * response contains. ReversedAmount is reported as the authorized amount. Both the reversal's
     * own acquirer id and the original transaction's acquirer id come from the same optional
     * reversal acquirer data, so both become null when it is absent. POIData must be present
     * because its reconciliation id is read directly.
     */
    public static TransactionResult fromEpasReversal(MessageHeader messageHeader, EpasReversalResponse reversalResponse) {
        return new TransactionResult.Builder()
                .ecrId(messageHeader.SaleID)
                .terminalId(messageHeader.POIID)
                .serviceId(messageHeader.ServiceID)
                .transactionType(TransactionType.Reversal)
                .ecrTransactionId(toEcrTransactionId(reversalResponse.SaleData))
                .terminalTransactionId(toTerminalTransactionId(reversalResponse.POIData))
                .terminalReconciliationId(reversalResponse.POIData.POIReconciliationID)
                .authorizedAmount(reversalResponse.ReversedAmount)
                .acquirerTransactionId(toReversalAcquirerTransactionId(reversalResponse._vf_ReversalAcquirerData))
                .originalAcquirerTransactionId(toOriginalAcquirerTransactionId(reversalResponse._vf_ReversalAcquirerData))
                .receipts(toReceipts(reversalResponse.PaymentReceipt))
                .build();
    }

    /**
     * Maps a successful Nexo payment. It follows the same field mapping as fromEpasPayment, except
     * that Nexo can report several authentication methods and its receipts sit on the response
     * itself rather than inside PaymentResult.
     */
    public static TransactionResult fromNexoPayment(MessageHeader messageHeader, NexoPaymentResponse paymentResponse) {
        // Nexo sends an array of methods. A null array and an empty array are treated alike and
        // give an empty list, which leads to a null selected method.
        final AuthenticationMethod[] authenticationMethods = paymentResponse.PaymentResult.AuthenticationMethod;
        final List<AuthenticationMethodType> authenticationMethodTypes;
        if (authenticationMethods == null || authenticationMethods.length == 0) {
            authenticationMethodTypes = Collections.emptyList();
        } else {
            final List<AuthenticationMethodType> methodTypes = new ArrayList<>();
            // Entries that map to null are skipped, so the list can be shorter than the array. For
            // example, [OfflinePIN, SecuredChannel] becomes [OfflinePIN], and
            // selectAuthenticationMethod then reports OfflinePIN instead of CombinedMethod.
            for (AuthenticationMethod authenticationMethod : authenticationMethods) {
                final AuthenticationMethodType authenticationMethodType = toAuthenticationMethodType(authenticationMethod);
                if (authenticationMethodType != null) {
                    methodTypes.add(authenticationMethodType);
                }
            }
            authenticationMethodTypes = methodTypes;
        }
        final List tokens = ProtocolMapper.toTokens(paymentResponse._vf_Token);
        return new TransactionResult.Builder()
                .ecrId(messageHeader.SaleID)
                .terminalId(messageHeader.POIID)
                .serviceId(messageHeader.ServiceID)
                .transactionType(toTransactionType(paymentResponse.PaymentResult.PaymentType))
                .ecrTransactionId(toEcrTransactionId(paymentResponse.SaleData))
                .terminalTransactionId(toTerminalTransactionId(paymentResponse.POIData))
                .terminalReconciliationId(paymentResponse.POIData.POIReconciliationID)
                .authorizedAmount(getAuthorizedAmount(paymentResponse.PaymentResult.AmountsResp))
                .cashbackAmount(getCashbackAmount(paymentResponse.PaymentResult.AmountsResp))
                .tipAmount(getTipAmount(paymentResponse.PaymentResult.AmountsResp))
                .paymentInstrumentData(ProtocolMapper.toPaymentInstrumentData(paymentResponse.PaymentResult.PaymentInstrumentData))
                .online(toFlag(paymentResponse.PaymentResult.OnlineFlag))
                .authenticationMethod(selectAuthenticationMethod(authenticationMethodTypes))
                .authenticationMethods(authenticationMethodTypes)
                .acquirerMerchantId(paymentResponse.PaymentResult.PaymentAcquirerData == null
                        ? null
                        : paymentResponse.PaymentResult.PaymentAcquirerData.MerchantID)
                .acquirerTerminalId(paymentResponse.PaymentResult.PaymentAcquirerData == null
                        ? null
                        : paymentResponse.PaymentResult.PaymentAcquirerData.AcquirerPOIID)
                .acquirerTransactionId(toAcquirerTransactionId(paymentResponse.PaymentResult.PaymentAcquirerData))
                .approvalCode(paymentResponse.PaymentResult.PaymentAcquirerData == null
                        ? null
                        : paymentResponse.PaymentResult.PaymentAcquirerData.ApprovalCode)
                .receipts(toReceipts(paymentResponse.PaymentReceipt))
                .tokens(tokens)
                .tokenResponses(ProtocolMapper.toTokenResponses(paymentResponse._vf_TokenResponse, tokens))
                .build();
    }

    /**
     * Maps a successful Nexo reversal, typed as Reversal. Unlike the EPAS reversal, no ECR
     * transaction id is set here, so that field is left at whatever the builder holds by default.
     */
    public static TransactionResult fromNexoReversal(MessageHeader messageHeader, NexoReversalResponse reversalResponse) {
        return new TransactionResult.Builder()
                .ecrId(messageHeader.SaleID)
                .terminalId(messageHeader.POIID)
                .serviceId(messageHeader.ServiceID)
                .transactionType(TransactionType.Reversal)
                .terminalTransactionId(toTerminalTransactionId(reversalResponse.POIData))
                .terminalReconciliationId(reversalResponse.POIData.POIReconciliationID)
                .authorizedAmount(reversalResponse.ReversedAmount)
                .acquirerTransactionId(toReversalAcquirerTransactionId(reversalResponse._vf_ReversalAcquirerData))
                .originalAcquirerTransactionId(toOriginalAcquirerTransactionId(reversalResponse._vf_ReversalAcquirerData))
                .receipts(toReceipts(reversalResponse.PaymentReceipt))
                .build();
    }

    /**
     * Null or empty input yields an immutable empty list. Otherwise it yields a new mutable list
     * with null entries skipped, so the result may hold fewer receipts than the input array.
     */
    private static List<Receipt> toReceipts(PaymentReceipt[] paymentReceipts) {
        if (paymentReceipts == null || paymentReceipts.length == 0) {
            return Collections.emptyList();
        } else {
            final List<Receipt> receipts = new ArrayList<>();
            for (PaymentReceipt paymentReceipt : paymentReceipts) {
                final Receipt receipt = toReceipt(paymentReceipt);
                if (receipt != null) {
                    receipts.add(receipt);
                }
            }
            return receipts;
        }
    }

    // A missing flag counts as true
    private static boolean toFlag(Boolean flag) {
        // Unboxes a present value as is, so Boolean.FALSE gives false and only null is turned into
        // true. Receipt flags in toReceipt use the opposite default.
        if (flag == null) {
            return true;
        } else {
            return flag;
        }
    }

    /**
     * Translates the wire enum into the API enum one to one where a counterpart exists.
     * SecuredChannel, SecureCertificate and SecureNoCertificate have no API counterpart and, like
     * any other value not listed, are logged and returned as null so the callers drop them.
     */
    private static AuthenticationMethodType toAuthenticationMethodType(AuthenticationMethod method) {
        if (method == null) {
            return null;
        } else {
            switch (method) {
                case Bypass:
                    return AuthenticationMethodType.Bypass;
                case ManualVerification:
                    return AuthenticationMethodType.ManualVerification;
                case MerchantAuthentication:
                    return AuthenticationMethodType.MerchantAuthentication;
                case OfflinePIN:
                    return AuthenticationMethodType.OfflinePIN;
                case OnLinePIN:
                    return AuthenticationMethodType.OnLinePIN;
                case PaperSignature:
                    return AuthenticationMethodType.PaperSignature;
                case SignatureCapture:
                    return AuthenticationMethodType.SignatureCapture;
                case UnknownMethod:
                    return AuthenticationMethodType.UnknownMethod;
                // These three cases share one branch and fall through to the same log-and-null
                // result; the separate message distinguishes known-but-unmapped values from values
                // not listed at all.
                case SecuredChannel:
                case SecureCertificate:
                case SecureNoCertificate:
                    logger.error("Unhandled authentication method: {}", method);
                    return null;
                default:
                    logger.error("Unknown authentication method received: {}", method);
                    return null;
            }
        }
    }

    /**
     * Reduces the method list to one value: an empty list gives null, one entry gives that entry,
     * and two or more give CombinedMethod. For example, [OfflinePIN, SignatureCapture] yields
     * CombinedMethod, while the full list is still reported separately through
     * authenticationMethods.
     */
    private static AuthenticationMethodType selectAuthenticationMethod(List<AuthenticationMethodType> authenticationMethodTypes) {
        AuthenticationMethodType result = null;
        if (!authenticationMethodTypes.isEmpty()) {
            if (authenticationMethodTypes.size() == 1) {
                result = authenticationMethodTypes.get(0);
            } else {
                result = AuthenticationMethodType.CombinedMethod;
            }
        }
        return result;
    }

    /**
     * AmountsResp is optional in the response; when it is absent the authorized amount is null
     * rather than zero.
     */
    private static BigDecimal getAuthorizedAmount(AmountsResp amountsResp) {
        if (amountsResp == null) {
            return null;
        } else {
            return amountsResp.AuthorizedAmount;
        }
    }

    /**
     * Same null rule as getAuthorizedAmount: a missing AmountsResp gives a null cashback amount,
     * and a present one passes its CashBackAmount through unchanged, which may itself be null.
     */
    private static BigDecimal getCashbackAmount(AmountsResp amountsResp) {
        if (amountsResp == null) {
            return null;
        } else {
            return amountsResp.CashBackAmount;
        }
    }

    /**
     * Same null rule as getAuthorizedAmount, applied to the tip amount.
     */
    private static BigDecimal getTipAmount(AmountsResp amountsResp) {
        if (amountsResp == null) {
            return null;
        } else {
            return amountsResp.TipAmount;
        }
    }

    /**
     * A missing payment type is treated as a plain purchase, the same as Normal. Any type not
     * listed is logged and returned as null, which leaves the result without a usable transaction
     * type.
     */
    private static TransactionType toTransactionType(PaymentType paymentType) {
        if (paymentType == null) {
            return TransactionType.Purchase;
        }
        switch (paymentType) {
            case Normal:
                return TransactionType.Purchase;
            case Refund:
                return TransactionType.Refund;
            case OneTimeReservation:
                return TransactionType.OneTimeReservation;
            case Completion:
                return TransactionType.ReservationCompletion;
            default:
                logger.error("Unhandled PaymentType: '{}'", paymentType);
                return null;
        }
    }

    /**
     * SaleData is optional, so an absent block gives a null ECR transaction id; the id itself is
     * converted by ProtocolMapper.
     */
    private static TransactionId toEcrTransactionId(SaleData saleData) {
        if (saleData == null) {
            return null;
        } else {
            return ProtocolMapper.toTransactionId(saleData.SaleTransactionID);
        }
    }

    /**
     * Null POIData gives a null terminal transaction id. The success mappers still read
     * POIData.POIReconciliationID directly, so for them POIData must be present anyway.
     */
    private static TransactionId toTerminalTransactionId(POIData poiData) {
        if (poiData == null) {
            return null;
        } else {
            return ProtocolMapper.toTransactionId(poiData.POITransactionID);
        }
    }

    /**
     * Shared by the payment success and failure mappers; no acquirer data means no acquirer
     * transaction id.
     */
    private static TransactionId toAcquirerTransactionId(PaymentAcquirerData paymentAcquirerData) {
        if (paymentAcquirerData == null) {
            return null;
        } else {
            return ProtocolMapper.toTransactionId(paymentAcquirerData.AcquirerTransactionID);
        }
    }

    /**
     * Reads the reversal's own acquirer transaction id; toOriginalAcquirerTransactionId reads the
     * id of the transaction being reversed from the same object.
     */
    private static TransactionId toReversalAcquirerTransactionId(_vf_ReversalAcquirerData reversalAcquirerData) {
        if (reversalAcquirerData == null) {
            return null;
        } else {
            return ProtocolMapper.toTransactionId(reversalAcquirerData.AcquirerTransactionID);
        }
    }

    /**
     * Gives the acquirer id of the transaction that was reversed, or null when the reversal
     * acquirer data is absent.
     */
    private static TransactionId toOriginalAcquirerTransactionId(_vf_ReversalAcquirerData reversalAcquirerData) {
        if (reversalAcquirerData == null) {
            return null;
        } else {
            return ProtocolMapper.toTransactionId(reversalAcquirerData.OriginalAcquirerTransactionID);
        }
    }

    /**
     * A null receipt returns null so toReceipts can skip it. An unknown document qualifier or
     * output format does not drop the receipt; it keeps the receipt with a null document type or
     * format, and the problem is only logged.
     */
    private static Receipt toReceipt(PaymentReceipt paymentReceipt) {
        if (paymentReceipt == null) {
            return null;
        } else {
            final Receipt.Builder builder = new Receipt.Builder();
            builder.documentType(toDocumentType(paymentReceipt.DocumentQualifier));
            // Missing flags count as false here, the reverse of toFlag, so a receipt is only
            // marked as needing a signature when the terminal says so explicitly.
            builder.signatureRequired(paymentReceipt.RequiredSignatureFlag != null && paymentReceipt.RequiredSignatureFlag);
            // Same rule for the integrated print flag: null and false both give false.
            builder.integratedPrint(paymentReceipt.IntegratedPrintFlag != null && paymentReceipt.IntegratedPrintFlag);
            builder.content(toReceiptContent(paymentReceipt.OutputContent));
            return builder.build();
        }
    }

    /**
     * outputContent is read without a null check, so every non-null PaymentReceipt passed to
     * toReceipt must carry OutputContent.
     */
    private static ReceiptContent toReceiptContent(OutputContent outputContent) {
        final ReceiptContent.Builder builder = new ReceiptContent.Builder();
        builder.format(toReceiptFormatType(outputContent.OutputFormat));
        builder.text(ProtocolMapper.toContentText(outputContent.OutputText));
        return builder.build();
    }

    /**
     * Only the Text format has a counterpart. A null or any other format is logged and mapped to
     * null, and the receipt content is still built with that null format.
     */
    private static ReceiptFormatType toReceiptFormatType(OutputFormat outputFormat) {
        if (outputFormat == null) {
            logger.error("OutputFormat is null");
            return null;
        } else {
            switch (outputFormat) {
                case Text:
                    return ReceiptFormatType.Text;
                default:
                    logger.error("Unsupported OutputFormat for PaymentReceipt: '{}'", outputFormat);
                    return null;
            }
        }
    }

    /**
     * Only cashier and customer receipts are valid for payment receipts. A missing qualifier is
     * logged as a missing mandatory field, any other qualifier as illegal, and both give null.
     */
    private static DocumentType toDocumentType(DocumentQualifier documentQualifier) {
        if (documentQualifier == null) {
            logger.error("PaymentReceipt missing mandatory DocumentQualifier");
            return null;
        }
        switch (documentQualifier) {
            case CashierReceipt:
                return DocumentType.CashierReceipt;
            case CustomerReceipt:
                return DocumentType.CustomerReceipt;
            default:
                logger.error("Illegal DocumentQualifier for PaymentReceipt: '{}'", documentQualifier);
                return null;
        }
    }

    /**
     * Builds the failure result for an EPAS payment. Response must be present, since its error
     * condition and additional response are always read. Fields from PaymentResult are added only
     * when that block exists, because a failed payment may arrive without it. paymentRequest is
     * optional and serves only as a fallback source for the transaction type.
     */
    public static TransactionFailureResult fromEpasPaymentFailure(EpasPaymentRequest paymentRequest,
                                                                  MessageHeader messageHeader,
                                                                  EpasPaymentResponse paymentResponse) {
        final List tokens = ProtocolMapper.toTokens(paymentResponse._vf_Token);
        final TransactionFailureResult.Builder builder = new TransactionFailureResult.Builder()
                .error(ProtocolMapper.toFailureErrorType(paymentResponse.Response.ErrorCondition, messageHeader))
                .additionalReason(paymentResponse.Response.AdditionalResponse)
                .ecrId(messageHeader.SaleID)
                .terminalId(messageHeader.POIID)
                .serviceId(messageHeader.ServiceID)
                .ecrTransactionId(toEcrTransactionId(paymentResponse.SaleData))
                .terminalTransactionId(toTerminalTransactionId(paymentResponse.POIData))
                .acquirerTransactionId(paymentResponse.PaymentResult == null
                        ? null
                        : toAcquirerTransactionId(paymentResponse.PaymentResult.PaymentAcquirerData))
                .tokens(tokens)
                .tokenResponses(ProtocolMapper.toTokenResponses(paymentResponse._vf_TokenResponse, tokens));
        // When a request is given its PaymentData must be non-null. A null PaymentType inside it
        // maps to Purchase.
        if (paymentRequest != null) {
            builder.transactionType(toTransactionType(paymentRequest.PaymentData.PaymentType));
        }
        // Runs after the request step on purpose: when both exist, the type from the response
        // overwrites the one from the request. If neither request nor PaymentResult is present, no
        // transaction type is set at all.
        if (paymentResponse.PaymentResult != null) {
            builder
                    .transactionType(toTransactionType(paymentResponse.PaymentResult.PaymentType))
                    .paymentInstrumentData(ProtocolMapper.toPaymentInstrumentData(paymentResponse.PaymentResult.PaymentInstrumentData))
                    .online(toFlag(paymentResponse.PaymentResult.OnlineFlag))
                    .receipts(toReceipts(paymentResponse.PaymentResult.PaymentReceipt));
        }
        return builder.build();
    }

    /**
     * Builds the failure result for an EPAS reversal, typed as Reversal. Response must be present
     * for the error mapping, while SaleData, POIData and the reversal acquirer data may each be
     * missing and then give null ids.
     */
    public static TransactionFailureResult fromEpasReversalFailure(MessageHeader messageHeader, EpasReversalResponse reversalResponse) {
        return new TransactionFailureResult.Builder()
                .ecrId(messageHeader.SaleID)
                .terminalId(messageHeader.POIID)
                .serviceId(messageHeader.ServiceID)
                .error(ProtocolMapper.toFailureErrorType(reversalResponse.Response.ErrorCondition, messageHeader))
                .additionalReason(reversalResponse.Response.AdditionalResponse)
                .transactionType(TransactionType.Reversal)
                .ecrTransactionId(toEcrTransactionId(reversalResponse.SaleData))
                .terminalTransactionId(toTerminalTransactionId(reversalResponse.POIData))
                .acquirerTransactionId(toReversalAcquirerTransactionId(reversalResponse._vf_ReversalAcquirerData))
                .originalAcquirerTransactionId(toOriginalAcquirerTransactionId(reversalResponse._vf_ReversalAcquirerData))
                .receipts(toReceipts(reversalResponse.PaymentReceipt))
                .build();
    }

    /**
     * Builds the failure result for a Nexo payment with the same request and response precedence
     * as fromEpasPaymentFailure. Receipts are read from the response level, as in fromNexoPayment.
     */
    public static TransactionFailureResult fromNexoPaymentFailure(NexoPaymentRequest paymentRequest,
                                                                  MessageHeader messageHeader,
                                                                  NexoPaymentResponse paymentResponse) {
        final List tokens = ProtocolMapper.toTokens(paymentResponse._vf_Token);
        final TransactionFailureResult.Builder builder = new TransactionFailureResult.Builder()
                .ecrId(messageHeader.SaleID)
                .terminalId(messageHeader.POIID)
                .serviceId(messageHeader.ServiceID)
                .error(ProtocolMapper.toFailureErrorType(paymentResponse.Response.ErrorCondition, messageHeader))
                .additionalReason(paymentResponse.Response.AdditionalResponse)
                .ecrTransactionId(toEcrTransactionId(paymentResponse.SaleData))
                .terminalTransactionId(toTerminalTransactionId(paymentResponse.POIData))
                .acquirerTransactionId(paymentResponse.PaymentResult == null
                        ? null
                        : toAcquirerTransactionId(paymentResponse.PaymentResult.PaymentAcquirerData))
                .tokens(tokens)
                .tokenResponses(ProtocolMapper.toTokenResponses(paymentResponse._vf_TokenResponse, tokens));
        // Optional request fallback for the transaction type; PaymentData must be non-null
        // whenever a request is supplied.
        if (paymentRequest != null) {
            builder.transactionType(toTransactionType(paymentRequest.PaymentData.PaymentType));
        }

        // Placed after the request step so the response's payment type takes priority. Receipts
        // are added only in this branch, so a Nexo failure without PaymentResult carries no
        // receipts even if the response holds some.
        if (paymentResponse.PaymentResult != null) {
            builder
                    .transactionType(toTransactionType(paymentResponse.PaymentResult.PaymentType))
                    .paymentInstrumentData(ProtocolMapper.toPaymentInstrumentData(paymentResponse.PaymentResult.PaymentInstrumentData))
                    .online(toFlag(paymentResponse.PaymentResult.OnlineFlag))
                    .receipts(toReceipts(paymentResponse.PaymentReceipt));
        }
        return builder.build();
    }

    /**
     * Builds the failure result for a Nexo reversal. As in fromNexoReversal, no ECR transaction id
     * is set, and the error is taken from Response, which must be present.
     */
    public static TransactionFailureResult fromNexoReversalFailure(MessageHeader messageHeader, NexoReversalResponse reversalResponse) {
        return new TransactionFailureResult.Builder()
                .ecrId(messageHeader.SaleID)
                .terminalId(messageHeader.POIID)
                .serviceId(messageHeader.ServiceID)
                .error(ProtocolMapper.toFailureErrorType(reversalResponse.Response.ErrorCondition, messageHeader))
                .additionalReason(reversalResponse.Response.AdditionalResponse)
                .transactionType(TransactionType.Reversal)
                .terminalTransactionId(toTerminalTransactionId(reversalResponse.POIData))
                .acquirerTransactionId(toReversalAcquirerTransactionId(reversalResponse._vf_ReversalAcquirerData))
                .originalAcquirerTransactionId(toOriginalAcquirerTransactionId(reversalResponse._vf_ReversalAcquirerData))
                .receipts(toReceipts(reversalResponse.PaymentReceipt))
                .build();
    }

    /**
     * Builds a failure result from caller-supplied values with no terminal response at all. The
     * ECR id, service id, transaction type and ECR transaction id come from the parameters, and
     * the terminal id is passed in separately. parameters must be non-null; terminal and acquirer
     * transaction ids, receipts and tokens are never set.
     */
    public static TransactionFailureResult failureFromParameters(TransactionParameters parameters, String terminalId,
                                                                 FailureErrorType error, String additionalReason) {
        return new TransactionFailureResult.Builder()
                .ecrId(parameters.getEcrId())
                .terminalId(terminalId)
                .serviceId(parameters.getServiceId())
                .error(error)
                .additionalReason(additionalReason)
                .transactionType(parameters.getTransactionType())
                .ecrTransactionId(parameters.getEcrTransactionId())
                .build();
    }
}
