/*
 * Converts values between the terminal protocol's JSON transport objects and the public API types,
 * in both directions. Inbound conversions cover error conditions, payment instrument data, tokens,
 * display output, account IDs and input commands; outbound ones cover entry modes, token requests
 * and account items. Every method is static and the only shared state is the logger. Unknown or
 * unsupported values are logged and turned into null instead of throwing, so a single bad field
 * does not abort a conversion. For token results, the list produced by toTokens is passed to
 * toTokenResponses, which attaches a token to each successful response by matching token type and
 * scheme id.
 */
package com.solralio.vim.internal.convert;

import com.solralio.vim.api.common.CurrencyType;
import com.solralio.vim.api.common.DeviceType;
import com.solralio.vim.api.common.EntryModeType;
import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.common.account.AccountId;
import com.solralio.vim.api.common.account.AccountStatusType;
import com.solralio.vim.api.common.content.ContentPredefined;
import com.solralio.vim.api.common.content.ContentText;
import com.solralio.vim.api.common.content.FormattedText;
import com.solralio.vim.api.common.payment_instrument_data.AlternativePaymentData;
import com.solralio.vim.api.common.payment_instrument_data.PaymentInstrumentData;
import com.solralio.vim.api.common.payment_instrument_data.PaymentInstrumentType;
import com.solralio.vim.api.common.sensitive_card_data.TrackFormatType;
import com.solralio.vim.api.common.token.EnrolmentStatusType;
import com.solralio.vim.api.common.token.EnrolmentType;
import com.solralio.vim.api.common.token.Token;
import com.solralio.vim.api.common.token.TokenFailureErrorType;
import com.solralio.vim.api.common.token.TokenRequest;
import com.solralio.vim.api.common.token.TokenResponse;
import com.solralio.vim.api.common.token.TokenResultType;
import com.solralio.vim.api.common.token.TokenRetrievalType;
import com.solralio.vim.api.common.token.TokenType;
import com.solralio.vim.api.device_requests.display.DisplayContent;
import com.solralio.vim.api.device_requests.display.DisplayFormatType;
import com.solralio.vim.api.device_requests.display.DisplayOutput;
import com.solralio.vim.api.device_requests.input.InputRequestType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.Device;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.AccountStatus;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.SaleAccountID;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputContent;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputFormat;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputText;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.PredefinedContent;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.CardData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.EntryMode;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.SensitiveCardData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.TrackData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.TrackFormat;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data._vf_AlternativePaymentData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token.Enrolment;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token.EnrolmentStatus;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token.TokenErrorCondition;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token.TokenRequestedType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token.TokenResult;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token._vf_Token;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token._vf_TokenRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token._vf_TokenResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.AccountItem;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputCommand;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.ErrorCondition;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ProtocolMapper is the converter that maps between the API and protocol classes.
 */
public class ProtocolMapper {

    /**
     * One logger serves the whole class. Each conversion that meets an unknown or unsupported
     * value reports it here and then yields null, so callers only ever see such failures as null
     * fields, never as exceptions.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ProtocolMapper.class);

    /**
     * The constructor is private and throws, so the class cannot be instantiated, not even through
     * reflection; all members are meant to be used statically.
     */
    private ProtocolMapper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Given the input ErrorCondition enum, will return FailureErrorType enum.
     * @param errorCondition protocol error condition, may be null
     * @return return one of the FailureErrorType enum, or null
     */
    @SuppressWarnings("squid:MethodCyclomaticComplexity")
    public static FailureErrorType toFailureErrorType(ErrorCondition errorCondition, MessageHeader messageHeader) {
        // A missing error condition is not treated as an error: it yields null without logging,
        // and callers can read that as "no failure reported".
        if (errorCondition == null) {
            return null;
        }

        FailureErrorType failureErrorType;

        // Each protocol condition maps to the API constant of the same name, except DeviceOut,
        // which becomes TemporaryUnavailable. The message header is read only for the log line in
        // the default branch.
        switch (errorCondition) {
            case MessageFormat:
                failureErrorType = FailureErrorType.MessageFormat;
                break;
            case Cancel:
                failureErrorType = FailureErrorType.Cancel;
                break;
            case InProgress:
                failureErrorType = FailureErrorType.InProgress;
                break;
            case NotAllowed:
                failureErrorType = FailureErrorType.NotAllowed;
                break;
            case Aborted:
                failureErrorType = FailureErrorType.Aborted;
                break;
            case PaymentRestriction:
                failureErrorType = FailureErrorType.PaymentRestriction;
                break;
            case UnavailableService:
                failureErrorType = FailureErrorType.UnavailableService;
                break;
            case Refusal:
                failureErrorType = FailureErrorType.Refusal;
                break;
            case UnreachableHost:
                failureErrorType = FailureErrorType.UnreachableHost;
                break;
            case DeviceOut:
                failureErrorType = FailureErrorType.TemporaryUnavailable;
                break;
            case NotFound:
                failureErrorType = FailureErrorType.NotFound;
                break;
            case Busy:
                failureErrorType = FailureErrorType.Busy;
                break;
            case LoggedOut:
                failureErrorType = FailureErrorType.LoggedOut;
                break;
            case WrongPIN:
                failureErrorType = FailureErrorType.WrongPIN;
                break;
            case InvalidCard:
                failureErrorType = FailureErrorType.InvalidCard;
                break;
            // This branch is reached by any condition not listed above, for example a constant
            // added to the protocol enum later. The result is null, and the log line carries the
            // terminal and sale identifiers from the header so the failing exchange can be traced.
            default:
                failureErrorType = null;
                LOG.error("TerminalId: {}, EcrId: {}, Unhandled error condition: '{}'",
                        messageHeader.POIID, messageHeader.SaleID, errorCondition);
                break;
        }

        return failureErrorType;
    }

