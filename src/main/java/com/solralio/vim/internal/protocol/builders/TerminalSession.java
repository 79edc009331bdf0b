/*
 * Combines static builders for transaction status requests with per-instance terminal state. Like
 * the reconciliation builders, the static methods take a SERVICE_ID sequence number for a service
 * header. They reference an earlier message through its service id and a category derived from the
 * status type. An instance holds a capability list and terminal information set through setters.
 * setTerminalInformation must be called before the getters, which otherwise throw
 * NullPointerException, and the connection getters also need a TCP connection because they cast to
 * TcpTerminalConnection.
 */
package com.solralio.vim.internal.protocol.builders;

import com.solralio.vim.api.common.TerminalCapabilitiesType;
import com.solralio.vim.api.common.TransactionStatusType;
import com.solralio.vim.api.parameters.TransactionStatusParameters;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionInitiationType;
import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionManagementType;
import com.solralio.vim.api.terminal_information.terminal_connection.TcpTerminalConnection;
import com.solralio.vim.internal.integration.IntegrationProtocol;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status.MessageReference;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status.TransactionStatusRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;
import com.solralio.vim.internal.sequence.SequenceGenerator;
import com.solralio.vim.internal.sequence.SequenceKey;

import java.util.ArrayList;
import java.util.List;

public class TerminalSession {

	/**
	 * Each call consumes a sequence number before the body is built, whether or not the status
	 * type maps to a category.
	 */
	public static EpasSaleToPOIRequest createEpasTransactionStatusRequest(TerminalInformation ti,
	                                                                      TransactionStatusParameters transactionStatusParameters) {
		EpasSaleToPOIRequest request = new EpasSaleToPOIRequest();
		request.MessageHeader = buildHeader(ti, transactionStatusParameters);
		request.TransactionStatusRequest = buildTransactionStatusRequest(transactionStatusParameters);
		return request;
	}

	public static NexoSaleToPOIRequest createNexoTransactionStatusRequest(TerminalInformation ti,
	                                                                      TransactionStatusParameters transactionStatusParameters) {
		NexoSaleToPOIRequest request = new NexoSaleToPOIRequest();
		request.MessageHeader = buildHeader(ti, transactionStatusParameters);
		request.TransactionStatusRequest = buildTransactionStatusRequest(transactionStatusParameters);
		return request;
	}

	/**
	 * Shares the SequenceKey.SERVICE_ID counter with reconciliation requests.
	 */
	private static MessageHeader buildHeader(TerminalInformation ti, TransactionStatusParameters transactionStatusParameters) {
		String seq = SequenceGenerator.nextSequence(SequenceKey.SERVICE_ID);
		return IntegrationProtocol.createServiceHeader(ti.getTerminalId(),
			transactionStatusParameters.getEcrId(),
			seq,
			MessageCategory.TransactionStatus);
	}

	private static TransactionStatusRequest buildTransactionStatusRequest(TransactionStatusParameters transactionStatusParameters) {
		TransactionStatusRequest transactionStatusRequest = new TransactionStatusRequest();
		transactionStatusRequest.MessageReference = buildMessageReference(transactionStatusParameters);
		return transactionStatusRequest;
	}

	private static MessageReference buildMessageReference(TransactionStatusParameters transactionStatusParameters) {
		MessageReference messageReference = new MessageReference();
		// The referenced service id is passed through unchanged, with no check for null or format.
		messageReference.ServiceID = transactionStatusParameters.getReferenceServiceId();
		messageReference.MessageCategory = toMessageCategory(transactionStatusParameters.getTransactionStatusType());
		return messageReference;
	}

	private static MessageCategory toMessageCategory(TransactionStatusType transactionStatusType) {
		// Payment and Reversal map to the same-named categories. Any other status type gives null
		// with no log entry, unlike the other mapping methods, and a null type throws
		// NullPointerException.
		switch (transactionStatusType) {
			case Payment:
				return MessageCategory.Payment;
			case Reversal:
				return MessageCategory.Reversal;
			default:
				return null;
		}
	}

	/**
	 * Starts as an empty list, so hasCapability returns false until setCapabilities is called;
	 * setting null makes hasCapability throw NullPointerException.
	 */
	private List<TerminalCapabilitiesType> capabilities = new ArrayList<>();

	private TerminalInformation terminalInformation;

	public void setCapabilities(List<TerminalCapabilitiesType> capabilities) {
		// Stores the caller's list reference, so later changes to that list are seen by
		// hasCapability.
		this.capabilities = capabilities;
	}

	public void setTerminalInformation(TerminalInformation terminalInformation) {
		this.terminalInformation = terminalInformation;
	}

	/**
	 * A linear scan comparing by identity, which works for enum constants since each has a single
	 * instance; duplicates in the list change nothing.
	 */
	public boolean hasCapability(TerminalCapabilitiesType capability) {
		for (TerminalCapabilitiesType tct : capabilities) {
			if (tct == capability) {
				return true;
			}
		}
		return false;
	}

	public String getTerminalId() {
		return terminalInformation.getTerminalId();
	}

	public ConnectionInitiationType getConnectionInitiationType() {
		// A terminal connection that is not a TcpTerminalConnection makes this cast throw
		// ClassCastException.
		return ((TcpTerminalConnection)terminalInformation.getTerminalConnection()).getConnectionInitiationType();
	}

	public ConnectionManagementType getConnectionManagementType() {
		return ((TcpTerminalConnection)terminalInformation.getTerminalConnection()).getConnectionManagementType();
	}

}
