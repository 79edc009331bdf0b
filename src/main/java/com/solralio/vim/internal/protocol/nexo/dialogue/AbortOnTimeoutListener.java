/*
 * On the first timeout this listener builds an abort from the pending request's header and sends
 * it with a new timeout context whose listener is this same object. The next timeout therefore
 * comes back here. The abortSent flag is the only state that changes between calls.
 */
package com.solralio.vim.internal.protocol.nexo.dialogue;

import com.solralio.vim.api.common.TimeoutReason;
import com.solralio.vim.api.listeners.TimeoutListener;
import com.solralio.vim.api.parameters.AbortParameters;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.core.AdminRequestContext;
import com.solralio.vim.internal.core.NexoSaleStateHolder;
import com.solralio.vim.internal.integration.IntegrationProtocol;
import com.solralio.vim.internal.protocol.ChannelType;
import com.solralio.vim.internal.protocol.MessageSender;
import com.solralio.vim.internal.protocol.SaleStateHandler;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.nexo.json.NexoMessageEnvelopeConverter;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Two-stage timeout: the first timeout sends an abort for the pending request, and a second
 * timeout gives up, clears the session and tells the ECR. The listener keeps its state, so one
 * instance serves only one dialogue. The abort is a Nexo one; EpasTimeoutListener sends the EPAS
 * one.
 */
public class AbortOnTimeoutListener implements TimeoutListener {
  private static final Logger log = LoggerFactory.getLogger(AbortOnTimeoutListener.class);
  private final TerminalInformation terminalInfo;
  private final String ecrId;
  private final SaleStateHandler session;
  private final MessageSender transport;
  /**
   * The caller's listener is told only on the second timeout. It may be null, and then the give-up
   * is only logged.
   */
  private final TimeoutListener timeoutListener;
  /**
   * The flag is never reset, so every timeout after the first takes the give-up branch.
   */
  private boolean abortSent = false;

  public AbortOnTimeoutListener(TerminalInformation terminalInfo, String ecrId,
      SaleStateHandler session, MessageSender transport, TimeoutListener timeoutListener) {
    this.terminalInfo = terminalInfo;
    this.ecrId = ecrId;
    this.session = session;
    this.transport = transport;
    this.timeoutListener = timeoutListener;
  }

  @Override
  public void onTimeout(TimeoutReason reason) {
    if (!abortSent) {
      log.warn("TerminalId: {}, EcrId: {}, Service dialogue has timed out. Sending abort request.",
          reason.getTerminalId(), reason.getEcrId());

      // The flag is set before the message is built and sent, so if building throws, the next
      // timeout gives up instead of retrying the abort.
      abortSent = true;
      AbortParameters parameters = new AbortParameters.Builder().ecrId(ecrId).build();
      String jsonMessage = createAbortMessage(terminalInfo, parameters);
      // Passing this as the listener makes the abort's own timeout call onTimeout again. The value
      // 10 is passed as the timeout for that abort.
      AdminRequestContext
          adminContext = new AdminRequestContext(ChannelType.SERVICE, 10, this, parameters.getEcrId());
      transport.sendMessage(jsonMessage, adminContext);
    } else {
      log.warn("TerminalId: {}, EcrId: {}, No response after sending Abort. Notify ECR about service dialogue timeout.",
          reason.getTerminalId(), reason.getEcrId());
      // The pending request is cleared before the caller's listener runs, so that listener already
      // sees no pending request.
      session.clearPendingRequest();
      if (timeoutListener != null) {
        timeoutListener.onTimeout(reason);
      } else {
        log.error("TerminalId: {}, EcrId: {}, Unable to notify ECR about service dialogue timeout. No TimeoutListener available.",
            reason.getTerminalId(), reason.getEcrId());
      }
    }
  }

  protected String createAbortMessage(TerminalInformation terminalInfo, AbortParameters parameters) {
    // The cast needs a NexoSaleStateHolder, and a pending request must still be stored, because
    // its MessageHeader is what the abort refers to.
    MessageHeader pendingMessageHeader = ((NexoSaleStateHolder) session).getPendingRequest().MessageHeader;
    NexoSaleToPOIRequest abortRequest =
        IntegrationProtocol.buildNexoAbortRequest(terminalInfo, parameters, pendingMessageHeader);
    return NexoMessageEnvelopeConverter.convertRequestToJson(abortRequest);
  }
}