    /**
     * Given a protocol PaymentInstrumentData will return a single {@link PaymentInstrumentData} (or null).
     * @param protocolPaymentInstrumentData the protocol object
     * @return {@link PaymentInstrumentData} (or null)
     */
    public static PaymentInstrumentData toPaymentInstrumentData(com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.PaymentInstrumentData protocolPaymentInstrumentData) {
        // A missing protocol object gives null. Within the switch, only Card, Cash and
        // AlternativePayment produce a result.
        if (protocolPaymentInstrumentData == null) {
            return null;
        }

        com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.PaymentInstrumentType paymentInstrumentType;
        _vf_AlternativePaymentData alternativePaymentData;
        com.solralio.vim.api.common.payment_instrument_data.CardData cardData = null;
        paymentInstrumentType = protocolPaymentInstrumentData.PaymentInstrumentType;

        // Check, StoredValue and Mobile are known to the protocol but not supported, so they yield
        // null with an "Unhandled" log line. Truly unknown values reach the default branch and get
        // an "Unknown" log line instead.
        switch (paymentInstrumentType) {
            case Card:
                // The card result is built even when no card details arrive. If CardData is
                // absent, cardData stays null and the result carries only the instrument type.
                PaymentInstrumentData.Builder cardBuilder = new PaymentInstrumentData.Builder()
                        .paymentInstrumentType(toPaymentInstrumentType(protocolPaymentInstrumentData.PaymentInstrumentType));
                CardData protocolCardData = protocolPaymentInstrumentData.CardData;
                if (protocolCardData != null) {
                    SensitiveCardData protocolSensitiveCardData = protocolCardData.SensitiveCardData;
                    com.solralio.vim.api.common.sensitive_card_data.SensitiveCardData sensitiveCardData = null;
                    // Sensitive data is converted only when present; otherwise null is passed on
                    // to the card builder.
                    if (protocolSensitiveCardData != null) {
                        // This stays an immutable empty list when the protocol sends no tracks, so
                        // sensitive card data always receives a non-null track list.
                        List<com.solralio.vim.api.common.sensitive_card_data.TrackData> trackDataList = Collections.emptyList();

                        TrackData[] trackDatas = protocolSensitiveCardData.TrackData;

                        if (trackDatas != null && trackDatas.length != 0) {

                            // The initial capacity is four and the list grows if more tracks
                            // arrive. Each incoming track yields exactly one entry, in the same
                            // order.
                            trackDataList = new ArrayList<>(4);

                            for (TrackData trackData : trackDatas) {
                                com.solralio.vim.api.common.sensitive_card_data.TrackData.Builder builder = new com.solralio.vim.api.common.sensitive_card_data.TrackData.Builder();

                                builder.TrackNumb(trackData.TrackNumb);
                                TrackFormat trackFormat = trackData.TrackFormat;
                                // A missing or unrecognised track format leaves the format null,
                                // but the track is still added with its number and value. A bad
                                // format therefore never drops a track.
                                TrackFormatType trackFormatType = null;
                                if (trackFormat != null) {
                                    switch (trackFormat) {
                                        case ISO:
                                            trackFormatType = TrackFormatType.ISO;
                                            break;
                                        case JIS_I:
                                            trackFormatType = TrackFormatType.JIS_I;
                                            break;
                                        case JIS_II:
                                            trackFormatType = TrackFormatType.JIS_II;
                                            break;
                                        case AAMVA:
                                            trackFormatType = TrackFormatType.AAMVA;
                                            break;
                                        case CMC_7:
                                            trackFormatType = TrackFormatType.CMC_7;
                                            break;
                                        case E_13B:
                                            trackFormatType = TrackFormatType.E_13B;
                                            break;
                                        default:
                                            LOG.error("Unknown track format type: {}", trackFormat);
                                            break;
                                    }
                                }
                                builder.trackFormat(trackFormatType);
                                builder.trackValue(trackData.TrackValue);
                                trackDataList.add(builder.build());
                            }
                        }

                        // PAN, sequence number and expiry date are copied exactly as received; no
                        // validation is done here.
                        sensitiveCardData = new com.solralio.vim.api.common.sensitive_card_data.SensitiveCardData.Builder()
                                .pan(protocolSensitiveCardData.PAN)
                                .cardSequenceNumber(protocolSensitiveCardData.CardSeqNumb)
                                .expiryDate(protocolSensitiveCardData.ExpiryDate)
                                .trackData(trackDataList)
                                .build();
                    }
                    // The entry mode goes through toEntryModeType, so an unknown mode becomes null
                    // while the rest of the card data is kept.
                    cardData = new com.solralio.vim.api.common.payment_instrument_data.CardData.Builder()
                            .paymentBrand(protocolCardData.PaymentBrand)
                            .maskedPan(protocolCardData.MaskedPAN)
                            .entryMode(toEntryModeType(protocolCardData.EntryMode))
                            .cardCountryCode(protocolCardData.CardCountryCode)
                            .sensitiveCardData(sensitiveCardData)
                            .build();
                }
                return cardBuilder.cardData(cardData).build();
            // Cash carries no instrument details, so only the type is set.
            case Cash:
                return new PaymentInstrumentData.Builder()
                        .paymentInstrumentType(toPaymentInstrumentType(protocolPaymentInstrumentData.PaymentInstrumentType))
                        .build();
            case Check:
            case StoredValue:
            case Mobile:
                LOG.error("Unhandled payment instrument type: {}", paymentInstrumentType);
                return null;
            case AlternativePayment:
                // The alternative payment block is optional. When it is absent, the result still
                // has type AlternativePayment but null alternative data. The provider transaction
                // id goes through toTransactionId and is null when missing.
                alternativePaymentData = protocolPaymentInstrumentData._vf_AlternativePaymentData;
                return new PaymentInstrumentData.Builder()
                        .paymentInstrumentType(toPaymentInstrumentType(protocolPaymentInstrumentData.PaymentInstrumentType))
                        .alternativePaymentData(
                                alternativePaymentData == null ? null : new AlternativePaymentData.Builder()
                                        .alternativePaymentBrand(alternativePaymentData.AlternativePaymentBrand)
                                        .entryMode(toEntryModeType(alternativePaymentData.EntryMode))
                                        .providerTransactionId(toTransactionId(alternativePaymentData.ProviderTransactionID))
                                        .build()
                        )
                        .build();
            default:
                // This only covers enum constants not named above. The result is null, so callers
                // cannot tell this case from an unsupported type except through the log.
                LOG.error("Unknown payment instrument type: {}", paymentInstrumentType);
                return null;
        }
    }

