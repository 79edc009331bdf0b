/*
 * Envelope for one sale-to-POI message: a message header beside one public field per request kind,
 * from login and payment through display, printing and reconciliation to account selection. Every
 * field is public and starts as null, and nothing in the class checks how many body fields are
 * set, so callers decide which one is filled. Unlike the other transport objects shown, this class
 * does not implement Serializable.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.abort.AbortRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.AccountSelectionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.EpasAccountOperationSelectionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.admin.AdminRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.balance_inquiry.BalanceInquiryRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.card_acquisition.CardAcquisitionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.diagnosis.DiagnosisRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.display.DisplayRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.enable_service.EnableServiceRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login.EpasLoginRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.logout.LogoutRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.EpasPaymentRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reconciliation.ReconciliationRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reversal.EpasReversalRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status.TransactionStatusRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.event.EventNotification;

public class EpasSaleToPOIRequest {

    /**
     * The header sits beside the body fields, not inside any of them, so it is set separately from
     * whichever request is filled.
     */
    public MessageHeader MessageHeader;

    /**
     * The field is named LoginRequest while its type is EpasLoginRequest; any key derived from
     * field names follows the field, so renaming it changes that key.
     */
    public EpasLoginRequest LoginRequest;

    public LogoutRequest LogoutRequest;

    public EnableServiceRequest EnableServiceRequest;

    public DiagnosisRequest DiagnosisRequest;

    /**
     * Same split as login: field PaymentRequest, type EpasPaymentRequest.
     */
    public EpasPaymentRequest PaymentRequest;

    public TransactionStatusRequest TransactionStatusRequest;

    /**
     * Field ReversalRequest, type EpasReversalRequest.
     */
    public EpasReversalRequest ReversalRequest;

    public DisplayRequest DisplayRequest;

    public InputRequest InputRequest;

    public ReconciliationRequest ReconciliationRequest;

    public AbortRequest AbortRequest;

    public PrintRequest PrintRequest;

    /**
     * Its type comes from the response event package, so changes to that class also reach this
     * request envelope.
     */
    public EventNotification EventNotification;

    public AdminRequest AdminRequest;

    public BalanceInquiryRequest BalanceInquiryRequest;

    public CardAcquisitionRequest CardAcquisitionRequest;

    /**
     * Field AccountOperationSelectionRequest holds the EpasAccountOperationSelectionRequest type.
     */
    public EpasAccountOperationSelectionRequest AccountOperationSelectionRequest;

    public AccountSelectionRequest AccountSelectionRequest;

}
