/*
 * Takes each decoded EPAS response and passes it, by message class and category, to the static
 * handler for that operation, but only when it answers the request the shared state holder is
 * waiting for. Service-class responses are checked against the holder's pending request by
 * category and ServiceID. Device-class responses are checked against its pending cancel request by
 * category and DeviceID. On a match the transport timeout for that channel is cancelled first,
 * then both headers and both bodies go to the handler, which works on the same state holder. A
 * response that fails a check is logged and dropped, and Event-class responses are only logged.
 */
package com.solralio.vim.internal.protocol.epas.dispatch;

import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionManagementType;
import com.solralio.vim.internal.core.EpasSaleStateHolder;
import com.solralio.vim.internal.protocol.ChannelType;
import com.solralio.vim.internal.protocol.MessageSender;
import com.solralio.vim.internal.protocol.common.handlers.AccountSelectionHandler;
import com.solralio.vim.internal.protocol.common.handlers.AdminHandler;
import com.solralio.vim.internal.protocol.common.handlers.BalanceInquiryHandler;
import com.solralio.vim.internal.protocol.common.handlers.CardAcquisitionHandler;
import com.solralio.vim.internal.protocol.common.handlers.EnableServiceHandler;
import com.solralio.vim.internal.protocol.common.handlers.InputHandler;
import com.solralio.vim.internal.protocol.common.handlers.LogoutHandler;
import com.solralio.vim.internal.protocol.common.handlers.PrintHandler;
import com.solralio.vim.internal.protocol.common.handlers.ReconciliationHandler;
import com.solralio.vim.internal.protocol.builders.TerminalSession;
import com.solralio.vim.internal.protocol.common.handlers.AccountOperationSelectionHandler;
import com.solralio.vim.internal.protocol.common.handlers.LoginHandler;
import com.solralio.vim.internal.protocol.common.handlers.PaymentHandler;
import com.solralio.vim.internal.protocol.common.handlers.ReversalHandler;
import com.solralio.vim.internal.protocol.common.handlers.TransactionStatusHandler;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.AccountSelectionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.EpasAccountOperationSelectionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.admin.AdminRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.balance_inquiry.BalanceInquiryRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.card_acquisition.CardAcquisitionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.enable_service.EnableServiceRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login.EpasLoginRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.logout.LogoutRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.EpasPaymentRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reconciliation.ReconciliationRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reversal.EpasReversalRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status.TransactionStatusRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.EpasSaleToPOIResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account.AccountOperationSelectionResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account.AccountSelectionResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.admin.AdminResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.balance_inquiry.BalanceInquiryResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.card_acquisition.CardAcquisitionResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Result;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.enable_service.EnableServiceResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.input.InputResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login.EpasLoginResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.logout.LogoutResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.EpasPaymentResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.print.PrintResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation.ReconciliationResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reversal.EpasReversalResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status.EpasTransactionStatusResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Routes EPAS responses to the handler matching the pending service or device request.
 */
public class ResponseDispatcher {
  /**
   * Shared by all instances; every message logged here names the terminal id so lines from several
   * terminals can be told apart.
   */
  private static final Logger   LOG          = LoggerFactory.getLogger (ResponseDispatcher.class);
  /**
   * State holder that keeps the outstanding service request and device request; responses are only
   * accepted when they match what it holds, and every handler receives it to update.
   */
  private final EpasSaleStateHolder                   dialogue;

  /**
   * Source of the terminal id for log lines and of the connection management type that decides
   * whether a successful logout closes the link.
   */
  private final TerminalSession     connectionInfo;
  /**
   * Used to cancel the per-channel response timeout once a matching response arrives, and to
   * disconnect after logout in per-session mode.
   */
  private final MessageSender             transport;

  /**
   * Stores the three collaborators as given, with no null checks, so each must be non-null before
   * the first response is dispatched.
   */
  public ResponseDispatcher(final EpasSaleStateHolder    dialogue,
                            final TerminalSession        connectionInfo,
                            final MessageSender          transport)
  {
    this.dialogue       = dialogue;
    this.connectionInfo = connectionInfo;
    this.transport      = transport;
  }

