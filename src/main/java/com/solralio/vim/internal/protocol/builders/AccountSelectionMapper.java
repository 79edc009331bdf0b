/*
 * Converts a selection of account operations from the public API into one of two outgoing request
 * shapes, Epas or Nexo, that share a message header and one set of mapping helpers. Each create
 * method first builds the header, which consumes a value from the service-id sequence. It then
 * maps the account item and each prior operation result into protocol objects, attaching a success
 * or failure payment or reversal response to each. Payment instruments, transaction ids, error
 * conditions and enum values are converted by small static helpers. These helpers log and return
 * null for values they cannot map instead of throwing, so gaps show up as null fields in the
 * request.
 */
package com.solralio.vim.internal.protocol.builders;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.common.TransactionType;
import com.solralio.vim.api.common.account.AccountOperationResult;
import com.solralio.vim.api.common.account.AccountOperationType;
import com.solralio.vim.api.common.payment_instrument_data.AlternativePaymentData;
import com.solralio.vim.api.common.sensitive_card_data.TrackFormatType;
import com.solralio.vim.api.parameters.AccountOperationSelectionParameters;
import com.solralio.vim.api.results.TransactionFailureResult;
import com.solralio.vim.api.results.TransactionResult;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.convert.ProtocolMapper;
import com.solralio.vim.internal.integration.IntegrationProtocol;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.AccountOperation;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.CardData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.PaymentInstrumentData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.PaymentInstrumentType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.SensitiveCardData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.TrackData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.TrackFormat;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data._vf_AlternativePaymentData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.CurrentAccountOperationResult;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.EpasAccountDetails;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.EpasAccountOperationResult;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.EpasAccountOperationSelectionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.PaymentType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.ErrorCondition;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Result;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.AmountsResp;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.EpasPaymentResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.EpasPaymentResult;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.POIData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reversal.EpasReversalResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.account.NexoAccountDetails;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.account.NexoAccountOperationResult;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.account.NexoAccountOperationSelectionRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.payment.NexoPaymentResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.payment.NexoPaymentResult;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.reversal.NexoReversalResponse;
import com.solralio.vim.internal.sequence.SequenceGenerator;
import com.solralio.vim.internal.sequence.SequenceKey;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static-only mapper whose Epas and Nexo paths mirror each other step by step. They differ only in
 * the transport classes they fill and in the Nexo reversal response not carrying SaleData.
 */
public class AccountSelectionMapper {
    /**
     * Every mapping gap is reported through this logger, and the affected field is left null, so
     * the request is still built.
     */
    private static final Logger logger = LoggerFactory.getLogger(AccountSelectionMapper.class);

    /**
     * Throwing here means no instance can be created even if the private constructor is reached
     * reflectively; all members are static.
     */
    private AccountSelectionMapper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Builds a complete Epas request from the terminal's id and the caller's parameters. The
     * header comes first, then AccountDetails from the parameters' item and result list, then the
     * optional current operation result, which stays null when the parameters hold none.
     */
    public static EpasSaleToPOIRequest createEpasSaleRequest(TerminalInformation terminalInformation,
                                                            AccountOperationSelectionParameters parameters) {
        EpasSaleToPOIRequest request = new EpasSaleToPOIRequest();
        // The header is built before the body, so a sequence value is taken even when later
        // mapping steps log errors and leave body fields null.
        request.MessageHeader = createMessageHeader(terminalInformation, parameters);

        EpasAccountOperationSelectionRequest accountOperationSelectionRequest = new EpasAccountOperationSelectionRequest();
        accountOperationSelectionRequest.AccountDetails = mapEpasAccountDetails(parameters);
        // A null current result in the parameters yields a null field here rather than an empty
        // object, because the helper returns null for null input.
        accountOperationSelectionRequest.CurrentAccountOperationResult = mapCurrentAccountOperationResult(parameters.getCurrentAccountOperationResult());

        request.AccountOperationSelectionRequest = accountOperationSelectionRequest;
        return request;
    }

