/*
 * Entry point for text received from a terminal. It parses the JSON into an envelope and drops the
 * envelope if it is invalid. For messages other than event requests, it also drops the envelope
 * when the SaleID names no known session, or names a logged-out one and the message is neither a
 * login response nor a display request. Each message that passes goes to a new RequestDispatcher
 * or ResponseDispatcher built with the session for its SaleID. Rejected messages are only logged,
 * and nothing is returned.
 */
package com.solralio.vim.internal.protocol.nexo.dialogue;

import com.solralio.vim.api.listeners.VimApiListener;
import com.solralio.vim.internal.convert.BytesUtil;
import com.solralio.vim.internal.core.NexoSaleStateHolder;
import com.solralio.vim.internal.protocol.MessageSender;
import com.solralio.vim.internal.protocol.SessionMap;
import com.solralio.vim.internal.protocol.builders.TerminalSession;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.nexo.json.NexoMessageEnvelopeConverter;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.NexoMessageEnvelope;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.NexoSaleToPOIResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NexoMessageReceiver {

  private static final Logger log = LoggerFactory.getLogger(NexoMessageReceiver.class);
  private final MessageSender transport;
  private final SessionMap<NexoSaleStateHolder> sessions;
  private final TerminalSession terminalContext;
  private final VimApiListener apiListener;

  public NexoMessageReceiver(MessageSender transport,
      SessionMap<NexoSaleStateHolder> sessions,
      TerminalSession terminalContext, VimApiListener apiListener) {
    this.transport = transport;
    this.sessions = sessions;
    this.terminalContext = terminalContext;
    this.apiListener = apiListener;
  }

  public final void handleIncomingMessage(String incoming) {
    NexoMessageEnvelope envelope = NexoMessageEnvelopeConverter.convertJsonToEnvelope(incoming);

    // A null envelope and one that fails isValid both count as invalid, and the && stops isValid
    // from being called on null.
    boolean validated = envelope != null && envelope.isValid();
    if (!validated) {
      log.error("TerminalId: {}, Received invalid message from terminal. Message: {}",
          terminalContext.getTerminalId(), BytesUtil.sanitize(incoming));
    } else if (!envelope.isRequest() || envelope.getRequest().MessageHeader.MessageCategory != MessageCategory.Event) {
      // Event requests skip the EcrId and login checks
      String ecrId = envelope.isRequest() ? envelope.getRequest().MessageHeader.SaleID : envelope.getResponse().MessageHeader.SaleID;
      if (!sessions.containsSession(ecrId)) {
        log.error("TerminalId: {}, Discarding message from terminal with unknown EcrId: '{}'. Message: {}",
                terminalContext.getTerminalId(), ecrId, incoming);
        validated = false;
      } else if (sessions.get(ecrId).isLoggedOut() &&
              !isLoginResponse(envelope) && !isDisplayRequest(envelope)) {
        // A logged-out ECR still accepts a login response or a display request, and every other
        // message for it is dropped here.
        log.error("TerminalId: {}, Discarding message from terminal because ECR '{}' is logged out. Message: {}",
            terminalContext.getTerminalId(), ecrId, incoming);
        validated = false;
      }
    }
    if (!validated) {
      return;
    }
    // Event requests reach this point without the EcrId and login checks above. A valid envelope
    // that is neither a request nor a response falls through both branches and is ignored.
    if (envelope.isRequest()) {
      NexoSaleToPOIRequest requestMessage = envelope.getRequest();
      new RequestDispatcher(sessions.get(requestMessage.MessageHeader.SaleID), transport, apiListener)
          .handleRequest(requestMessage);
    } else if (envelope.isResponse()) {
      NexoSaleToPOIResponse responseMessage = envelope.getResponse();
      new ResponseDispatcher(sessions.get(responseMessage.MessageHeader.SaleID), terminalContext,
          transport).handleResponse(responseMessage);
    }
  }

  /**
   * True only for a response that carries a LoginResponse. This is what lets a login answer
   * through while the ECR is logged out.
   */
  private static boolean isLoginResponse(NexoMessageEnvelope envelope) {
    return envelope.isResponse() && envelope.getResponse().LoginResponse != null;
  }

  private static boolean isDisplayRequest(NexoMessageEnvelope envelope) {
    return envelope.isRequest() && envelope.getRequest().DisplayRequest != null;
  }

}
