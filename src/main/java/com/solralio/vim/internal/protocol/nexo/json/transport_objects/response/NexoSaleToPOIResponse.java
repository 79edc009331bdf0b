/*
 * Holds one response message as a header plus one slot per response type, each null until
 * assigned. It mirrors the request envelope: field names keep the capitalised element names, the
 * class checks no field, and it does not implement Serializable. Nothing limits how many response
 * bodies are set at once.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.response;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account.AccountOperationSelectionResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account.AccountSelectionResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.admin.AdminResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.balance_inquiry.BalanceInquiryResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.card_acquisition.CardAcquisitionResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.diagnosis.DiagnosisResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.display.DisplayResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.enable_service.EnableServiceResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.input.InputResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.logout.LogoutResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.print.PrintResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation.ReconciliationResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.login.NexoLoginResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.payment.NexoPaymentResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.reversal.NexoReversalResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.transaction_status.NexoTransactionStatusResponse;

/**
 * NEXO: SaleToPOIResponseModel
 */
public class NexoSaleToPOIResponse {
	/**
	 * As in the request envelope, this field shares its name with its type, and an ambiguous
	 * simple name inside the class resolves to the field.
	 */
	public MessageHeader MessageHeader;
	/**
	 * Login, payment, reversal and transaction status use the nexo-specific response classes. The
	 * remaining slots reuse the epas response classes.
	 */
	public NexoLoginResponse LoginResponse;
	public NexoPaymentResponse PaymentResponse;
	public NexoReversalResponse ReversalResponse;
	public NexoTransactionStatusResponse TransactionStatusResponse;
	/**
	 * These epas response slots line up one-for-one with the epas request slots of the same kind
	 * in the request envelope.
	 */
	public AdminResponse AdminResponse;
	public PrintResponse PrintResponse;
	public InputResponse InputResponse;
	public DisplayResponse DisplayResponse;
	public CardAcquisitionResponse CardAcquisitionResponse;
	public LogoutResponse LogoutResponse;
	public EnableServiceResponse EnableServiceResponse;
	public AccountSelectionResponse AccountSelectionResponse;
	public AccountOperationSelectionResponse AccountOperationSelectionResponse;
	public DiagnosisResponse DiagnosisResponse;
	public ReconciliationResponse ReconciliationResponse;
	public BalanceInquiryResponse BalanceInquiryResponse;
}