    /**
     * Fills the Epas AccountDetails with the mapped account item and one
     * EpasAccountOperationResult per entry of the parameters' result list. For null parameters it
     * logs and returns null.
     */
    private static EpasAccountDetails mapEpasAccountDetails(AccountOperationSelectionParameters parameters) {
        if (parameters == null) {
            logger.error("Cannot create mandatory field AccountDetails. Parameters missing!");
            return null;
        }

        EpasAccountDetails details = new EpasAccountDetails();
        details.AccountItem = ProtocolMapper.toAccountItem(parameters.getAccountItem());

        List<AccountOperationResult> operationResults = parameters.getAccountOperationResult();
        // An empty list leaves the field null rather than holding a zero-length array.
        if (operationResults.isEmpty()) {
            details.AccountOperationResult = null;
        } else {
            // The array is sized to the list and filled in iteration order. For example, a list of
            // three results gives an array of length 3 whose slot 0 holds the first mapped result.
            details.AccountOperationResult = new EpasAccountOperationResult[operationResults.size()];
            int i = 0;
            for (AccountOperationResult operationResult : operationResults) {
                // A null entry in the list becomes a null slot, because
                // mapEpasAccountOperationResult returns null for null input; the loop does not
                // skip it.
                details.AccountOperationResult[i++] = mapEpasAccountOperationResult(operationResult);
            }
        }
        return details;
    }

