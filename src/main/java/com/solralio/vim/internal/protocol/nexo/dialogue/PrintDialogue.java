/*
 * Drives a print job as a chain. start resets the cursor and sends the first batch. Each onSuccess
 * then either sends the next batch or, once every element is sent, clears the pending request and
 * reports success. elementIndex is the cursor shared by nextElementBatch and onSuccess. A failure
 * or a timeout ends the job at once. Success and failure reach the caller's listener on a new
 * thread, while a timeout reaches it on the current thread.
 */
package com.solralio.vim.internal.protocol.nexo.dialogue;

import com.solralio.vim.api.common.TimeoutReason;
import com.solralio.vim.api.common.print.PrintElement;
import com.solralio.vim.api.common.print.TextPrintElement;
import com.solralio.vim.api.listeners.PrintResultListener;
import com.solralio.vim.api.listeners.ResultListener;
import com.solralio.vim.api.parameters.PrintParameters;
import com.solralio.vim.api.results.PrintFailureResult;
import com.solralio.vim.api.results.PrintResult;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.core.AdminRequestContext;
import com.solralio.vim.internal.core.NexoSaleStateHolder;
import com.solralio.vim.internal.protocol.ChannelType;
import com.solralio.vim.internal.protocol.MessageSender;
import com.solralio.vim.internal.protocol.PrintTimeoutListener;
import com.solralio.vim.internal.protocol.SaleStateHandler;
import com.solralio.vim.internal.protocol.builders.PrintMessageFactory;
import com.solralio.vim.internal.protocol.nexo.NexoProtocolHandler;
import com.solralio.vim.internal.protocol.nexo.json.NexoMessageEnvelopeConverter;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prints the elements in batches, one request each, and sends the next batch when the previous one
 * succeeds. Runs of text elements go into one request; any other element goes alone. For example,
 * text, text, image, text is sent as three requests of 2, 1 and 1. The requests are Nexo ones;
 * PrintDispatch sends EPAS ones.
 */
public class PrintDialogue implements PrintResultListener {

  private static final Logger log = LoggerFactory.getLogger(PrintDialogue.class);
  private final PrintParameters printParameters;
  private final TerminalInformation terminalInformation;
  private final SaleStateHandler session;
  private final MessageSender transport;
  private final PrintResultListener printListener;

  /**
   * Index of the first element not yet sent. nextElementBatch only moves it forward, and start
   * resets it.
   */
  private int elementIndex;

  public PrintDialogue(PrintParameters printParameters, TerminalInformation terminalInformation,
      SaleStateHandler session, MessageSender transport, PrintResultListener printListener) {
    this.printParameters = printParameters;
    this.terminalInformation = terminalInformation;
    this.session = session;
    this.transport = transport;
    this.printListener = printListener;
  }

  /**
   * Calling start again reprints from the first element. At least one element is required: with an
   * empty list, countTextElements reads get(0) and throws IndexOutOfBoundsException.
   */
  public final void start() {
log.debug("Print dialogue: start, elements: {}", printParameters.getPrintElements().size());
    elementIndex = 0;
    sendNextRequest();
  }

  private void sendNextRequest() {
log.debug("Print dialogue: next request, element index: {}", elementIndex);
    List<PrintElement> list = nextElementBatch();
    sendRequest(printParameters.getEcrId(), list);
  }

  private List<PrintElement> nextElementBatch() {
    List<PrintElement> allElements = printParameters.getPrintElements();
    // Counting only the unsent tail keeps a batch from running past the end. For example, 5
    // elements with index 3 give a tail of 2.
    int textElementCount = countTextElements(allElements.subList(elementIndex, allElements.size()));
    // subList returns a view over the parameters' list rather than a copy, so that list must not
    // change structure while the job runs.
    List<PrintElement> result = allElements.subList(elementIndex, elementIndex + textElementCount);
    elementIndex += textElementCount;

    return result;
  }

  /**
   * Returns the length of the leading run of TextPrintElements, or 1 if the first element is not
   * text. For example, text, text, image gives 2, and image, text gives 1.
   */
  private static int countTextElements(List<PrintElement> allElements) {
    // add at least one element
    int count = 1;
    // The loop runs only when the first element is text, so a non-text first element is always
    // sent alone.
    if (allElements.get(0) instanceof TextPrintElement) {
      while (count < allElements.size() && allElements.get(count) instanceof
          TextPrintElement) {
        count++;
      }
    }

    return count;
  }

  /**
   * This method is protected so a subclass can change how a batch is sent, and sendNextRequest
   * calls it with each batch in turn.
   */
  protected void sendRequest(String ecrId, List<PrintElement> toPrint) {
    NexoSaleToPOIRequest message = PrintMessageFactory
        .createNexoPrintRequest(terminalInformation, ecrId, toPrint);

    // Stored as the pending cancel request before sending, so a fast answer finds this dialogue as its
    // listener.
    submit(message, this);

    String saleMessage = NexoMessageEnvelopeConverter.convertRequestToJson(message);

    // Each batch gets its own PrintTimeoutListener bound to the session and this dialogue, and 60
    // is passed as the timeout on the DEVICE channel.
    PrintTimeoutListener timeoutListener = new PrintTimeoutListener(session, this);
    AdminRequestContext adminContext = NexoProtocolHandler
        .createTimeoutCommand(ChannelType.DEVICE, 60, timeoutListener, ecrId);
    transport.sendMessage(saleMessage, adminContext);
  }

  private void submit(NexoSaleToPOIRequest printRequest, ResultListener resultListener) {
    ((NexoSaleStateHolder) session).storePendingCancelRequest(printRequest, resultListener);
  }

  @Override
  public void onSuccess(final PrintResult result) {
    // An index equal to the size means every element has been sent, and anything smaller means
    // another batch is due. For example, 4 elements sent as 2, 1 and 1 reach 4 after the third
    // success.
    if (elementIndex < printParameters.getPrintElements().size()) {
      sendNextRequest();
    } else {
log.info("TerminalId: {}, EcrId: {}, Print dialogue success: {}", result.getTerminalId(),
          result.getEcrId(), result);

      // The pending request is cleared before the listener thread starts, so the listener never
      // sees this job's request as still pending.
      session.clearPendingRequest();

      // The listener runs on a new thread, so onSuccess returns without waiting for it, and
      // exceptions thrown by the listener do not reach this caller.
      new Thread(new Runnable() {
        @Override
        public void run() {
          printListener.onSuccess(result);
        }
      }).start();
    }
  }

  @Override
  public void onFailure(final PrintFailureResult result) {
log.info("TerminalId: {}, EcrId: {}, Print dialogue failure: {}", result.getTerminalId(),
        result.getEcrId(), result);

    // A failure in any batch ends the job, and no later batch is sent.
    session.clearPendingRequest();

    new Thread(new Runnable() {
      @Override
      public void run() {
        printListener.onFailure(result);
      }
    }).start();
  }

  @Override
  public void onTimeout(TimeoutReason reason) {
log.debug("Print dialogue: timeout");
    session.clearPendingRequest();

    // Unlike success and failure, the timeout is passed on from the calling thread.
    printListener.onTimeout(reason);
  }
}