    /**
     * Convert protocol PaymentInstrumentType to API {@link PaymentInstrumentType}
     * @param paymentInstrumentType protocol object
     * @return converted type
     */
    public static PaymentInstrumentType toPaymentInstrumentType(com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.PaymentInstrumentType paymentInstrumentType) {
        // A null input gives null silently; only the switch branches below log anything.
        if (paymentInstrumentType == null) {
            return null;
        }
        // The supported set is the same as in toPaymentInstrumentData: Card, Cash and
        // AlternativePayment. Check, StoredValue and Mobile break out after an "Unhandled" log and
        // fall through to the final null.
        switch (paymentInstrumentType) {
            case Card:
                return PaymentInstrumentType.Card;
            case Cash:
                return PaymentInstrumentType.Cash;
            case Check:
            case StoredValue:
            case Mobile:
                LOG.error("Unhandled payment instrument type: {}", paymentInstrumentType);
                break;
            case AlternativePayment:
                return PaymentInstrumentType.AlternativePayment;

            default:
                LOG.error("Unknown payment instrument type: {}", paymentInstrumentType);
                break;
        }

        return null;
    }

    /**
     * Convert {@link TransactionIdentificationType} to {@link TransactionId}
     * @param transactionIdentificationType protocol object
     * @return converted type
     */
    public static TransactionId toTransactionId(TransactionIdentificationType transactionIdentificationType) {
        // A missing identification gives null. Otherwise the id and timestamp are copied unchanged
        // into an API TransactionId.
        if (transactionIdentificationType == null) {
            return null;
        }
        return new TransactionId(transactionIdentificationType.TransactionID, transactionIdentificationType.TimeStamp);
    }

    /**
     * Convert {@link EntryMode} to {@link EntryModeType}
     * @param protocolEntryMode protocol object
     * @return converted type
     */
    public static EntryModeType toEntryModeType(EntryMode protocolEntryMode) {
        if (protocolEntryMode == null) {
            return null;
        }
        // This is a one-to-one mapping between constants with identical names. toEntryMode is its
        // exact inverse, so a round trip through both methods keeps every listed mode.
        switch (protocolEntryMode) {
            case RFID:
                return EntryModeType.RFID;
            case Keyed:
                return EntryModeType.Keyed;
            case Manual:
                return EntryModeType.Manual;
            case File:
                return EntryModeType.File;
            case Scanned:
                return EntryModeType.Scanned;
            case MagStripe:
                return EntryModeType.MagStripe;
            case ICC:
                return EntryModeType.ICC;
            case SynchronousICC:
                return EntryModeType.SynchronousICC;
            case Tapped:
                return EntryModeType.Tapped;
            case Contactless:
                return EntryModeType.Contactless;
            case Mobile:
                return EntryModeType.Mobile;
            default:
                // Only enum constants outside the eleven listed reach this branch; the method then
                // returns null below.
                LOG.error("Unknown entry mode: {}", protocolEntryMode);
                break;
        }
        return null;
    }