    /**
     * Maps one prior operation into its Epas form. The branch is chosen on the already mapped
     * AccountOperation value: payment-like operations get a PaymentResponse and a reversal gets a
     * ReversalResponse. In each branch a present success result takes precedence over a failure
     * result.
     */
    private static EpasAccountOperationResult mapEpasAccountOperationResult(AccountOperationResult operationResult) {
        if (operationResult == null) {
            logger.error("AccountOperationResult is null");
            return null;
        }

        EpasAccountOperationResult result = new EpasAccountOperationResult();
        // mapAccountOperation returns null for types it does not handle. A null or other unmatched
        // value falls through both branches, so the result then carries only the AccountOperation
        // field.
        result.AccountOperation = mapAccountOperation(operationResult.getAccountOperation());

        if (result.AccountOperation == AccountOperation.CompletePayment
                || result.AccountOperation == AccountOperation.PartialPayment
                || result.AccountOperation == AccountOperation.Refund) {
            // An empty response is assigned first, so when neither a success nor a failure result
            // is present the field holds an empty object rather than null, and the error is only
            // logged.
            result.PaymentResponse = new EpasPaymentResponse();

            // The success result is tested first, so when both a success and a failure result are
            // present, the failure is ignored.
            if (operationResult.getTransactionResult() != null) {
                TransactionResult transactionResult = operationResult.getTransactionResult();

                EpasPaymentResponse paymentResponse = new EpasPaymentResponse();
                // A success response carries only Result.Success; AdditionalResponse and
                // ErrorCondition stay unset.
                paymentResponse.Response = createSuccessResponse();
                // SaleData and POIData each come out null with an error log if the corresponding
                // transaction id is missing. The response is still attached.
                paymentResponse.SaleData = createSaleData(transactionResult.getEcrTransactionId());
                paymentResponse.POIData = createPoiData(transactionResult.getTerminalTransactionId());

                EpasPaymentResult epasPaymentResult = new EpasPaymentResult();
                epasPaymentResult.PaymentType = mapTransactionType(transactionResult.getTransactionType());
                epasPaymentResult.PaymentInstrumentData = mapPaymentInstrumentData(transactionResult.getPaymentInstrumentData());
                // Amounts are filled only on this success path; the failure branch below builds a
                // PaymentResult without AmountsResp.
                epasPaymentResult.AmountsResp = createAmounts(transactionResult);

                paymentResponse.PaymentResult = epasPaymentResult;
                result.PaymentResponse = paymentResponse;
            } else if (operationResult.getTransactionFailureResult() != null) {
                TransactionFailureResult transactionFailureResult = operationResult.getTransactionFailureResult();

                EpasPaymentResponse paymentResponse = new EpasPaymentResponse();
                // The failure response carries Result.Failure plus the failure's additional reason
                // and mapped error condition.
                paymentResponse.Response = createFailureResponse(transactionFailureResult);
                paymentResponse.SaleData = createSaleData(transactionFailureResult.getEcrTransactionId());
                paymentResponse.POIData = createPoiData(transactionFailureResult.getTerminalTransactionId());

                EpasPaymentResult epasPaymentResult = new EpasPaymentResult();
                epasPaymentResult.PaymentType = mapTransactionType(transactionFailureResult.getTransactionType());
                epasPaymentResult.PaymentInstrumentData = mapPaymentInstrumentData(transactionFailureResult.getPaymentInstrumentData());

                paymentResponse.PaymentResult = epasPaymentResult;
                result.PaymentResponse = paymentResponse;
            } else {
                logger.error("Cannot create mandatory field PaymentResponse");
            }
        } else if (result.AccountOperation == AccountOperation.Reversal) {
            // As in the payment branch, this empty placeholder remains when neither result is
            // present.
            result.ReversalResponse = new EpasReversalResponse();

            if (operationResult.getTransactionResult() != null) {
                TransactionResult transactionResult = operationResult.getTransactionResult();

                EpasReversalResponse reversalResponse = new EpasReversalResponse();
                reversalResponse.Response = createSuccessResponse();
                reversalResponse.SaleData = createSaleData(transactionResult.getEcrTransactionId());
                reversalResponse.POIData = createPoiData(transactionResult.getTerminalTransactionId());
                // The reversed amount is taken from the success result's authorized amount; there
                // is no separate reversed-amount source.
                reversalResponse.ReversedAmount = transactionResult.getAuthorizedAmount();

                result.ReversalResponse = reversalResponse;
            } else if (operationResult.getTransactionFailureResult() != null) {
                TransactionFailureResult transactionFailureResult = operationResult.getTransactionFailureResult();

                EpasReversalResponse reversalResponse = new EpasReversalResponse();
                // A failed reversal has no ReversedAmount; only response, sale data and POI data
                // are set.
                reversalResponse.Response = createFailureResponse(transactionFailureResult);
                reversalResponse.SaleData = createSaleData(transactionFailureResult.getEcrTransactionId());
                reversalResponse.POIData = createPoiData(transactionFailureResult.getTerminalTransactionId());

                result.ReversalResponse = reversalResponse;
            } else {
                logger.error("Cannot create mandatory field ReversalResponse");
            }
        }
        return result;
    }

    /**
     * Builds the Nexo request in the same order as the Epas one: header first, consuming a
     * sequence value, then AccountDetails and the optional current operation result.
     */
    public static NexoSaleToPOIRequest createNexoSaleRequest(TerminalInformation terminalInformation,
                                                             AccountOperationSelectionParameters parameters) {
        NexoSaleToPOIRequest request = new NexoSaleToPOIRequest();
        request.MessageHeader = createMessageHeader(terminalInformation, parameters);

        NexoAccountOperationSelectionRequest accountOperationSelectionRequest = new NexoAccountOperationSelectionRequest();
        accountOperationSelectionRequest.AccountDetails = mapNexoAccountDetails(parameters);
        accountOperationSelectionRequest.CurrentAccountOperationResult = mapCurrentAccountOperationResult(parameters.getCurrentAccountOperationResult());

        request.AccountOperationSelectionRequest = accountOperationSelectionRequest;
        return request;
    }

