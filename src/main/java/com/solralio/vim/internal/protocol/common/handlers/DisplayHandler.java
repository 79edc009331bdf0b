/*
 * Forwards a terminal's display request to the ECR during a running service dialogue. The listener
 * is looked up with findListener, and the request's outputs are converted one by one through
 * ProtocolMapper. The ECR receives the result on a new thread.
 */
package com.solralio.vim.internal.protocol.common.handlers;

import com.solralio.vim.api.device_requests.display.DisplayOutput;
import com.solralio.vim.api.device_requests.display.DisplayRequestData;
import com.solralio.vim.api.listeners.DisplayRequestListener;
import com.solralio.vim.internal.convert.ProtocolMapper;
import com.solralio.vim.internal.protocol.SaleStateHandler;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.display.DisplayRequest;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helper that hands a display request of the terminal, received during a service dialogue,
 * to the pending job's DisplayRequestListener. Any display response was sent by the dispatcher.
 */
public class DisplayHandler {

    private static final Logger logger = LoggerFactory.getLogger(DisplayHandler.class);

    private DisplayHandler() {
        throw new IllegalStateException("Utility class");
    }

    public static void handle(SaleStateHandler session, MessageHeader requestHeader, DisplayRequest displayRequest) {
        // Unlike the response handlers, no clearing action is passed; the request header is given
        // because this message comes from the terminal.
        DisplayRequestListener listener = ListenerSupport.findListener(session, DisplayRequestListener.class,
                logger, requestHeader, "DisplayRequest");
        // With no DisplayRequestListener registered, the request is dropped after findListener has
        // had its chance to log.
        if (listener == null) {
            return;
        }

        // Outputs keep their protocol order. The protocol type is fully qualified because it
        // shares the simple name DisplayOutput with the API class. DisplayOutput must be non-null
        // for the loop; an empty list yields a request with no outputs.
        List<DisplayOutput> displayOutputs = new ArrayList<>();
        for (com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput output : displayRequest.DisplayOutput) {
            displayOutputs.add(ProtocolMapper.toDisplayOutput(output));
        }
        // IDs come from the inbound request header: SaleID as ecrId and POIID as terminalId.
        DisplayRequestData request = new DisplayRequestData.Builder()
                .ecrId(requestHeader.SaleID)
                .terminalId(requestHeader.POIID)
                .display(displayOutputs)
                .build();
        logger.info("TerminalId: {}, EcrId: {}, Display request: {}", request.getTerminalId(), request.getEcrId(), request);
        // The final request is captured by the lambda and delivered off the handling thread.
        ListenerSupport.notifyOnNewThread(() -> listener.onDisplayRequest(request));
    }
}