  /**
   * Runs synchronously and returns once a handler has run or the message has been logged as
   * unexpected; nothing is returned to the caller, so a rejected response is only visible in the
   * log.
   */
  public final void dispatchResponse(final EpasSaleToPOIResponse response)
  {
    // The message class picks which pending request to compare against: Service uses the pending
    // request, Device uses the pending cancel request, and Event and any other class reach no
    // handler.
    switch(response.MessageHeader.MessageClass)
    {
              case Service:
      {
        // Assigned once inside the condition below so the same reference is used both for the
        // match checks and for the diagnostics after the if.
        final EpasSaleToPOIRequest request;

        // The null test comes first so the match helpers, which dereference the request header,
        // are not reached without a pending request. Example: pending request Payment with
        // ServiceID "12" and a Payment response with ServiceID "12" enters the switch; a Login
        // response with ServiceID "12" does not.
        if ((request = dialogue.getPendingRequest()) != null &&
          categoryMatches(request, response) &&
          serviceIdMatches(request, response)) {
          // Because the category already equals the request's, the request body read in each case
          // is the one of the same kind as the response body.
          switch (response.MessageHeader.MessageCategory) {

            // Each case follows one pattern: pull the header and the category-specific body from
            // both request and response, cancel the timeout, call the handler, return.
            case Login: {
              final MessageHeader requestHeader = request.MessageHeader;
              final EpasLoginRequest loginRequest = request.LoginRequest;

              final MessageHeader responseHeader = response.MessageHeader;
              final EpasLoginResponse loginResponse = response.LoginResponse;

              // Cancelling before the handler runs keeps the service timeout from firing while the
              // handler is still processing a response that has already arrived.
              transport.cancelTimeout(ChannelType.SERVICE);
              LoginHandler.handle(dialogue, connectionInfo, requestHeader, loginRequest,
                  responseHeader, loginResponse);
              return;
            }

case Logout: {
  final MessageHeader        requestHeader  = request.MessageHeader;
  final LogoutRequest        logoutRequest  = request.LogoutRequest;

  final MessageHeader        responseHeader = response.MessageHeader;
  final LogoutResponse       logoutResponse = response.LogoutResponse;

  // Same ordering as the other service cases: the timeout is stopped before the handler sees the
  // logout result.
  transport.cancelTimeout(ChannelType.SERVICE);
  LogoutHandler.handle(dialogue,
   requestHeader, logoutRequest,
   responseHeader, logoutResponse);
  // The link is closed only in per-session connection mode and only on a Success result, so a
  // failed logout or a persistent connection keeps the transport open. The check reads
  // logoutResponse.Response directly, so the response body and its Response field are expected to
  // be present.
  if (connectionInfo.getConnectionManagementType() == ConnectionManagementType.ConnectionPerSession && logoutResponse.Response.Result == Result.Success)
  {
    LOG.info("TerminalId: {}, EcrId: {}, Closing transport connection after successful logout",
        responseHeader.POIID, responseHeader.SaleID);
    // Runs after LogoutHandler has already processed the response, so the state update happens
    // before the connection goes away.
    transport.disconnect();
  }

  return;
}

case Payment:
{
  final MessageHeader requestHeader = request.MessageHeader;
  final EpasPaymentRequest paymentRequest = request.PaymentRequest;

  final MessageHeader responseHeader = response.MessageHeader;
  final EpasPaymentResponse paymentResponse = response.PaymentResponse;

  // Payment, reversal, transaction status and the remaining service categories below each stop the
  // service timeout in the same place as login.
  transport.cancelTimeout(ChannelType.SERVICE);
  PaymentHandler.handle(dialogue,
   requestHeader, paymentRequest,
   responseHeader, paymentResponse);
  
  return;
}

case Reversal:
{
  final MessageHeader requestHeader = request.MessageHeader;
  final EpasReversalRequest reversalRequest = request.ReversalRequest;

  final MessageHeader responseHeader = response.MessageHeader;
  final EpasReversalResponse reversalResponse = response.ReversalResponse;

  // Reversal responses go to their own handler but share the same service timeout channel as every
  // other service request.
  transport.cancelTimeout(ChannelType.SERVICE);
  ReversalHandler.handle(dialogue,
   requestHeader, reversalRequest,
   responseHeader, reversalResponse);
  
  return;
}

case TransactionStatus:
{
  final MessageHeader requestHeader = request.MessageHeader;
  final TransactionStatusRequest transactionStatusRequest = request.TransactionStatusRequest;

  final MessageHeader responseHeader = response.MessageHeader;
  final EpasTransactionStatusResponse transactionStatusResponse = response.TransactionStatusResponse;

  // A transaction status response is matched by ServiceID like any other service response.
  transport.cancelTimeout(ChannelType.SERVICE);
  TransactionStatusHandler.handle(dialogue,
   requestHeader, transactionStatusRequest,
   responseHeader, transactionStatusResponse);
  
  return;
}

case Admin:
{
  final MessageHeader requestHeader = request.MessageHeader;
  final AdminRequest adminRequest = request.AdminRequest;

  final MessageHeader responseHeader = response.MessageHeader;
  final AdminResponse adminResponse = response.AdminResponse;

  // Admin responses use the same service-channel timeout cancellation.
  transport.cancelTimeout(ChannelType.SERVICE);
  AdminHandler.handle(dialogue,
   requestHeader, adminRequest,
   responseHeader, adminResponse);
  
  return;
}

            case Reconciliation:
            {
              final MessageHeader        requestHeader = request.MessageHeader;
              final ReconciliationRequest reconciliationRequest = request.ReconciliationRequest;

              final MessageHeader        responseHeader = response.MessageHeader;
              final ReconciliationResponse reconciliationResponse = response.ReconciliationResponse;

              // Reconciliation follows the same order as the other cases: timeout stopped, then
              // handler.
              transport.cancelTimeout(ChannelType.SERVICE);
              ReconciliationHandler.handle(dialogue,
               requestHeader, reconciliationRequest,
               responseHeader, reconciliationResponse);
  
              return;
            }
            case CardAcquisition:
            {
              final MessageHeader        requestHeader = request.MessageHeader;
              final CardAcquisitionRequest cardAcquisitionRequest = request.CardAcquisitionRequest;

              final MessageHeader        responseHeader = response.MessageHeader;
              final CardAcquisitionResponse cardAcquisitionResponse = response.CardAcquisitionResponse;

              // Card acquisition also uses the service channel, not the device channel, for its
              // timeout.
              transport.cancelTimeout(ChannelType.SERVICE);
              CardAcquisitionHandler.handle(dialogue,
               requestHeader, cardAcquisitionRequest,
               responseHeader, cardAcquisitionResponse);
  
              return;
            }
            case EnableService:
            {
              final MessageHeader        requestHeader = request.MessageHeader;
              final EnableServiceRequest enableServiceRequest = request.EnableServiceRequest;

              final MessageHeader        responseHeader = response.MessageHeader;
              final EnableServiceResponse enableServiceResponse = response.EnableServiceResponse;

              // Enable-service responses are handled like the other service categories.
              transport.cancelTimeout(ChannelType.SERVICE);
              EnableServiceHandler.handle(dialogue,
               requestHeader, enableServiceRequest,
               responseHeader, enableServiceResponse);
  
              return;
            }
            case BalanceInquiry:
            {
              final MessageHeader       requestHeader = request.MessageHeader;
              final BalanceInquiryRequest  balanceInquiryRequest = request.BalanceInquiryRequest;

              final MessageHeader        responseHeader = response.MessageHeader;
              final BalanceInquiryResponse balanceInquiryResponse = response.BalanceInquiryResponse;

              // Balance inquiry follows the same timeout-then-handler order.
              transport.cancelTimeout(ChannelType.SERVICE);
              BalanceInquiryHandler.handle(dialogue,
               requestHeader, balanceInquiryRequest,
               responseHeader, balanceInquiryResponse);
  
              return;
            }
            case AccountSelection:
            {
              final MessageHeader        requestHeader = request.MessageHeader;
              final AccountSelectionRequest                  accountSelectionRequest = request.AccountSelectionRequest;

              final MessageHeader         responseHeader         = response.MessageHeader;
              final AccountSelectionResponse accountSelectionResponse = response.AccountSelectionResponse;

              // Account selection uses the service channel as well.
              transport.cancelTimeout(ChannelType.SERVICE);
              AccountSelectionHandler.handle(dialogue,
               requestHeader, accountSelectionRequest,
               responseHeader, accountSelectionResponse);
  
              return;
            }
            case AccountOperationSelection:
            {
              final MessageHeader       requestHeader = request.MessageHeader;
              final EpasAccountOperationSelectionRequest accountOperationSelectionRequest = request.AccountOperationSelectionRequest;

              final MessageHeader        responseHeader = response.MessageHeader;
              final AccountOperationSelectionResponse accountOperationSelectionResponse = response.AccountOperationSelectionResponse;

              // Last service category with a handler; any other category falls to the default
              // branch.
              transport.cancelTimeout(ChannelType.SERVICE);
              AccountOperationSelectionHandler.handle(dialogue,
               requestHeader, accountOperationSelectionRequest,
               responseHeader, accountOperationSelectionResponse);
  
              return;
            }

            // Reached when the response matched the pending request but its category has no case
            // here.
            default: {
              LOG.error("TerminalId: {}, EcrId: {}, Unhandled service response category: '{}'",
                  connectionInfo.getTerminalId(), response.MessageHeader.SaleID, response.MessageHeader.MessageCategory);
              // Clearing here drops the pending request so the dialogue does not keep waiting for
              // a category it cannot process; the service timeout is not cancelled on this path.
              dialogue.clearPendingRequest();
              return;
            }
          }
        }

        // Only reachable when one of the three checks failed, since every case in the inner switch
        // returns. The checks are repeated in the same order so the log names the first one that
        // failed.
        if (request == null) {
          LOG.error("TerminalId: {}, Received unexpected service response. No service dialogue in progress. Discarding message.",
              connectionInfo.getTerminalId());
        } else if (!categoryMatches(request, response)) {
          LOG.error("TerminalId: {}, Received unexpected service response. MessageCategory mismatch. Received response MessageCategory: {} doesn't match request MessageCategory: {}. Discarding message.",
              connectionInfo.getTerminalId(), response.MessageHeader.MessageCategory, request.MessageHeader.MessageCategory);
        } else if (!serviceIdMatches(request, response)) {
          LOG.error("TerminalId: {}, Received unexpected service response. ServiceID mismatch. Received response ServiceID: {} doesn't match request ServiceID: {}. Discarding message.",
              connectionInfo.getTerminalId(), response.MessageHeader.ServiceID, request.MessageHeader.ServiceID);
        }
        // On every mismatch the pending request is left in place and no timeout is cancelled, so
        // the dialogue keeps waiting for the matching response.
        return;
      }

              case Device:
      {
        // Holds the pending cancel request, which is the request that device-class responses are
        // checked against.
        final EpasSaleToPOIRequest request;

        // Same short-circuit order as the service branch, but the id check compares DeviceID
        // instead of ServiceID.
        if ((request = dialogue.getPendingCancelRequest()) != null &&
          categoryMatches(request, response) &&
          deviceIdMatches(request, response)) {
          // Only Input and Print have device handlers; other device categories go to the default
          // branch.
          switch (response.MessageHeader.MessageCategory) {

            case Input:
            {
              final MessageHeader        requestHeader = request.MessageHeader;
              final InputRequest         inputRequest  = request.InputRequest;

              final MessageHeader        responseHeader = response.MessageHeader;
              final InputResponse        inputResponse  = response.InputResponse;

              // Device responses stop the device-channel timeout, leaving any service-channel
              // timeout running.
              transport.cancelTimeout(ChannelType.DEVICE);
              InputHandler.handle(dialogue,
               requestHeader, inputRequest,
               responseHeader, inputResponse);
  
              return;
            }
            case Print:
            {
              final MessageHeader        requestHeader = request.MessageHeader;
              final PrintRequest         printRequest  = request.PrintRequest;

              final MessageHeader        responseHeader = response.MessageHeader;
              final PrintResponse        printResponse  = response.PrintResponse;

              // Print responses cancel the same device-channel timeout as input responses.
              transport.cancelTimeout(ChannelType.DEVICE);
              PrintHandler.handle(dialogue,
               requestHeader, printRequest,
               responseHeader, printResponse);
  
              return;
            }

            // Unlike the service default, this log line does not include the SaleID.
            default: {
              LOG.error("TerminalId: {}, Unhandled device response category: '{}'",
                  connectionInfo.getTerminalId(), response.MessageHeader.MessageCategory);
              // Drops the pending cancel request for a category with no handler; the device
              // timeout is not cancelled here.
              dialogue.clearPendingCancelRequest();
              return;
            }
          }
        }

        // As in the service branch, reached only after one of the three checks failed, and the
        // first failing check is the one logged.
        if (request == null) {
          LOG.error("TerminalId: {}, Received unexpected device response. No device dialogue in progress. Discarding message.",
              connectionInfo.getTerminalId());
        } else if (!categoryMatches(request, response)) {
          LOG.error("TerminalId: {}, Received unexpected device response. MessageCategory mismatch. Received response MessageCategory: {} doesn't match request MessageCategory: {}. Discarding message.",
              connectionInfo.getTerminalId(), response.MessageHeader.MessageCategory, request.MessageHeader.MessageCategory);
        } else if (!deviceIdMatches(request, response)) {
          LOG.error("TerminalId: {}, Received unexpected device response. DeviceID mismatch. Received response DeviceID: {} doesn't match request DeviceID: {}. Discarding message.",
              connectionInfo.getTerminalId(), response.MessageHeader.DeviceID, request.MessageHeader.DeviceID);
        }
        // The pending cancel request is left unchanged after a mismatch.
        return;
      }
      // Event-class responses are logged as errors and not passed on; break ends the method since
      // nothing follows the switch.
      case Event:
      {
        LOG.error("TerminalId: {}, Unhandled case in switch: MessageClass.Event", connectionInfo.getTerminalId());
        break;
      }
      // Any other message class is ignored without a log line.
      default:
        break;
    }
  }

  /**
   * Compares the categories with ==, which is value equality for enum constants.
   */
  private static boolean categoryMatches(EpasSaleToPOIRequest request, EpasSaleToPOIResponse response) {
    return request.MessageHeader.MessageCategory == response.MessageHeader.MessageCategory;
  }

  /**
   * A null request ServiceID is a mismatch, and a null response ServiceID fails because
   * equalsIgnoreCase returns false for null. Case is ignored, so "A1" matches "a1".
   */
  private static boolean serviceIdMatches(EpasSaleToPOIRequest request, EpasSaleToPOIResponse response) {
    return request.MessageHeader.ServiceID != null && request.MessageHeader.ServiceID.equalsIgnoreCase(response.MessageHeader.ServiceID);
  }

  /**
   * Same rules as serviceIdMatches applied to DeviceID: a null on either side is a mismatch and
   * case is ignored.
   */
  private static boolean deviceIdMatches(EpasSaleToPOIRequest request, EpasSaleToPOIResponse response) {
    return request.MessageHeader.DeviceID != null && request.MessageHeader.DeviceID.equalsIgnoreCase(response.MessageHeader.DeviceID);
  }
}