    /**
     * Convert {@link EntryModeType} to {@link EntryMode}
     * @param entryModeType API object
     * @return converted type
     */
    public static EntryMode toEntryMode(EntryModeType entryModeType) {
        if (entryModeType == null) {
            return null;
        }
        // This mirrors toEntryModeType case by case, so the two switches must be kept in step
        // whenever a mode is added on either side.
        switch (entryModeType) {
            case RFID:
                return EntryMode.RFID;
            case Keyed:
                return EntryMode.Keyed;
            case Manual:
                return EntryMode.Manual;
            case File:
                return EntryMode.File;
            case Scanned:
                return EntryMode.Scanned;
            case MagStripe:
                return EntryMode.MagStripe;
            case ICC:
                return EntryMode.ICC;
            case SynchronousICC:
                return EntryMode.SynchronousICC;
            case Tapped:
                return EntryMode.Tapped;
            case Contactless:
                return EntryMode.Contactless;
            case Mobile:
                return EntryMode.Mobile;
            default:
                LOG.error("Unknown entry mode: {}", entryModeType);
                break;
        }
        return null;
    }

    /**
     * Convert a list of TokenRequest to _vf_TokenRequest[]
     * @param requests list of {@link TokenRequest}
     * @return array of {@link _vf_TokenRequest}, or null if the list is empty
     */
    public static _vf_TokenRequest[] toTokenRequests(List<TokenRequest> requests) {
        // An empty list yields null instead of a zero-length array, so the protocol field stays
        // null when no tokens are requested. The list itself must not be null.
        if (requests.isEmpty()) {
            return null;
        }

        // The array has exactly one slot per request and is filled in list order, so protocol
        // entry i always corresponds to API request i.
        _vf_TokenRequest[] rv = new _vf_TokenRequest[requests.size()];

        int i = 0;
        for (TokenRequest tokenRequest : requests) {
            rv[i++] = toProtocolTokenRequest(tokenRequest);
        }
        return rv;
    }

    /**
     * Builds one protocol request field by field. An enum value that cannot be mapped is logged
     * and left null instead of failing the whole request.
     */
    private static _vf_TokenRequest toProtocolTokenRequest(TokenRequest tokenRequest) {
        _vf_TokenRequest rv = new _vf_TokenRequest();

        TokenType tokenRequestedType = tokenRequest.getType();
        com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token.TokenRequestedType protocolTokenRequestedType = null;
        // Only Transaction and Customer have protocol equivalents. Any other type is logged, and
        // TokenRequestedType is left null.
        switch (tokenRequestedType) {
            case Transaction:
                protocolTokenRequestedType = com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token.TokenRequestedType.Transaction;
                break;
            case Customer:
                protocolTokenRequestedType = com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token.TokenRequestedType.Customer;
                break;

            default:
                LOG.error("Unhandled TokenType: {}", tokenRequestedType);
        }
        rv.TokenRequestedType = protocolTokenRequestedType;

        TokenRetrievalType retrievalType = tokenRequest.getRetrievalType();
        com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token.TokenRetrievalType
                protocolTokenRetrievalType = null;

        // The retrieval type is optional. A null stays null silently; only an unrecognised value
        // is logged.
        if (retrievalType != null) {
            switch (retrievalType) {
                case CreateIfNotExisting:
                    protocolTokenRetrievalType = com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token.TokenRetrievalType.CreateIfNotExisting;
                    break;
                case RetrieveOnly:
                    protocolTokenRetrievalType = com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token.TokenRetrievalType.RetrieveOnly;
                    break;
                default:
                    LOG.error("Unhandled TokenRetrievalType: {}", retrievalType);
            }
        }
        rv.TokenRetrievalType = protocolTokenRetrievalType;
        // The scheme id is copied verbatim. Together with the type, it is the key
        // findMatchingToken later uses to pair returned tokens with requests.
        rv.TokenSchemeID = tokenRequest.getSchemeId();
        List<String> tokenBrandPriority = tokenRequest.getTokenBrandPriority();

        // An empty priority list becomes null; otherwise it becomes an array in the same order.
        // For example, the list ["X", "Y"] gives {"X", "Y"}, with X keeping first priority.
        rv.TokenBrandPriority = tokenBrandPriority.isEmpty() ? null : tokenBrandPriority.toArray(new String[0]);

        EnrolmentType enrolmentType = tokenRequest.getEnrolmentType();
        com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token.Enrolment protocolEnrolment = null;
        // Enrolment follows the same rule as retrieval type: null stays null without a log line,
        // and an unrecognised value is logged and dropped.
        if (enrolmentType != null) {
            switch (enrolmentType) {
                case Allowed:
                    protocolEnrolment = com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token.Enrolment.Allowed;
                    break;
                case Forbidden:
                    protocolEnrolment = com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token.Enrolment.Forbidden;
                    break;
                default:
                    LOG.error("Unhandled Enrolment: {}", enrolmentType);
            }
        }
        rv.Enrolment = protocolEnrolment;

        return rv;
    }

