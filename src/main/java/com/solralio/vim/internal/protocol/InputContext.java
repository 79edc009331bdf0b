/*
 * Answers one terminal input request exactly once. Each receiver method first claims the request
 * through markAnswered and only then sends the matching InputResponse, built from the stored
 * header and request. Text, signature and confirmation go out as their own response kinds, and a
 * cancel goes out as an error response. markAnswered is public, so another party sharing this
 * context can claim the request the same way.
 */
package com.solralio.vim.internal.protocol;

import com.solralio.vim.api.common.signature_capture.Signature;
import com.solralio.vim.api.device_requests.input.ConfirmType;
import com.solralio.vim.api.device_requests.input.InputReceiver;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The receiver given to the ECR for one input request of the terminal; each call answers that
 * request with an InputResponse. The request is answered once: the ECR's answer and the
 * InputResponder's answer at MaxInputTime share this context, and whichever comes second is
 * dropped.
 */
public class InputContext implements InputReceiver {

    private static final Logger log = LoggerFactory.getLogger(InputContext.class);

    private final MessageSender sender;
    private final MessageHeader messageHeader;
    private final InputRequest inputRequest;
    /**
     * Read and written only inside synchronized markAnswered, so two threads cannot both see it
     * false.
     */
    private boolean answered;

    public InputContext(MessageSender sender, MessageHeader messageHeader, InputRequest inputRequest) {
        this.sender = sender;
        this.messageHeader = messageHeader;
        this.inputRequest = inputRequest;
    }

    @Override
    public void inputText(String inputString) {
        // If the ECR calls inputConfirmation(Yes) and then inputCancel, the second call finds the
        // flag set and sends nothing.
        if (markAnswered()) {
            sender.sendInputResponse(messageHeader, inputRequest, inputString);
        }
    }

    @Override
    public void inputSignature(Signature signature) {
        if (markAnswered()) {
            sender.sendInputSignatureResponse(messageHeader, inputRequest, signature);
        }
    }

    @Override
    public void inputConfirmation(ConfirmType confirmType) {
        if (markAnswered()) {
            sender.sendInputConfirmResponse(messageHeader, inputRequest, confirmType);
        }
    }

    @Override
    public void inputCancel() {
        if (markAnswered()) {
            // A cancel by the ECR is answered as an error response with this fixed detail text.
            sender.sendInputErrorResponse(messageHeader, inputRequest, "Input cancelled by ECR");
        }
    }

    /**
     * True only for the first call, whose caller then sends the one answer of the request.
     */
    public synchronized boolean markAnswered() {
        if (answered) {
            // Terminal and ECR are identified by the header's POIID and SaleID.
            log.debug("TerminalId: {}, EcrId: {}, Input request already answered, discarding answer",
                    messageHeader.POIID, messageHeader.SaleID);
            return false;
        }
        answered = true;
        return true;
    }
}
