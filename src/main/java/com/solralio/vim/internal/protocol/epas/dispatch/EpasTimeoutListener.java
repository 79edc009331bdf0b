/*
 * Supplies the EPAS abort message for AbortOnTimeoutListener. createAbortMessage is the only
 * override, and all other behaviour comes from the base class.
 */
package com.solralio.vim.internal.protocol.epas.dispatch;

import com.solralio.vim.api.listeners.TimeoutListener;
import com.solralio.vim.api.parameters.AbortParameters;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.core.EpasSaleStateHolder;
import com.solralio.vim.internal.integration.IntegrationProtocol;
import com.solralio.vim.internal.protocol.MessageSender;
import com.solralio.vim.internal.protocol.epas.json.EpasMessageEnvelopeConverter;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.nexo.dialogue.AbortOnTimeoutListener;

/**
 * The two-stage timeout of AbortOnTimeoutListener with an EPAS abort request.
 */
public class EpasTimeoutListener extends AbortOnTimeoutListener {
  /**
   * The same session object given to super, kept with its EPAS type so the pending request can be
   * read as an EPAS message.
   */
  private final EpasSaleStateHolder session;

  public EpasTimeoutListener(TerminalInformation terminalInfo, String ecrId,
      EpasSaleStateHolder session, MessageSender transport, TimeoutListener timeoutListener) {
    super(terminalInfo, ecrId, session, transport, timeoutListener);
    this.session = session;
  }

  @Override
  protected String createAbortMessage(TerminalInformation terminalInfo, AbortParameters parameters) {
    // Reads the header of the request still pending, so a pending request must be stored when this
    // runs; the abort is built against that header.
    MessageHeader pendingMessageHeader = session.getPendingRequest().MessageHeader;
    EpasSaleToPOIRequest abortRequest =
        IntegrationProtocol.buildEpasAbortRequest(terminalInfo, parameters, pendingMessageHeader);
    // The abort is returned as JSON text; this method does not send it.
    return EpasMessageEnvelopeConverter.convertRequestToJson(abortRequest);
  }
}