    /**
     * Map protocol token responses to API token responses
     * @param protocolResponses the protocol response array
     * @param tokens tokens matched against the successful requests
     * @return list of {@link TokenResponse}
     */
    public static List<TokenResponse> toTokenResponses(_vf_TokenResponse[] protocolResponses, List<Token> tokens) {
        // A null or empty array gives an immutable empty list, never null, so callers can iterate
        // directly. Adding to that list throws UnsupportedOperationException.
        if (protocolResponses == null || protocolResponses.length == 0) {
            return Collections.emptyList();
        }
        List<TokenResponse> rv = new ArrayList<>();

        // Response order is preserved, and null entries are dropped. For example, three responses
        // with a null in the middle give a two-element list.
        for (_vf_TokenResponse protocolTokenResponse : protocolResponses) {

            TokenResponse tokenResponse = toTokenResponse(protocolTokenResponse, tokens);
            if (tokenResponse != null) {
                rv.add(tokenResponse);
            }
        }
        return rv;
    }

    /**
     * @return null, if the input protocol token response type is null.
     */
    private static TokenResponse toTokenResponse(_vf_TokenResponse protocolTokenResponse,
                                                 List<Token> tokens) {
        // This null check is the only way toTokenResponse returns null, which is what lets
        // toTokenResponses skip null entries.
        if (protocolTokenResponse == null) {
            return null;
        }
        // The echoed request is converted back to API form first because it is used twice: it is
        // returned inside the response, and it is the key for the token lookup.
        TokenRequest tokenRequest = toTokenRequest(protocolTokenResponse._vf_TokenRequest);
        Token token = null;
        // Tokens are attached only to successful responses. A Failure response, or one with no
        // result, gets a null token even if a matching token is in the list.
        if (protocolTokenResponse.TokenResult == TokenResult.Success) {
            token = findMatchingToken(tokenRequest, tokens);
        }

        TokenResponse.Builder builder = new TokenResponse.Builder();
        builder.tokenRequest(tokenRequest);

        TokenResultType tokenResultType = null;
        TokenResult protocolTokenResult = protocolTokenResponse.TokenResult;

        // A missing result leaves tokenResultType null without logging; only an unrecognised value
        // is logged.
        if (protocolTokenResult != null) {
            switch (protocolTokenResult) {
                case Success:
                    tokenResultType = TokenResultType.Success;
                    break;
                case Failure:
                    tokenResultType = TokenResultType.Failure;
                    break;
                default:
                    LOG.error("Unknown TokenResult received: {}", protocolTokenResult);
                    break;
            }
        }
        builder.tokenResult(tokenResultType);
        TokenFailureErrorType tokenFailureErrorType = null;
        TokenErrorCondition tokenErrorCondition = protocolTokenResponse.TokenErrorCondition;

        // The error condition is converted independently of the result, so it is kept even if it
        // arrives alongside a Success result.
        if (tokenErrorCondition != null) {
            switch (tokenErrorCondition) {
                case NotFound:
                    tokenFailureErrorType = TokenFailureErrorType.NotFound;
                    break;
                case UnreachableHost:
                    tokenFailureErrorType = TokenFailureErrorType.UnreachableHost;
                    break;
                case Refusal:
                    tokenFailureErrorType = TokenFailureErrorType.Refusal;
                    break;
                case NotAllowed:
                    tokenFailureErrorType = TokenFailureErrorType.NotAllowed;
                    break;
                case MessageFormat:
                    tokenFailureErrorType = TokenFailureErrorType.MessageFormat;
                    break;
                case RetrievalFailed:
                    tokenFailureErrorType = TokenFailureErrorType.RetrievalFailed;
                    break;
                default:
                    LOG.error("Unknown TokenErrorCondition received: {}", tokenErrorCondition);
                    break;
            }
        }
        builder.tokenError(tokenFailureErrorType);
        // The additional reason text is passed through unchanged, whatever the result or error
        // condition.
        builder.tokenAdditionalReason(protocolTokenResponse.TokenAdditionalResponse);
        builder.token(token);

        return builder.build();
    }

    /**
     * Without an echoed request or a token list nothing can be matched, so null is returned.
     * Unlike the no-match case below, this early return logs no warning.
     */
    private static Token findMatchingToken(TokenRequest tokenRequest, List<Token> tokens) {
        if (tokenRequest == null || tokens == null) {
            return null;
        }
        for (Token token : tokens) {
            // The first token in list order whose type and scheme id both match wins. Later
            // duplicates are ignored. The scheme ids are compared null-safely, so either id may be
            // null without failing here.
            if (token.getType() == tokenRequest.getType() && Objects.equals(token.getSchemeId(), tokenRequest.getSchemeId())) {
                return token;
            }
        }
        // Reached when a successful response has no token with the same type and scheme id. The
        // response is still built, just with a null token.
        LOG.warn("Found no matching token for successful request: {}", tokenRequest);
        return null;
    }