    /**
     * Same rules as the Epas details mapping: null parameters give null, an empty result list
     * gives a null array, and list order and null entries carry through to the array.
     */
    private static NexoAccountDetails mapNexoAccountDetails(AccountOperationSelectionParameters parameters) {
        if (parameters == null) {
            logger.error("Cannot create mandatory field AccountDetails. Parameters missing!");
            return null;
        }

        NexoAccountDetails details = new NexoAccountDetails();
        details.AccountItem = ProtocolMapper.toAccountItem(parameters.getAccountItem());

        List<AccountOperationResult> operationResults = parameters.getAccountOperationResult();
        if (operationResults.isEmpty()) {
            details.AccountOperationResult = null;
        } else {
            details.AccountOperationResult = new NexoAccountOperationResult[operationResults.size()];
            int i = 0;
            for (AccountOperationResult operationResult : operationResults) {
                details.AccountOperationResult[i++] = mapNexoAccountOperationResult(operationResult);
            }
        }
        return details;
    }

    /**
     * Maps one prior operation into its Nexo form with the same branch selection and
     * success-before-failure precedence as the Epas variant.
     */
    private static NexoAccountOperationResult mapNexoAccountOperationResult(AccountOperationResult operationResult) {
        if (operationResult == null) {
            logger.error("AccountOperationResult is null");
            return null;
        }

        NexoAccountOperationResult result = new NexoAccountOperationResult();
        result.AccountOperation = mapAccountOperation(operationResult.getAccountOperation());

        if (result.AccountOperation == AccountOperation.CompletePayment
                || result.AccountOperation == AccountOperation.PartialPayment
                || result.AccountOperation == AccountOperation.Refund) {
            // This empty placeholder is what remains if the operation carries neither a success
            // nor a failure result.
            result.PaymentResponse = new NexoPaymentResponse();

            if (operationResult.getTransactionResult() != null) {
                TransactionResult transactionResult = operationResult.getTransactionResult();

                NexoPaymentResponse paymentResponse = new NexoPaymentResponse();
                paymentResponse.Response = createSuccessResponse();
                paymentResponse.SaleData = createSaleData(transactionResult.getEcrTransactionId());
                paymentResponse.POIData = createPoiData(transactionResult.getTerminalTransactionId());

                NexoPaymentResult nexoPaymentResult = new NexoPaymentResult();
                nexoPaymentResult.PaymentType = mapTransactionType(transactionResult.getTransactionType());
                nexoPaymentResult.PaymentInstrumentData = mapPaymentInstrumentData(transactionResult.getPaymentInstrumentData());
                // As on the Epas side, amounts are set only for successful payments.
                nexoPaymentResult.AmountsResp = createAmounts(transactionResult);

                paymentResponse.PaymentResult = nexoPaymentResult;
                result.PaymentResponse = paymentResponse;
            } else if (operationResult.getTransactionFailureResult() != null) {
                TransactionFailureResult transactionFailureResult = operationResult.getTransactionFailureResult();

                NexoPaymentResponse paymentResponse = new NexoPaymentResponse();
                paymentResponse.Response = createFailureResponse(transactionFailureResult);
                paymentResponse.SaleData = createSaleData(transactionFailureResult.getEcrTransactionId());
                paymentResponse.POIData = createPoiData(transactionFailureResult.getTerminalTransactionId());

                NexoPaymentResult nexoPaymentResult = new NexoPaymentResult();
                nexoPaymentResult.PaymentType = mapTransactionType(transactionFailureResult.getTransactionType());
                nexoPaymentResult.PaymentInstrumentData = mapPaymentInstrumentData(transactionFailureResult.getPaymentInstrumentData());

                paymentResponse.PaymentResult = nexoPaymentResult;
                result.PaymentResponse = paymentResponse;
            } else {
                logger.error("Cannot create mandatory field PaymentResponse");
            }
        } else if (result.AccountOperation == AccountOperation.Reversal) {
            // This placeholder again survives only when no result of either kind is present.
            result.ReversalResponse = new NexoReversalResponse();

            if (operationResult.getTransactionResult() != null) {
                TransactionResult transactionResult = operationResult.getTransactionResult();

                NexoReversalResponse reversalResponse = new NexoReversalResponse();
                // Unlike the Epas reversal, the Nexo reversal response gets no SaleData; only the
                // response, POI data and reversed amount are set.
                reversalResponse.Response = createSuccessResponse();
                reversalResponse.POIData = createPoiData(transactionResult.getTerminalTransactionId());
                reversalResponse.ReversedAmount = transactionResult.getAuthorizedAmount();

                result.ReversalResponse = reversalResponse;
            } else if (operationResult.getTransactionFailureResult() != null) {
                TransactionFailureResult transactionFailureResult = operationResult.getTransactionFailureResult();

                NexoReversalResponse reversalResponse = new NexoReversalResponse();
                // A failed Nexo reversal sets just the failure response and POI data.
                reversalResponse.Response = createFailureResponse(transactionFailureResult);
                reversalResponse.POIData = createPoiData(transactionFailureResult.getTerminalTransactionId());

                result.ReversalResponse = reversalResponse;
            } else {
                logger.error("Cannot create mandatory field ReversalResponse");
            }
        }
        return result;
    }

