/*
 * Turns an account operation selection response from the protocol layer into the API result
 * objects returned to callers: a success result, a failure result, or a failure built from the
 * caller's own parameters when there is no response. Every result takes its ECR and terminal ids
 * from the header's SaleID and POIID, and its account id through ProtocolMapper. On success,
 * private converters split the nested AccountOperationData into an operation type and up to four
 * optional detail objects, and each converter returns null for an absent part. All methods are
 * static and keep no state.
 */
package com.solralio.vim.internal.core;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.account.AccountOperationType;
import com.solralio.vim.api.common.account.PartialPaymentDetails;
import com.solralio.vim.api.common.account.PrintReceiptDetails;
import com.solralio.vim.api.common.account.RefundDetails;
import com.solralio.vim.api.common.account.ReversalDetails;
import com.solralio.vim.api.parameters.AccountOperationSelectionParameters;
import com.solralio.vim.api.results.AccountOperationSelectionFailureResult;
import com.solralio.vim.api.results.AccountOperationSelectionResult;
import com.solralio.vim.internal.convert.ProtocolMapper;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.AccountOperation;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account.AccountOperationSelectionResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountOperationSelectionMapper {
	private static final Logger log = LoggerFactory.getLogger(AccountOperationSelectionMapper.class);
	
	/**
	 * Throws so the class can't be instantiated, not even through reflection; all use goes through
	 * the static methods.
	 */
	private AccountOperationSelectionMapper() {
		throw new IllegalStateException("Utility class");
	}
	
    /**
     * Builds the success result; header and response must be non-null, as both are read without
     * checks. The ids are always set, while the operation type and details are set only when
     * AccountOperationData is present.
     */
    public static AccountOperationSelectionResult toSelectionResult(MessageHeader header, AccountOperationSelectionResponse accountOperationSelectionResponse) {
        AccountOperationSelectionResult.Builder builder;

        builder = new AccountOperationSelectionResult.Builder();

        builder.ecrId(header.SaleID);
        builder.terminalId(header.POIID);
        
        builder.accountId(ProtocolMapper.toAccountId(accountOperationSelectionResponse.SaleAccountID));

		// Without AccountOperationData the result still builds, holding only the ids and the
		// account id, and the missing block is logged as an error rather than thrown.
		if (accountOperationSelectionResponse.AccountOperationData != null) {
			builder.selectedAccountOperation(toAccountOperationType(accountOperationSelectionResponse.AccountOperationData.AccountOperation));
			builder.partialPaymentDetails(toPartialPaymentDetails(accountOperationSelectionResponse.AccountOperationData.PartialPaymentDetails));
			builder.reversalDetails(toReversalDetails(accountOperationSelectionResponse.AccountOperationData.ReversalDetails));
			builder.refundDetails(toRefundDetails(accountOperationSelectionResponse.AccountOperationData.RefundDetails));
			builder.printReceiptDetails(toPrintReceiptDetails(accountOperationSelectionResponse.AccountOperationData.PrintReceiptDetails));
		} else {
			log.error("AccountOperationData is null");
		}
        
        return builder.build();
    }

    /**
     * Produces the same result as toSelectionResult by the same steps; a change to one mapping has
     * to be made in both to keep them matching.
     */
    public static AccountOperationSelectionResult buildSelectionResult(MessageHeader header, AccountOperationSelectionResponse accountOperationSelectionResponse) {
        AccountOperationSelectionResult.Builder builder;

        builder = new AccountOperationSelectionResult.Builder();

        builder.ecrId(header.SaleID);
        builder.terminalId(header.POIID);
        
        builder.accountId(ProtocolMapper.toAccountId(accountOperationSelectionResponse.SaleAccountID));

		if (accountOperationSelectionResponse.AccountOperationData != null) {
			builder.selectedAccountOperation(toAccountOperationType(accountOperationSelectionResponse.AccountOperationData.AccountOperation));
			builder.partialPaymentDetails(toPartialPaymentDetails(accountOperationSelectionResponse.AccountOperationData.PartialPaymentDetails));
			builder.reversalDetails(toReversalDetails(accountOperationSelectionResponse.AccountOperationData.ReversalDetails));
			builder.refundDetails(toRefundDetails(accountOperationSelectionResponse.AccountOperationData.RefundDetails));
			builder.printReceiptDetails(toPrintReceiptDetails(accountOperationSelectionResponse.AccountOperationData.PrintReceiptDetails));
		} else {
			log.error("AccountOperationData is null");
		}
        
        return builder.build();
    }

    /**
     * Maps receipt details to the API type, keeping both the ECR transaction id and the terminal
     * id of the original transaction. When the details are present, OriginalPOITransaction must be
     * present too, as it is read without a check.
     */
    private static PrintReceiptDetails toPrintReceiptDetails(com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account.PrintReceiptDetails printReceiptDetails) {
    	if (printReceiptDetails == null)
    		return null;
    	
		return new PrintReceiptDetails.Builder()
				.ecrTransactionId(ProtocolMapper.toTransactionId(printReceiptDetails.SaleTransactionID))
				.terminalTransactionId(ProtocolMapper.toTransactionId(printReceiptDetails.OriginalPOITransaction.POITransactionID))
				.build();
	}

	/**
	 * Copies only the requested amount; null in gives null out, so the result simply has no refund
	 * details.
	 */
	private static RefundDetails toRefundDetails(com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account.RefundDetails refundDetails) {
    	if (refundDetails == null)
    		return null;
		return new RefundDetails.Builder().requestedAmount(refundDetails.RequestedAmount).build();
	}

	/**
	 * Copies the reversed amount and the terminal id of the original transaction; as with receipt
	 * details, a present ReversalDetails needs OriginalPOITransaction.
	 */
	private static ReversalDetails toReversalDetails(com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account.ReversalDetails reversalDetails) {
    	if (reversalDetails == null)
    		return null;
		
		return new ReversalDetails.Builder().reversedAmount(reversalDetails.ReversedAmount)
				.terminalTransactionId(ProtocolMapper.toTransactionId(reversalDetails.OriginalPOITransaction.POITransactionID))
				.build();
	}
	
	/**
	 * Copies only the requested amount of a partial payment, or returns null when none was sent.
	 */
	private static PartialPaymentDetails toPartialPaymentDetails(com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account.PartialPaymentDetails partialPaymentDetails) {
		if (partialPaymentDetails == null)
			return null;
		
		return new PartialPaymentDetails.Builder().requestedAmount(partialPaymentDetails.RequestedAmount).build();
	}

	/**
	 * Maps the protocol operation to the API enum by name, with one case for each of the four
	 * handled values. A missing operation is logged as an error because the field is mandatory,
	 * and any other value is logged as a warning. Both give null, so callers must expect a result
	 * with no selected operation.
	 */
	private static AccountOperationType toAccountOperationType(
			AccountOperation accountOperation) {
		AccountOperationType accountOperationType;
		
		if (accountOperation == null) {			
			accountOperationType = null;
			log.error("Mandatory field AccountOperation is null");
		} else {
			switch (accountOperation) {
			case CompletePayment:
				accountOperationType = AccountOperationType.CompletePayment;			
				break;
			case PartialPayment:
				accountOperationType = AccountOperationType.PartialPayment;
				break;
			case PrintAccount:
				accountOperationType = AccountOperationType.PrintAccount;
				break;
			case PrintReceipt:
				accountOperationType = AccountOperationType.PrintReceipt;
				break;
			default:
				accountOperationType = null;
				log.warn("Discarding unknown AccountOperation: {}", accountOperation);
			}
		}

		return accountOperationType;
	}
	
    /**
     * Builds the failure result from a response that carries an error. ProtocolMapper derives the
     * error type from ErrorCondition together with the header, and AdditionalResponse is passed on
     * as free text. Response must be non-null.
     */
    public static AccountOperationSelectionFailureResult toFailure(MessageHeader header, AccountOperationSelectionResponse accountOperationSelectionResponse) {
        return new AccountOperationSelectionFailureResult.Builder()
                .ecrId(header.SaleID)
                .terminalId(header.POIID)
                .error(ProtocolMapper.toFailureErrorType(accountOperationSelectionResponse.Response.ErrorCondition, header))
                .additionalReason(accountOperationSelectionResponse.Response.AdditionalResponse)
                .accountId(ProtocolMapper.toAccountId(accountOperationSelectionResponse.SaleAccountID)).build();
    }

    /**
     * Same mapping as toFailure, field for field.
     */
    public static AccountOperationSelectionFailureResult buildFailure(MessageHeader header, AccountOperationSelectionResponse accountOperationSelectionResponse) {
        return new AccountOperationSelectionFailureResult.Builder()
                .ecrId(header.SaleID)
                .terminalId(header.POIID)
                .error(ProtocolMapper.toFailureErrorType(accountOperationSelectionResponse.Response.ErrorCondition, header))
                .additionalReason(accountOperationSelectionResponse.Response.AdditionalResponse)
                .accountId(ProtocolMapper.toAccountId(accountOperationSelectionResponse.SaleAccountID)).build();
    }

	/**
	 * Builds a failure without any terminal response. The ECR id comes from the caller's
	 * parameters, the terminal id, error type and reason are passed in directly, and no account id
	 * is set.
	 */
	public static AccountOperationSelectionFailureResult buildFailureFromParameters(AccountOperationSelectionParameters accountOperationSelectionParameters, String terminalId, FailureErrorType errorType, String additionalReason) {
		return new AccountOperationSelectionFailureResult.Builder()
				.ecrId(accountOperationSelectionParameters.getEcrId())
				.terminalId(terminalId)
				.error(errorType)
				.additionalReason(additionalReason).build();
		}
}