    /**
     * @return null, if the input request is null
     */
    private static TokenRequest toTokenRequest(_vf_TokenRequest protocolTokenRequest) {
        // A response without an echoed request yields a null request; findMatchingToken then
        // returns null for it.
        if (protocolTokenRequest == null) {
            return null;
        }

        // Enum fields go through the private reverse converters, so unmapped values become null,
        // while the scheme id is copied as is.
        TokenRequest.Builder builder = new TokenRequest.Builder()
                .type(toTokenType(protocolTokenRequest.TokenRequestedType))
                .retrievalType(toTokenRetrievalType(protocolTokenRequest.TokenRetrievalType))
                .schemeId(protocolTokenRequest.TokenSchemeID)
                .enrolmentType(toEnrolmentType(protocolTokenRequest.Enrolment));

        // add priorities, in order
        if (protocolTokenRequest.TokenBrandPriority != null) {
            // Each priority is added in array order, so the API request keeps the same priority
            // ranking that was sent.
            for (String tokenBrandPriority : protocolTokenRequest.TokenBrandPriority) {
                builder.addTokenBrandPriority(tokenBrandPriority);
            }
        }

        return builder.build();
    }

    /**
     * The reverse of the retrieval-type switch in toProtocolTokenRequest: both constants map back
     * by name, and anything else is logged and becomes null.
     */
    private static TokenRetrievalType toTokenRetrievalType(com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token.TokenRetrievalType protocolTokenRetrievalType) {
        if (protocolTokenRetrievalType == null) {
            return null;
        }
        switch (protocolTokenRetrievalType) {
            case CreateIfNotExisting:
                return TokenRetrievalType.CreateIfNotExisting;
            case RetrieveOnly:
                return TokenRetrievalType.RetrieveOnly;
            default:
                LOG.error("Unknown TokenRetrievalType received: {}", protocolTokenRetrievalType);
                break;
        }
        return null;
    }

    /**
     * The reverse of the enrolment switch in toProtocolTokenRequest, with the same null handling
     * as toTokenRetrievalType.
     */
    private static EnrolmentType toEnrolmentType(Enrolment protocolEnrolment) {
        if (protocolEnrolment == null) {
            return null;
        }
        switch (protocolEnrolment) {
            case Allowed:
                return EnrolmentType.Allowed;
            case Forbidden:
                return EnrolmentType.Forbidden;
            default:
                LOG.error("Unknown Enrolment value received: {}", protocolEnrolment);
                break;
        }
        return null;
    }

    /**
     * @return empty list, if the input array is null or empty; null entries are skipped
     */
    public static List<Token> toTokens(_vf_Token[] tokens) {
        // The empty-input handling matches toTokenResponses, so a null or empty array gives an
        // immutable empty list.
        if (tokens == null || tokens.length == 0) {
            return Collections.emptyList();
        }
        List<Token> rv = new ArrayList<>();

        // Order is preserved, and that matters: this list is what findMatchingToken scans, so when
        // two tokens share type and scheme id, the one earlier in the array wins.
        for (_vf_Token protocolToken : tokens) {
            Token token = toToken(protocolToken);
            if (token != null) {
                rv.add(token);
            }
        }
        return rv;
    }

    /**
     * @return null, if the input protocol token is null
     */
    private static Token toToken(_vf_Token protocolToken) {
        if (protocolToken == null) {
            return null;
        }
        // Value, expiry and scheme id are copied unchanged. The type goes through toTokenType, so
        // an unknown protocol type becomes null.
        Token.Builder builder = new Token.Builder()
                .type(toTokenType(protocolToken.TokenRequestedType))
                .value(protocolToken.TokenValue)
                .expiry(protocolToken.ExpiryDateTime)
                .schemeId(protocolToken.TokenSchemeID);

        EnrolmentStatusType enrolmentStatusType = null;
        EnrolmentStatus protocolEnrolment = protocolToken.EnrolmentStatus;

        // A missing enrolment status stays null silently. The five recognised statuses map to API
        // constants of the same name, and anything else is logged and left null.
        if (protocolEnrolment != null) {
            switch (protocolEnrolment) {
                case EnrolmentOccurred:
                    enrolmentStatusType = EnrolmentStatusType.EnrolmentOccurred;
                    break;
                case AlreadyEnrolled:
                    enrolmentStatusType = EnrolmentStatusType.AlreadyEnrolled;
                    break;
                case RejectedByCardholder:
                    enrolmentStatusType = EnrolmentStatusType.RejectedByCardholder;
                    break;
                case RejectedByProvider:
                    enrolmentStatusType = EnrolmentStatusType.RejectedByProvider;
                    break;
                case FailedByProvider:
                    enrolmentStatusType = EnrolmentStatusType.FailedByProvider;
                    break;
                default:
                    LOG.error("Unknown EnrolmentStatus received: {}", protocolEnrolment);
                    break;
            }
        }
        builder.enrolmentStatus(enrolmentStatusType);

        return builder.build();
    }

