/*
 * Holds one request message as a set of public fields: a message header plus one slot per request
 * type, each null until assigned. Field names keep the capitalised message element names, so a
 * serializer that maps by field name would use them as keys, and renaming a field would change
 * that key. Nothing in the class limits how many request bodies are set at once, and the class
 * checks no field. Unlike the nested request classes, it does not implement Serializable.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.request;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.abort.AbortRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.AccountSelectionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.admin.AdminRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.balance_inquiry.BalanceInquiryRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.card_acquisition.CardAcquisitionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.diagnosis.DiagnosisRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.display.DisplayRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.enable_service.EnableServiceRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.logout.LogoutRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reconciliation.ReconciliationRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status.TransactionStatusRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.event.EventNotification;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.account.NexoAccountOperationSelectionRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.login.NexoLoginRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.payment.NexoPaymentRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.reversal.NexoReversalRequest;

/**
 * NEXO: SaleToPOIRequestModel
 */
public class NexoSaleToPOIRequest {
	/**
	 * The field has the same name as its type. Java resolves an ambiguous simple name to the
	 * variable first, so code inside this class that writes MessageHeader.something reaches the
	 * field, not the class.
	 */
	public MessageHeader MessageHeader;
	/**
	 * The login, payment, reversal and account-operation-selection slots use the nexo-specific
	 * classes. Every other slot reuses the epas class directly.
	 */
	public NexoLoginRequest LoginRequest;
	public NexoPaymentRequest PaymentRequest;
	public NexoReversalRequest ReversalRequest;
	public AbortRequest AbortRequest;
	public CardAcquisitionRequest CardAcquisitionRequest;
	/**
	 * This type is imported from the epas response package, yet it is carried here as a slot in
	 * the request envelope.
	 */
	public EventNotification EventNotification;
	public AdminRequest AdminRequest;
	public PrintRequest PrintRequest;
	public DisplayRequest DisplayRequest;
	public InputRequest InputRequest;
	public LogoutRequest LogoutRequest;
	public EnableServiceRequest EnableServiceRequest;
	public ReconciliationRequest ReconciliationRequest;
	public AccountSelectionRequest AccountSelectionRequest;
	public NexoAccountOperationSelectionRequest AccountOperationSelectionRequest;
	public DiagnosisRequest DiagnosisRequest;
	public BalanceInquiryRequest BalanceInquiryRequest;
	/**
	 * Among the request classes, only transaction status uses the epas type here. The response
	 * envelope answers it with a nexo-specific class.
	 */
	public TransactionStatusRequest TransactionStatusRequest;
}