    private static MessageHeader createMessageHeader(TerminalInformation terminalInformation,
                                                     AccountOperationSelectionParameters parameters) {
        // Every header built here consumes the next value of the SERVICE_ID sequence, so building a
        // request has a side effect even if the request is never sent.
        String sequence = SequenceGenerator.nextSequence(SequenceKey.SERVICE_ID);
        // Both arguments are dereferenced here without checks, so terminalInformation and
        // parameters must be non-null. The header combines terminal id, ECR id, the new sequence
        // value and the AccountOperationSelection category.
        return IntegrationProtocol.createServiceHeader(terminalInformation.getTerminalId(),
                parameters.getEcrId(), sequence, MessageCategory.AccountOperationSelection);
    }

    /**
     * Copies the authorized, cashback and tip amounts one to one; no totals are computed.
     */
    private static AmountsResp createAmounts(TransactionResult transactionResult) {
        AmountsResp amountsResp = new AmountsResp();
        amountsResp.AuthorizedAmount = transactionResult.getAuthorizedAmount();
        amountsResp.CashBackAmount = transactionResult.getCashbackAmount();
        amountsResp.TipAmount = transactionResult.getTipAmount();
        return amountsResp;
    }

    /**
     * Dispatches on the instrument type to a per-type builder. A null instrument or a null type
     * yields null without logging, while an unlisted type is logged and also yields null.
     */
    private static PaymentInstrumentData mapPaymentInstrumentData(com.solralio.vim.api.common.payment_instrument_data.PaymentInstrumentData commonPaymentInstrumentData) {
        PaymentInstrumentData paymentInstrumentData;
        if (commonPaymentInstrumentData != null && commonPaymentInstrumentData.getPaymentInstrumentType() != null) {
            switch (commonPaymentInstrumentData.getPaymentInstrumentType()) {
                case AlternativePayment:
                    paymentInstrumentData = mapAlternativePaymentInstrument(commonPaymentInstrumentData);
                    break;
                case Card:
                    paymentInstrumentData = mapCardInstrument(commonPaymentInstrumentData);
                    break;
                case Cash:
                    paymentInstrumentData = mapCashInstrument(commonPaymentInstrumentData);
                    break;
                default:
                    logger.error("Unknown payment instrument type: {}", commonPaymentInstrumentData.getPaymentInstrumentType());
                    paymentInstrumentData = null;
                    break;
            }
        } else {
            paymentInstrumentData = null;
        }
        return paymentInstrumentData;
    }

    /**
     * Cash needs no further data, so only the instrument type is set.
     */
    private static PaymentInstrumentData mapCashInstrument(com.solralio.vim.api.common.payment_instrument_data.PaymentInstrumentData commonPaymentInstrumentData) {
        PaymentInstrumentData pid = new PaymentInstrumentData();
        pid.PaymentInstrumentType = mapPaymentInstrumentType(commonPaymentInstrumentData.getPaymentInstrumentType());
        return pid;
    }

