/*
 * Builds a reconciliation request for a terminal in the Epas or Nexo envelope from the caller's
 * reconciliation parameters. Each call draws a SERVICE_ID sequence number for a service header
 * that carries the terminal id and the ECR id from the parameters. It then maps the API
 * reconciliation type onto the transport type. Unknown types are logged and leave
 * ReconciliationType null.
 */
package com.solralio.vim.internal.protocol.builders;

import com.solralio.vim.api.parameters.ReconciliationParameters;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.integration.IntegrationProtocol;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reconciliation.ReconciliationRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reconciliation.ReconciliationType;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;
import com.solralio.vim.internal.sequence.SequenceGenerator;
import com.solralio.vim.internal.sequence.SequenceKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReconciliationMessageFactory {

	private static final Logger logger = LoggerFactory.getLogger(ReconciliationMessageFactory.class);

	private ReconciliationMessageFactory() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * The header is built before the body, so a sequence number is consumed even when the
	 * reconciliation type later maps to null. Null parameters fail with NullPointerException in
	 * buildHeader.
	 */
	public static EpasSaleToPOIRequest createEpasReconciliationRequest(TerminalInformation ti,
	                                                                   ReconciliationParameters reconciliationParameters) {
		EpasSaleToPOIRequest request = new EpasSaleToPOIRequest();
		request.MessageHeader = buildHeader(ti, reconciliationParameters);
		request.ReconciliationRequest = buildReconciliationRequest(reconciliationParameters);
		return request;
	}

	public static NexoSaleToPOIRequest createNexoReconciliationRequest(TerminalInformation ti,
	                                                                   ReconciliationParameters reconciliationParameters) {
		NexoSaleToPOIRequest request = new NexoSaleToPOIRequest();
		request.MessageHeader = buildHeader(ti, reconciliationParameters);
		request.ReconciliationRequest = buildReconciliationRequest(reconciliationParameters);
		return request;
	}

	/**
	 * Uses a service header with SequenceKey.SERVICE_ID, the same sequence counter as transaction
	 * status requests, so the two kinds share one numbering.
	 */
	private static MessageHeader buildHeader(TerminalInformation ti, ReconciliationParameters reconciliationParameters) {
		String seq = SequenceGenerator.nextSequence(SequenceKey.SERVICE_ID);
		return IntegrationProtocol.createServiceHeader(ti.getTerminalId(),
			reconciliationParameters.getEcrId(),
			seq,
			MessageCategory.Reconciliation);
	}

	private static ReconciliationRequest buildReconciliationRequest(ReconciliationParameters reconciliationParameters) {
		ReconciliationRequest reconciliationRequest = new ReconciliationRequest();
		reconciliationRequest.ReconciliationType = toReconciliationType(reconciliationParameters.getReconciliationType());
		return reconciliationRequest;
	}

	private static ReconciliationType toReconciliationType(com.solralio.vim.api.common.ReconciliationType reconciliationType) {
		// Only the two types shown are mapped; a null type throws NullPointerException from the
		// switch.
		switch (reconciliationType) {
		case AcquirerReconciliation:
			return ReconciliationType.AcquirerReconciliation;
		case PreviousReconciliation:
			return ReconciliationType.PreviousReconciliation;
		default:
			logger.error("Unknown reconciliation type: {}", reconciliationType);
			return null;
		}
	}

}
