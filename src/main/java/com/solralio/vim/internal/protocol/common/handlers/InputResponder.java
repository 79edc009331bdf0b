/*
 * Holds what is needed to answer one terminal input request after the fact: the sender, the
 * request's header and body, and the context it shares with the ECR's answer path.
 */
package com.solralio.vim.internal.protocol.common.handlers;

import com.solralio.vim.api.common.TimeoutReason;
import com.solralio.vim.api.listeners.TimeoutListener;
import com.solralio.vim.internal.protocol.InputContext;
import com.solralio.vim.internal.protocol.MessageSender;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Device-channel timeout of an input request of the terminal, set to its MaxInputTime: if the ECR
 * has not answered by then, the request is answered with a cancel so the terminal stops waiting.
 */
public class InputResponder implements TimeoutListener {

    private static final Logger log = LoggerFactory.getLogger(InputResponder.class);

    private final MessageSender sender;
    private final MessageHeader messageHeader;
    private final InputRequest inputRequest;
    private final InputContext inputContext;

    /**
     * Each terminal input request gets its own instance; the header and request are kept so that
     * the late reply can refer back to the exact message being answered.
     */
    public InputResponder(MessageSender sender, MessageHeader messageHeader, InputRequest inputRequest,
                          InputContext inputContext) {
        this.sender = sender;
        this.messageHeader = messageHeader;
        this.inputRequest = inputRequest;
        this.inputContext = inputContext;
    }

    /**
     * The action does not depend on the reason value: every timeout leads to the same check and,
     * if needed, the same cancel.
     */
    @Override
    public void onTimeout(TimeoutReason reason) {
        // The context is shared with the ECR's receiver, so a request the ECR answered in time is
        // not answered again.
        if (inputContext.markAnswered()) {
            log.warn("TerminalId: {}, EcrId: {}, No input from ECR within MaxInputTime, cancelling input request",
                    messageHeader.POIID, messageHeader.SaleID);
            // The error response is built from the terminal's own header and request, with a fixed
            // text as the reason.
            sender.sendInputErrorResponse(messageHeader, inputRequest, "Input timed out");
        }
    }
}
