/*
 * Runs the print dialogue of PrintDialogue over EPAS. execute starts the dialogue, and each
 * sendRequest turns a list of print elements into an EPAS print request. It registers that request
 * as the session's pending cancel request and sends it with its own timeout context.
 */
package com.solralio.vim.internal.protocol.epas.dispatch;

import com.solralio.vim.api.common.print.PrintElement;
import com.solralio.vim.api.listeners.PrintResultListener;
import com.solralio.vim.api.parameters.PrintParameters;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.core.AdminRequestContext;
import com.solralio.vim.internal.core.EpasSaleStateHolder;
import com.solralio.vim.internal.protocol.ChannelType;
import com.solralio.vim.internal.protocol.MessageSender;
import com.solralio.vim.internal.protocol.PrintTimeoutListener;
import com.solralio.vim.internal.protocol.builders.PrintMessageFactory;
import com.solralio.vim.internal.protocol.epas.EpasProtocolHandler;
import com.solralio.vim.internal.protocol.epas.json.EpasMessageEnvelopeConverter;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.nexo.dialogue.PrintDialogue;

import java.util.List;

/**
 * The batched print dialogue of PrintDialogue with EPAS print requests.
 */
public class PrintDispatch extends PrintDialogue {

  /**
   * Kept with their EPAS-specific types alongside the same objects handed to super, for use in
   * sendRequest.
   */
  private final TerminalInformation terminalInformation;
  private final EpasSaleStateHolder session;
  private final MessageSender transport;

  public PrintDispatch(PrintParameters printParameters, TerminalInformation terminalInformation,
      EpasSaleStateHolder session, MessageSender transport, PrintResultListener printListener) {
    super(printParameters, terminalInformation, session, transport, printListener);
    this.terminalInformation = terminalInformation;
    this.session = session;
    this.transport = transport;
  }

  /**
   * Only delegates to PrintDialogue.start.
   */
  public final void execute() {
    start();
  }

  @Override
  protected void sendRequest(String ecrId, List<PrintElement> toPrint) {
    // The request is built for the ecrId passed in, not for one held by this object.
    EpasSaleToPOIRequest message = PrintMessageFactory
        .createEpasPrintRequest(terminalInformation, ecrId, toPrint);

    // Stored before sending, as in PrintDialogue, so a fast answer finds this dialogue.
    session.storePendingCancelRequest(message, this);

    String saleMessage = EpasMessageEnvelopeConverter.convertRequestToJson(message);

    // A new timeout listener, bound to this dialogue and the session, is created for every request
    // sent.
    PrintTimeoutListener timeoutListener = new PrintTimeoutListener(session, this);
    AdminRequestContext adminContext = EpasProtocolHandler
        .newTimeoutInfo(ChannelType.DEVICE, 60, timeoutListener, ecrId);
    // Sending happens last, after the pending cancel request is stored and the timeout context is
    // built.
    transport.sendMessage(saleMessage, adminContext);
  }
}
