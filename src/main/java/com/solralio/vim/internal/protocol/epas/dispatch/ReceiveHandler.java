/*
 * Entry point for every text the terminal sends. The text is parsed into an EPAS envelope and
 * rejected if it cannot be parsed or is invalid. Unless it is an event request, it is then checked
 * against the known ECR sessions and their login state. A message that passes goes to a new
 * RequestDispatcher or ResponseDispatcher built for the session named by the SaleID in its header.
 * Messages that fail a check are logged and dropped, and nothing is sent back.
 */
package com.solralio.vim.internal.protocol.epas.dispatch;

import com.solralio.vim.api.listeners.VimApiListener;
import com.solralio.vim.internal.convert.BytesUtil;
import com.solralio.vim.internal.core.EpasSaleStateHolder;
import com.solralio.vim.internal.protocol.MessageSender;
import com.solralio.vim.internal.protocol.SessionMap;
import com.solralio.vim.internal.protocol.builders.TerminalSession;
import com.solralio.vim.internal.protocol.epas.json.EpasMessageEnvelopeConverter;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.EpasMessageEnvelope;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.EpasSaleToPOIResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates terminal messages and routes requests and responses to the dispatcher for their ECR
 * session; the EPAS twin of NexoMessageReceiver.
 */
public class ReceiveHandler {

  private static final Logger log = LoggerFactory.getLogger(ReceiveHandler.class);
  private final MessageSender transport;
  /**
   * Sessions keyed by ECR id, which is the SaleID carried in message headers.
   */
  private final SessionMap<EpasSaleStateHolder> sessions;
  private final TerminalSession terminalContext;
  private final VimApiListener apiListener;

  public ReceiveHandler(MessageSender transport,
      SessionMap<EpasSaleStateHolder> sessions,
      TerminalSession terminalContext, VimApiListener apiListener) {
    this.transport = transport;
    this.sessions = sessions;
    this.terminalContext = terminalContext;
    this.apiListener = apiListener;
  }

  public final void handle(String incoming) {
    EpasMessageEnvelope envelope = EpasMessageEnvelopeConverter.convertJsonToEnvelope(incoming);

    // A null envelope and one that fails isValid are treated alike.
    boolean validated = envelope != null && envelope.isValid();
    if (!validated) {
      // The raw text passes through BytesUtil.sanitize before it is logged.
      log.error("TerminalId: {}, Received invalid message from terminal. Message: {}",
          terminalContext.getTerminalId(), BytesUtil.sanitize(incoming));
    } else if (!envelope.isRequest() || envelope.getRequest().MessageHeader.MessageCategory != MessageCategory.Event) {
      // Event requests skip the EcrId and login checks
      String ecrId = envelope.isRequest() ? envelope.getRequest().MessageHeader.SaleID : envelope.getResponse().MessageHeader.SaleID;
      // The ECR id comes from the request header for requests and from the response header
      // otherwise; a SaleID with no session ends the message here.
      if (!sessions.containsSession(ecrId)) {
        log.error("TerminalId: {}, Discarding message from terminal with unknown EcrId: '{}'. Message: {}",
            terminalContext.getTerminalId(), ecrId, incoming);
        validated = false;
      } else if (sessions.get(ecrId).isLoggedOut() &&
          !isLoginResponse(envelope) && !isDisplayRequest(envelope)) {
        // Reached only for a logged-out ECR when the message is neither a login response nor a
        // display request, so those two still get through.
        log.error("TerminalId: {}, Discarding message from terminal because ECR '{}' is logged out. Message: {}",
            terminalContext.getTerminalId(), ecrId, incoming);
        validated = false;
      }
    }
    // From here the envelope is non-null and valid, and it is either an event request or addressed
    // to a known session that passes the login check.
    if (!validated) {
      return;
    }
    // A new dispatcher is built per message; an envelope that is neither a request nor a response
    // is ignored.
    if (envelope.isRequest()) {
      EpasSaleToPOIRequest requestMessage = envelope.getRequest();
      new RequestDispatcher(sessions.get(requestMessage.MessageHeader.SaleID), transport, apiListener)
          .dispatch(requestMessage);
    } else if (envelope.isResponse()) {
      EpasSaleToPOIResponse responseMessage = envelope.getResponse();
      new ResponseDispatcher(sessions.get(responseMessage.MessageHeader.SaleID), terminalContext,
          transport).dispatchResponse(responseMessage);
    }
  }

  /**
   * A response counts as a login response when its LoginResponse body is present.
   */
  private static boolean isLoginResponse(EpasMessageEnvelope envelope) {
    return envelope.isResponse() && envelope.getResponse().LoginResponse != null;
  }

  private static boolean isDisplayRequest(EpasMessageEnvelope envelope) {
    return envelope.isRequest() && envelope.getRequest().DisplayRequest != null;
  }
}