    /**
     * Alternative payments carry their details in the _vf_AlternativePaymentData field next to the
     * type.
     */
    private static PaymentInstrumentData mapAlternativePaymentInstrument(com.solralio.vim.api.common.payment_instrument_data.PaymentInstrumentData commonPaymentInstrumentData) {
        PaymentInstrumentData pid = new PaymentInstrumentData();
        pid.PaymentInstrumentType = mapPaymentInstrumentType(commonPaymentInstrumentData.getPaymentInstrumentType());
        pid._vf_AlternativePaymentData = mapAlternativePaymentData(commonPaymentInstrumentData.getAlternativePaymentData());
        return pid;
    }

    /**
     * The alternative payment data and its provider transaction id must be non-null, because both
     * are dereferenced directly. The entry mode is converted by ProtocolMapper.
     */
    private static _vf_AlternativePaymentData mapAlternativePaymentData(AlternativePaymentData apd) {
        _vf_AlternativePaymentData res = new _vf_AlternativePaymentData();
        res.AlternativePaymentBrand = apd.getAlternativePaymentBrand();
        res.EntryMode = ProtocolMapper.toEntryMode(apd.getEntryMode());
        res.ProviderTransactionID = mapTransactionId(apd.getProviderTransactionId());
        return res;
    }

    /**
     * Card instruments carry the mapped CardData next to the type.
     */
    private static PaymentInstrumentData mapCardInstrument(com.solralio.vim.api.common.payment_instrument_data.PaymentInstrumentData commonPaymentInstrumentData) {
        PaymentInstrumentData pid = new PaymentInstrumentData();
        pid.PaymentInstrumentType = mapPaymentInstrumentType(commonPaymentInstrumentData.getPaymentInstrumentType());
        pid.CardData = mapCardData(commonPaymentInstrumentData.getCardData());
        return pid;
    }

    /**
     * The card data must be non-null. Brand, masked PAN and country code are copied as is, the
     * entry mode goes through ProtocolMapper, and sensitive data may come back null.
     */
    private static CardData mapCardData(com.solralio.vim.api.common.payment_instrument_data.CardData cd) {
        CardData resp = new CardData();
        resp.PaymentBrand = cd.getPaymentBrand();
        resp.MaskedPAN = cd.getMaskedPan();
        resp.EntryMode = ProtocolMapper.toEntryMode(cd.getEntryMode());
        resp.CardCountryCode = cd.getCardCountryCode();
        resp.SensitiveCardData = mapSensitiveCardData(cd.getSensitiveCardData());
        return resp;
    }

    /**
     * Absent sensitive data maps to null, so a card with only masked data leaves SensitiveCardData
     * unset.
     */
    private static SensitiveCardData mapSensitiveCardData(com.solralio.vim.api.common.sensitive_card_data.SensitiveCardData cd) {
        if (cd == null) {
            return null;
        }
        SensitiveCardData res = new SensitiveCardData();
        res.PAN = cd.getPan();
        res.CardSeqNumb = cd.getCardSequenceNumber();
        res.ExpiryDate = cd.getExpiryDate();
        res.TrackData = mapTrackDataList(cd.getTrackData());
        return res;
    }

    /**
     * The list must be non-null. An empty list gives null rather than an empty array, and entries
     * keep their order: two tracks give an array of length 2.
     */
    private static TrackData[] mapTrackDataList(List<com.solralio.vim.api.common.sensitive_card_data.TrackData> trackDataList) {
        if (trackDataList.isEmpty()) {
            return null;
        }
        TrackData[] results = new TrackData[trackDataList.size()];
        int i = 0;
        for (com.solralio.vim.api.common.sensitive_card_data.TrackData sourceEntry : trackDataList) {
            results[i++] = mapTrackData(sourceEntry);
        }
        return results;
    }