    /**
     * Shared by toTokenRequest and toToken, so requests and returned tokens get their type through
     * the same mapping. That keeps the type comparison in findMatchingToken consistent.
     */
    private static TokenType toTokenType(TokenRequestedType protocolTokenRequestType) {
        if (protocolTokenRequestType == null) {
            return null;
        }
        switch (protocolTokenRequestType) {
            case Transaction:
                return TokenType.Transaction;
            case Customer:
                return TokenType.Customer;
            default:
                LOG.error("Unknown TokenRequestedType received: {}", protocolTokenRequestType);
                break;
        }
        return null;
    }

    /**
     * SaleAccountID is treated as mandatory: its absence is logged as an error, but the method
     * still returns null rather than throwing.
     */
    public static AccountId toAccountId(SaleAccountID accountId) {
        if (accountId == null) {
            LOG.error("Mandatory field SaleAccountID is null");
            return null;
        }
        // The account id and timestamp are copied unchanged. toAccountItem builds the protocol
        // SaleAccountID from the same two fields when converting in the other direction.
        return new AccountId(accountId.AccountID, accountId.TimeStamp);
    }

    /**
     * Only five commands map: GetConfirmation to Confirmation, TextString to Text, and Email,
     * Password and SignatureCapture to constants of the same name.
     */
    public static InputRequestType toInputRequestType(InputCommand inputCommand) {
        if (inputCommand == null) {
            LOG.error("InputCommand is null");
            return null;
        }

        switch (inputCommand) {
            case GetConfirmation:
                return InputRequestType.Confirmation;
            case TextString:
                return InputRequestType.Text;
            case GetFunctionKey:
            // These seven commands are valid protocol values with no API equivalent. They give
            // null with an "Unhandled" log line, which keeps them apart from the "Unknown" default
            // below.
            case GetMenuEntry:
            case DigitString:
            case DecimalString:
            case Barcode:
            case GetAnyKey:
            case SiteManager:
                LOG.error("Unhandled input command: '{}'", inputCommand);
                return null;
            case Email:
                return InputRequestType.Email;
            case Password:
                return InputRequestType.Password;

            case SignatureCapture:
                return InputRequestType.SignatureCapture;
            default:
                LOG.error("Unknown input command: '{}'", inputCommand);
                return null;
        }
    }

    public static ContentPredefined toContentPredefined(PredefinedContent protocolContentPredefined) {
        if (protocolContentPredefined == null) {
            return null;
        }

        try {

            // The ReferenceID arrives as a string and is parsed as a decimal int, so "12" becomes
            // 12. A non-numeric value, a null, or a value outside the int range throws
            // NumberFormatException, which is caught below.
            return new ContentPredefined.Builder()
                    .referenceId(Integer.parseInt(protocolContentPredefined.ReferenceID))
                    .build();
        } catch (Exception e) {
            // Any failure while parsing or building is caught here, so an unusable reference gives
            // null predefined content instead of failing the whole display output.
            LOG.error("Unsupported ReferenceID: '{}'", protocolContentPredefined.ReferenceID);
            return null;
        }
    }

    public static ContentText toContentText(OutputText[] outputTexts) {
        // A null or empty array gives null rather than an empty ContentText, so display content
        // without text lines has a null text part.
        if (outputTexts == null || outputTexts.length == 0) {
            return null;
        }

        ContentText.Builder builder = new ContentText.Builder();
        List<FormattedText> formattedTexts = Collections.emptyList();
        if (outputTexts != null && outputTexts.length != 0) {
            // One formatted text is created per output text, in the same order.
            formattedTexts = new ArrayList<>(outputTexts.length);
            for (OutputText outputText : outputTexts) {

                FormattedText.Builder formattedTextBuilder = new FormattedText.Builder();

                String text = outputText.Text;
                // if EndOfLineFlag is missing -> add EOL
                if (outputText.EndOfLineFlag == null || outputText.EndOfLineFlag) {
                    // The separator is the platform's line separator. For example, "Total:" with
                    // flag false followed by "9.99" with no flag gives "Total:" and "9.99" plus
                    // one separator, so joining them yields one line.
                    text += System.lineSeparator();
                }
                formattedTextBuilder.text(text);
                formattedTexts.add(formattedTextBuilder.build());
            }
        }

        builder.formattedTexts(formattedTexts);
        return builder.build();
    }

