/*
 * Converts a card acquisition response into the API card info result, or into a failure result
 * when the terminal reports an error or there is no response. On success it copies header ids,
 * transaction ids, payment instrument data, tokens and token responses. Loyalty accounts go
 * through a chain of private helpers: account, then account id, then identification type and
 * support. A missing SaleData or POIData block leaves the matching id null, and missing or unknown
 * enum values are logged and mapped to null rather than failing the whole result.
 */
package com.solralio.vim.internal.core;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.loyalty.IdentificationSupportType;
import com.solralio.vim.api.common.loyalty.LoyaltyAccountId;
import com.solralio.vim.api.parameters.CardInfoParameters;
import com.solralio.vim.api.results.CardInfoFailureResult;
import com.solralio.vim.api.results.CardInfoResult;
import com.solralio.vim.internal.convert.ProtocolMapper;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.IdentificationSupport;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.loyalty_data.LoyaltyAccountID;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.IdentificationType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.card_acquisition.CardAcquisitionResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.LoyaltyAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardInfoMapper {
	private static final Logger log = LoggerFactory.getLogger(CardInfoMapper.class);
	
	private CardInfoMapper() {
		throw new IllegalStateException("Utility class");
	}
	
	public static CardInfoResult toCardInfoResult(MessageHeader header,
			CardAcquisitionResponse cardAcquisitionResponse) {
	        // Raw List as returned by ProtocolMapper.toTokens; the same list is both stored on the
	        // result and handed to toTokenResponses.
	        List tokens;
	        List<com.solralio.vim.api.common.loyalty.LoyaltyAccount> loyaltyAccounts;
	        
	        tokens = ProtocolMapper.toTokens(cardAcquisitionResponse._vf_Token);
	        
	        CardInfoResult.Builder builder = new CardInfoResult.Builder();
	        
	        builder.ecrId(header.SaleID);
	        builder.terminalId(header.POIID);
	        builder.serviceId(header.ServiceID);
	        // SaleData and POIData are optional here, so each transaction id is null when its
	        // block is absent.
	        builder.ecrTransactionId(cardAcquisitionResponse.SaleData == null ? null : ProtocolMapper.toTransactionId(cardAcquisitionResponse.SaleData.SaleTransactionID));
	        builder.terminalTransactionId(cardAcquisitionResponse.POIData == null ? null : ProtocolMapper.toTransactionId(cardAcquisitionResponse.POIData.POITransactionID));
	        builder.paymentInstrumentData(ProtocolMapper.toPaymentInstrumentData(cardAcquisitionResponse.PaymentInstrumentData));
	        
			LoyaltyAccount[] protocolLoyaltyAccounts = cardAcquisitionResponse.LoyaltyAccount;
			// A null or empty array gives an immutable empty list, so the list passed to the
			// builder is never null. Otherwise null entries are dropped: an array of three
			// accounts with the middle one null yields a list of two.
			if (protocolLoyaltyAccounts == null || protocolLoyaltyAccounts.length == 0) {
				loyaltyAccounts = Collections.emptyList();
			} else {
				loyaltyAccounts = new ArrayList<>();
				for (LoyaltyAccount protocolLoyaltyAccount : protocolLoyaltyAccounts) {
					com.solralio.vim.api.common.loyalty.LoyaltyAccount loyaltyAccount = toLoyaltyAccount(protocolLoyaltyAccount);
					if (loyaltyAccount != null)
						loyaltyAccounts.add(loyaltyAccount);
				}
			}
			builder.loyaltyAccounts(loyaltyAccounts);
	        builder.tokens(tokens);
	        builder.tokenResponses(ProtocolMapper.toTokenResponses(cardAcquisitionResponse._vf_TokenResponse, tokens));

	        return builder.build();
	    }

    /**
     * Maps an error response. Response must be non-null, as ErrorCondition and AdditionalResponse
     * are read from it directly, while SaleData and POIData may be missing, as on the success
     * path.
     */
    public static CardInfoFailureResult toCardInfoFailureResult(MessageHeader header, CardAcquisitionResponse cardAcquisitionResponse) {
    	CardInfoFailureResult.Builder builder = new CardInfoFailureResult.Builder();
		builder.error(ProtocolMapper.toFailureErrorType(cardAcquisitionResponse.Response.ErrorCondition, header));
		builder.additionalReason(cardAcquisitionResponse.Response.AdditionalResponse);
		builder.ecrTransactionId(cardAcquisitionResponse.SaleData == null ? null : ProtocolMapper.toTransactionId(cardAcquisitionResponse.SaleData.SaleTransactionID));
		builder.terminalTransactionId(cardAcquisitionResponse.POIData == null ? null : ProtocolMapper.toTransactionId(cardAcquisitionResponse.POIData.POITransactionID));
		builder.serviceId(header.ServiceID);
		builder.terminalId(header.POIID);
		builder.ecrId(header.SaleID);
	
		return builder.build();
    }

	/**
	 * Builds a failure from the caller's parameters when there is no response to map; only the ECR
	 * id, terminal id, error and reason are set, and no transaction or service ids.
	 */
	public static CardInfoFailureResult buildCardInfoFailure(CardInfoParameters cardInfoParameters, String terminalId, FailureErrorType errorType, String additionalReason) {
		return new CardInfoFailureResult.Builder()
				.ecrId(cardInfoParameters.getEcrId())
				.terminalId(terminalId)
				.error(errorType)
				.additionalReason(additionalReason).build();
		}

	/**
	 * Returns null only for a null entry; otherwise it builds an account even if its id fails to
	 * map, passing the null id to the builder as is.
	 */
	private static com.solralio.vim.api.common.loyalty.LoyaltyAccount toLoyaltyAccount(LoyaltyAccount protocolLoyaltyAccount) {
		com.solralio.vim.api.common.loyalty.LoyaltyAccount loyaltyAccount;

		if (protocolLoyaltyAccount == null) {
			loyaltyAccount = null;
		} else {
			loyaltyAccount = new com.solralio.vim.api.common.loyalty.LoyaltyAccount.Builder()
					.loyaltyAccountId(toLoyaltyAccountId(protocolLoyaltyAccount.LoyaltyAccountID))
					.loyaltyBrand(protocolLoyaltyAccount.LoyaltyBrand)
					.build();
		}

		return loyaltyAccount;
	}
	
	/**
	 * LoyaltyAccountID is mandatory, so its absence is logged as an error, but the method returns
	 * null instead of throwing. Entry mode goes through ProtocolMapper, and identification type
	 * and support through the local converters.
	 */
	private static LoyaltyAccountId toLoyaltyAccountId(LoyaltyAccountID protocolLoyaltyAccountId) {
		LoyaltyAccountId loyaltyAccountId;

		if (protocolLoyaltyAccountId == null) {
			log.error("Mandatory field LoyaltyAccountId is null");
			loyaltyAccountId = null;
		} else {
			loyaltyAccountId = new LoyaltyAccountId.Builder()
					.entryMode(ProtocolMapper.toEntryModeType(protocolLoyaltyAccountId.EntryMode))
					.identificationType(toIdentificationType(protocolLoyaltyAccountId.IdentificationType))
					.identificationSupport(toIdentificationSupport(protocolLoyaltyAccountId.IdentificationSupport))
					.loyaltyId(protocolLoyaltyAccountId.LoyaltyID)
					.build();
		}

		return loyaltyAccountId;
	}
		
	/**
	 * Optional field: unlike identification type, null maps to null without a log entry. Values
	 * other than the four handled names are logged as errors and also become null.
	 */
	private static IdentificationSupportType toIdentificationSupport(IdentificationSupport protocolIdentSupport) {
		IdentificationSupportType identSupport;
		
		if (protocolIdentSupport == null) {
			identSupport = null;
		} else {
			switch (protocolIdentSupport) {
			case NoCard:
				identSupport = IdentificationSupportType.NoCard;
				break;
			case LoyaltyCard:
				identSupport = IdentificationSupportType.LoyaltyCard;
				break;
			case HybridCard:
				identSupport = IdentificationSupportType.HybridCard;
				break;
			case LinkedCard:
				identSupport = IdentificationSupportType.LinkedCard;
				break;
			default:
				identSupport = null;
				log.error("Unknown IdentificationSupport received: {}", protocolIdentSupport);
			}
		}
		
		return identSupport;
	}
	
	/**
	 * Mandatory field: null is logged and mapped to null. BarCode is a known value with no API
	 * counterpart, so it is logged as unhandled, apart from the default branch that logs unknown
	 * values; both yield null.
	 */
	private static com.solralio.vim.api.common.loyalty.IdentificationType toIdentificationType(IdentificationType protocolIdentType) {
		com.solralio.vim.api.common.loyalty.IdentificationType identType;
		
		if (protocolIdentType == null){
			log.error("Mandatory field IdentificationType is null");
			identType = null;
		} else {
		
		switch(protocolIdentType){
		case PAN:				
			identType = com.solralio.vim.api.common.loyalty.IdentificationType.PAN;
			break;
		case ISOTrack2:
			identType = com.solralio.vim.api.common.loyalty.IdentificationType.ISOTrack2;
			break;
		case AccountNumber:
			identType = com.solralio.vim.api.common.loyalty.IdentificationType.AccountNumber;
			break;
		case PhoneNumber:
			identType = com.solralio.vim.api.common.loyalty.IdentificationType.PhoneNumber;
			break;
		case BarCode:
			identType = null;
			log.error("Unhandled IdentificationType received: {}", protocolIdentType);
			break;
		default:
			identType = null;
			log.error("Unknown IdentificationType received: {}", protocolIdentType);
		}
		}
		
		return identType;
	}
}