    /**
     * Track number and value are copied unchanged; only the format is translated.
     */
    private static TrackData mapTrackData(com.solralio.vim.api.common.sensitive_card_data.TrackData source) {
        TrackData dest = new TrackData();
        dest.TrackNumb = source.getTrackNumb();
        dest.TrackFormat = mapTrackFormat(source.getTrackFormat());
        dest.TrackValue = source.getTrackValue();
        return dest;
    }

    /**
     * Each known format maps to the transport constant of the same name. Null gives null silently,
     * and any other value is logged and gives null.
     */
    private static TrackFormat mapTrackFormat(TrackFormatType trackFormat) {
        TrackFormat res;
        if (trackFormat == null) {
            res = null;
        } else {
            switch (trackFormat) {
                case AAMVA:
                    res = TrackFormat.AAMVA;
                    break;
                case CMC_7:
                    res = TrackFormat.CMC_7;
                    break;
                case E_13B:
                    res = TrackFormat.E_13B;
                    break;
                case ISO:
                    res = TrackFormat.ISO;
                    break;
                case JIS_I:
                    res = TrackFormat.JIS_I;
                    break;
                case JIS_II:
                    res = TrackFormat.JIS_II;
                    break;
                default:
                    logger.error("Unknown track format type: {}", trackFormat);
                    res = null;
                    break;
            }
        }
        return res;
    }

    /**
     * Translates the API instrument type to the transport type of the same name. Null gives null
     * silently, and any other value is logged and gives null.
     */
    private static PaymentInstrumentType mapPaymentInstrumentType(com.solralio.vim.api.common.payment_instrument_data.PaymentInstrumentType piType) {
        PaymentInstrumentType res;
        if (piType == null) {
            res = null;
        } else {
            switch (piType) {
                case AlternativePayment:
                    res = PaymentInstrumentType.AlternativePayment;
                    break;
                case Card:
                    res = PaymentInstrumentType.Card;
                    break;
                case Cash:
                    res = PaymentInstrumentType.Cash;
                    break;
                default:
                    logger.error("Unknown payment instrument type: {}", piType);
                    res = null;
                    break;
            }
        }
        return res;
    }

    /**
     * Only two transaction types are mapped. Purchase is sent as PaymentType.Normal and Refund as
     * PaymentType.Refund; any other type, or null, is logged and yields null.
     */
    private static PaymentType mapTransactionType(TransactionType transactionType) {
        if (transactionType == null) {
            logger.error("TransactionType is null");
            return null;
        }
        switch (transactionType) {
            case Purchase:
                return PaymentType.Normal;
            case Refund:
                return PaymentType.Refund;
            default:
                logger.error("Unhandled transaction type: {}", transactionType);
                return null;
        }
    }

    /**
     * The terminal-side transaction id becomes POITransactionID. A missing id is logged and leaves
     * POIData null in the enclosing response.
     */
    private static POIData createPoiData(TransactionId poiTransactionId) {
        if (poiTransactionId == null) {
            logger.error("Cannot create mandatory field POIData. TransactionId missing!");
            return null;
        }
        POIData poiData = new POIData();
        poiData.POITransactionID = mapTransactionId(poiTransactionId);
        return poiData;
    }

    /**
     * The ECR-side transaction id becomes SaleTransactionID. A missing id is logged and leaves
     * SaleData null.
     */
    private static SaleData createSaleData(TransactionId saleTransactionId) {
        if (saleTransactionId == null) {
            logger.error("Cannot create mandatory field SaleData. TransactionId missing!");
            return null;
        }
        SaleData saleData = new SaleData();
        saleData.SaleTransactionID = mapTransactionId(saleTransactionId);
        return saleData;
    }

    /**
     * A fresh Response is built on each call, so responses are never shared between operation
     * results.
     */
    private static Response createSuccessResponse() {
        Response response = new Response();
        response.Result = Result.Success;
        return response;
    }