    /**
     * Convert a transport protocol DisplayOutput into an API {@link DisplayOutput}.
     * @param protocolDisplayOutput protocol object
     * @return return API object
     */
    @SuppressWarnings("squid:MethodCyclomaticComplexity")
    public static DisplayOutput toDisplayOutput(com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput protocolDisplayOutput) {

        // A null protocol object gives null. After this check the method always returns a
        // DisplayOutput, even when the device and format cannot be mapped.
        if (protocolDisplayOutput == null) {
            return null;
        }
        DisplayOutput.Builder builder = new DisplayOutput.Builder();

        Device device = protocolDisplayOutput.Device;
        DeviceType deviceType = null;
        // Only the customer and cashier displays are valid targets. Any other device, or a missing
        // one, leaves deviceType null, but conversion continues.
        if (device != null) {
            switch (device) {
                case CustomerDisplay:
                    deviceType = DeviceType.CustomerDisplay;
                    break;
                case CashierDisplay:
                    deviceType = DeviceType.CashierDisplay;
                    break;
                default:
                    LOG.error("Illegal device for DisplayOutput content: '{}'", device);
                    break;
            }
        } else {
            LOG.error("Device is null");
        }
        builder.deviceType(deviceType);

        OutputContent protocolContent = protocolDisplayOutput.OutputContent;
        DisplayContent.Builder contentBuilder = new DisplayContent.Builder();
        // The output format decides which content kind the consumer should use. MessageRef maps to
        // Predefined, while Text and Signature keep their names.
        OutputFormat protocolOutputFormat = protocolContent.OutputFormat;
        DisplayFormatType format = null;
        if (protocolOutputFormat != null) {
            switch (protocolOutputFormat) {
                case MessageRef:
                    format = DisplayFormatType.Predefined;
                    break;
                case Text:
                    format = DisplayFormatType.Text;
                    break;
                case Signature:
                    format = DisplayFormatType.Signature;
                    break;
                default:
                    LOG.error("Unsupported OutputFormat for DisplayOutput content: '{}'", protocolOutputFormat);
                    break;
            }
        } else {
            LOG.error("OutputFormat is null");
        }
        // All three content kinds are converted regardless of the chosen format. Absent predefined
        // or text content converts to null, so usually only the part named by the format is set.
        contentBuilder
                .format(format)
                .predefined(toContentPredefined(protocolContent.PredefinedContent))
                .text(toContentText(protocolContent.OutputText))
                .signature(SignatureMapper.toSignature(protocolContent._vf_OutputSignature));

        builder.content(contentBuilder.build());

        return builder.build();
    }

    public static CurrencyType toCurrencyType(String currency) {
        try {

            // valueOf needs an exact, case-sensitive constant name, so a lowercase spelling of a
            // constant fails with IllegalArgumentException. A null input throws
            // NullPointerException; both are caught, logged and turned into null.
            return CurrencyType.valueOf(currency);
        } catch (Exception e) {
            LOG.error("Unknown currency: '{}'", currency);
            return null;
        }
    }

    /**
     * Converts an API account item outbound into its protocol form. A missing status or account id
     * is logged and leaves that protocol field null, but the item is still returned.
     */
    public static AccountItem toAccountItem(com.solralio.vim.api.common.account.AccountItem accountItem) {
        AccountItem protocolAccountItem = new AccountItem();

        AccountStatusType accountStatusType = accountItem.getStatus();
        AccountStatus accountStatus = null;

        if (accountStatusType == null) {
            LOG.error("Mandatory field AccountStatus is null");
        } else {

            // The three statuses map by name. Any other value is logged as discarded, so the
            // protocol status stays null.
            switch (accountStatusType) {
                case Open:
                    accountStatus = AccountStatus.Open;
                    break;
                case Closed:
                    accountStatus = AccountStatus.Closed;
                    break;
                case Locked:
                    accountStatus = AccountStatus.Locked;
                    break;
                default:
                    LOG.error("Discarding unknown AccountStatusType: {}", accountStatusType);
                    break;
            }
        }
        protocolAccountItem.AccountStatus = accountStatus;

        protocolAccountItem.AccountLockedBy = accountItem.getAccountLockedBy();
        // The currency is sent as its enum constant name, which is the same string that
        // toCurrencyType parses back with valueOf.
        protocolAccountItem.Currency = accountItem.getCurrency().name();
        protocolAccountItem.OperatorID = accountItem.getOperatorId();
        BigDecimal remainingAmount = accountItem.getRemainingAmount();
        // compareTo ignores scale, so 25.0 and 25.00 count as equal. With total 25.00 and
        // remaining 25.00 the field is null; with remaining 10.00 it is sent as 10.00. Both
        // amounts must be present.
        protocolAccountItem.RemainingAmount = remainingAmount.compareTo(accountItem.getTotalAmount()) == 0 ? null : remainingAmount;
        SaleAccountID saleAccountID = null;
        AccountId accountId = accountItem.getAccountId();

        // Without an API account id the mandatory SaleAccountID cannot be built; the error is
        // logged and the field stays null.
        if (accountId == null) {
            LOG.error("Cannot create mandatory field SaleAccountID. AccountId missing!");
        } else {
            saleAccountID = new SaleAccountID();
            saleAccountID.AccountID = accountId.getId();
            saleAccountID.TimeStamp = accountId.getTimestamp();
        }
        protocolAccountItem.SaleAccountID = saleAccountID;

        // The total is always copied, and the remaining amount above depends on it:
        // RemainingAmount is null exactly when the two amounts are numerically equal.
        protocolAccountItem.TotalAmount = accountItem.getTotalAmount();

        return protocolAccountItem;
    }
}
