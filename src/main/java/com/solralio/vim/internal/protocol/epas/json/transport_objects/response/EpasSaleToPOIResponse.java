/*
 * Top-level JSON reply from the terminal: a header plus one body field per reply kind, and only
 * the field that matches the reply is filled. Code that reads a reply can tell its kind by which
 * body field is non-null, and the header is read alongside it. Adding a reply kind means adding a
 * field here, named exactly as its JSON key.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response;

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
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login.EpasLoginResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.logout.LogoutResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.EpasPaymentResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.print.PrintResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation.ReconciliationResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reversal.EpasReversalResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status.EpasTransactionStatusResponse;

/**
 * EPAS: SaleToPOIResponseModel. MessageHeader goes with exactly one of the body fields below, and
 * the rest stay null. Each field name is used as the JSON key; the Epas-prefixed types are sent
 * under the plain names LoginResponse, PaymentResponse, ReversalResponse and
 * TransactionStatusResponse.
 */
public class EpasSaleToPOIResponse {

    /**
     * Present whatever the reply kind, so it can be read before anyone knows which body field is
     * set.
     */
    public MessageHeader MessageHeader;

    public EpasLoginResponse LoginResponse;

    /**
     * Null for every reply that is not a payment reply, so check it before reading the payment
     * result inside it.
     */
    public EpasPaymentResponse PaymentResponse;

    public EpasReversalResponse ReversalResponse;

    public EpasTransactionStatusResponse TransactionStatusResponse;

    /**
     * Admin, logout and balance inquiry replies carry only a Response block, so their outcome is
     * read from that block alone.
     */
    public AdminResponse AdminResponse;

    public PrintResponse PrintResponse;

    public InputResponse InputResponse;

    public DisplayResponse DisplayResponse;

    public CardAcquisitionResponse CardAcquisitionResponse;

    public LogoutResponse LogoutResponse;

    public EnableServiceResponse EnableServiceResponse;

    public AccountSelectionResponse AccountSelectionResponse;

    /**
     * In a failure, an account reply may leave out the chosen account or operation, so read its
     * Response first.
     */
    public AccountOperationSelectionResponse AccountOperationSelectionResponse;

    public DiagnosisResponse DiagnosisResponse;

    /**
     * A reconciliation reply may arrive without totals, so check both this field and its totals
     * array for null.
     */
    public ReconciliationResponse ReconciliationResponse;

    public BalanceInquiryResponse BalanceInquiryResponse;
}