    /**
     * The failure result must be non-null. Its error is mapped through mapErrorCondition, which
     * requires a non-null error.
     */
    private static Response createFailureResponse(TransactionFailureResult transactionFailureResult) {
        Response response = new Response();
        response.Result = Result.Failure;
        response.AdditionalResponse = transactionFailureResult.getAdditionalReason();
        response.ErrorCondition = mapErrorCondition(transactionFailureResult.getError());
        return response;
    }

    /**
     * Switching on a null enum throws NullPointerException, so the error must be non-null. Every
     * listed value maps to the condition of the same name except TemporaryUnavailable, which is
     * sent as DeviceOut; unlisted values are logged and give null.
     */
    private static ErrorCondition mapErrorCondition(FailureErrorType error) {
        switch (error) {
            case Aborted:
                return ErrorCondition.Aborted;
            case Busy:
                return ErrorCondition.Busy;
            case Cancel:
                return ErrorCondition.Cancel;
            case InProgress:
                return ErrorCondition.InProgress;
            case InvalidCard:
                return ErrorCondition.InvalidCard;
            case LoggedOut:
                return ErrorCondition.LoggedOut;
            case MessageFormat:
                return ErrorCondition.MessageFormat;
            case NotAllowed:
                return ErrorCondition.NotAllowed;
            case NotFound:
                return ErrorCondition.NotFound;
            case PaymentRestriction:
                return ErrorCondition.PaymentRestriction;
            case Refusal:
                return ErrorCondition.Refusal;
            case TemporaryUnavailable:
                return ErrorCondition.DeviceOut;
            case UnavailableService:
                return ErrorCondition.UnavailableService;
            case UnreachableHost:
                return ErrorCondition.UnreachableHost;
            case WrongPIN:
                return ErrorCondition.WrongPIN;
            default:
                logger.error("Unhandled error: '{}'", error);
                return null;
        }
    }

    /**
     * Maps the operation currently in progress. Null gives null, and otherwise its operation type
     * and terminal transaction id are copied, the id becoming POITransactionID. The terminal
     * transaction id must be non-null, because mapTransactionId dereferences it.
     */
    private static CurrentAccountOperationResult mapCurrentAccountOperationResult(com.solralio.vim.api.common.account.CurrentAccountOperationResult source) {
        if (source == null) {
            return null;
        }

        CurrentAccountOperationResult target = new CurrentAccountOperationResult();
        target.AccountOperation = mapAccountOperation(source.getAccountOperation());
        target.POITransactionID = mapTransactionId(source.getTerminalTransactionId());

        return target;
    }

    /**
     * Copies id and timestamp into a new transport object. The argument must be non-null; callers
     * that allow a missing id check before calling.
     */
    private static TransactionIdentificationType mapTransactionId(TransactionId transactionId) {
        TransactionIdentificationType targetId = new TransactionIdentificationType();
        targetId.TransactionID = transactionId.getId();
        targetId.TimeStamp = transactionId.getTimestamp();
        return targetId;
    }

    /**
     * Only the four listed types have a mapping, each to the AccountOperation of the same name.
     * Null and every other value are logged and give null, which in turn decides which response
     * branch, if any, the operation-result mappers take.
     */
    private static AccountOperation mapAccountOperation(AccountOperationType accountOperationType) {
        if (accountOperationType == null) {
            logger.error("AccountOperationType is null");
            return null;
        }

        switch (accountOperationType) {
            case CompletePayment:
                return AccountOperation.CompletePayment;
            case PartialPayment:
                return AccountOperation.PartialPayment;
            case PrintAccount:
                return AccountOperation.PrintAccount;
            case PrintReceipt:
                return AccountOperation.PrintReceipt;
            default:
                logger.error("Discarding unknown AccountOperationType: {}", accountOperationType);
                return null;
        }
    }
}
