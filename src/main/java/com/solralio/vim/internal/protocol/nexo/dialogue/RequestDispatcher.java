/*
 * Routes incoming sale-to-terminal requests by message class. Device requests (input, print,
 * display) are accepted only while the session holds a pending service request whose service ID
 * matches the one in the request. Event notifications go to EventHandler, and service requests are
 * only logged. For an accepted device request, the code first adjusts the service channel's
 * keep-alive timeout, may send an early response, and then hands off to the handler for that
 * category. A rejected device request gets a NotAllowed error response where its category and
 * flags call for one, and all replies go through the shared MessageSender.
 */
package com.solralio.vim.internal.protocol.nexo.dialogue;

import com.solralio.vim.api.listeners.VimApiListener;
import com.solralio.vim.internal.core.AdminRequestContext;
import com.solralio.vim.internal.core.NexoSaleStateHolder;
import com.solralio.vim.internal.protocol.ChannelType;
import com.solralio.vim.internal.protocol.InputContext;
import com.solralio.vim.internal.protocol.MessageSender;
import com.solralio.vim.internal.protocol.PrintContext;
import com.solralio.vim.internal.protocol.common.handlers.DisplayHandler;
import com.solralio.vim.internal.protocol.common.handlers.EventHandler;
import com.solralio.vim.internal.protocol.common.handlers.InputHandler;
import com.solralio.vim.internal.protocol.common.handlers.InputResponder;
import com.solralio.vim.internal.protocol.common.handlers.PrintHandler;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.display.DisplayRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.ResponseMode;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.ErrorCondition;
import com.solralio.vim.internal.protocol.nexo.NexoProtocolHandler;
import com.solralio.vim.internal.protocol.nexo.json.NexoMessageEnvelopeConverter;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;
import com.solralio.vim.internal.protocol.builders.DisplayResponses;
import com.solralio.vim.internal.protocol.builders.InputResponses;
import com.solralio.vim.internal.protocol.builders.PrintResponseFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Arrays;

public class RequestDispatcher {

    private static final Logger log = LoggerFactory.getLogger(RequestDispatcher.class);

    /**
     * Supplies the pending service request that decides whether a device request belongs to the
     * current dialogue and is allowed.
     */
    private final NexoSaleStateHolder session;
    private final MessageSender sender;
    private final VimApiListener listener;

    public RequestDispatcher(final NexoSaleStateHolder session, final MessageSender sender,
                             final VimApiListener listener) {
        this.session = session;
        this.sender = sender;
        this.listener = listener;
    }

    /**
     * The header and its MessageClass must be non-null, because switching on a null enum throws
     * NullPointerException.
     */
    public final void handleRequest(final NexoSaleToPOIRequest request) {
        switch (request.MessageHeader.MessageClass) {
            case Device:
                handleDeviceRequest(request);
                break;
            case Service:
                handleServiceRequest(request);
                break;
            case Event:
                handleEventNotification(request);
                break;
            default:
                // This default is not covered, no need to log
                break;
        }
    }

    private void handleDeviceRequest(final NexoSaleToPOIRequest request) {
        final MessageCategory category = request.MessageHeader.MessageCategory;

        // Check if the request is allowed in current session: i.e. device requests shall pertain to current service dialogue
        final boolean requestAllowed = session.hasPendingRequest() && hasMatchingServiceId(request);
        if (requestAllowed) {

            switch (category) {
                case Input:
                    // A non-zero MaxInputTime keeps the service channel alive for that time plus
                    // 60, so MaxInputTime 30 calls extendTimeout(SERVICE, 90). Without a limit,
                    // the service timeout is cancelled instead.
                    final int inputTimeout = getMaxInputTime(request);
                    if (inputTimeout != 0) {
                        setServiceTimeout(inputTimeout);
                    } else {
                        sender.cancelTimeout(ChannelType.SERVICE);
                    }
                    final InputContext context = new InputContext(sender, request.MessageHeader, request.InputRequest);
                    // This reads the same value as inputTimeout. When it is non-zero, a
                    // device-channel timeout command is scheduled around an InputResponder that
                    // shares this InputContext. No input limit means no device timeout is
                    // scheduled.
                    final int timeout = getMaxInputTime(request);
                    if (timeout != 0) {
                        final InputResponder responder = new InputResponder(sender, request.MessageHeader, request.InputRequest, context);
                        final AdminRequestContext command = NexoProtocolHandler.createTimeoutCommand(ChannelType.DEVICE, timeout, responder, request.MessageHeader.SaleID);
                        sender.scheduleTimeout(command);
                    }
                    // The handler runs after the timeout is scheduled and gets the same context
                    // the responder holds.
                    InputHandler.handle(session, request.MessageHeader, request.InputRequest, context);
                    break;
                case Print:
                    // A zero input time still extends the service channel, by 60 alone.
                    setServiceTimeout(0);
                    final PrintRequest printRequest = request.PrintRequest;
                    // In Immediate mode the response is sent before PrintHandler runs, so it goes
                    // out whatever happens in the print step. Other modes send nothing here.
                    if (printRequest.PrintOutput.ResponseMode == ResponseMode.Immediate) { // Immediate response requested
                        final String jsonResponse = NexoMessageEnvelopeConverter.convertResponseToJson(
                                PrintResponseFactory.createNexoPrintResponse(request.MessageHeader, request.PrintRequest));
                        sender.sendMessage(jsonResponse, null);
                    }
                    final PrintContext printContext = new PrintContext(sender, request.MessageHeader, request.PrintRequest);
                    PrintHandler.handle(session, request.MessageHeader, request.PrintRequest, printContext);
                    break;
                case Display:
                    setServiceTimeout(0);
                    // Display replies are likewise sent before DisplayHandler runs, and only when
                    // some output line asks for a response.
                    if (requiresResponse(request.DisplayRequest)) {
                        final String jsonResponse = NexoMessageEnvelopeConverter.convertResponseToJson(
                                DisplayResponses.buildNexoDisplayResponse(request.MessageHeader, request.DisplayRequest));
                        sender.sendMessage(jsonResponse, null);
                    }
                    DisplayHandler.handle(session, request.MessageHeader, request.DisplayRequest);
                    break;
                default:
                    // Edge-case, this should never happen (if it does, add handling of the category above)
                    log.error("TerminalId: {}, EcrId: {}, Unhandled device request category: '{}'", request.MessageHeader.POIID,
                            request.MessageHeader.SaleID, request.MessageHeader.MessageCategory);
                    break;
            }

        } else {

            // This is the rejection path. Input always gets a NotAllowed response, while display
            // and print get one only when a reply is expected.
            if (request.MessageHeader.MessageCategory == MessageCategory.Input) {
                final String response = NexoMessageEnvelopeConverter.convertResponseToJson(
                        InputResponses.buildNexoInputResponse(request.MessageHeader, request.InputRequest,
                        ErrorCondition.NotAllowed, "Forbidden request, not part of service dialogue"));
                sender.sendMessage(response, null);
            } else if (request.MessageHeader.MessageCategory == MessageCategory.Display) {
                if (requiresResponse(request.DisplayRequest)) {
                    final String response = NexoMessageEnvelopeConverter.convertResponseToJson(
                            DisplayResponses.buildNexoDisplayResponse(request.MessageHeader, request.DisplayRequest,
                            ErrorCondition.NotAllowed, "Forbidden request, not part of service dialogue"));
                    sender.sendMessage(response, null);
                } else {
                    log.debug("TerminalId: {}, EcrId: {}, Discarding display request without sending response",
                            request.MessageHeader.POIID, request.MessageHeader.SaleID);
                }
            } else if (request.MessageHeader.MessageCategory == MessageCategory.Print) {
                final PrintRequest printRequest = request.PrintRequest;
                // Every mode except NotRequired, Immediate included, receives the NotAllowed
                // error. NotRequired requests are dropped with only a warning.
                if (printRequest.PrintOutput.ResponseMode != ResponseMode.NotRequired) {
                    final String response = NexoMessageEnvelopeConverter.convertResponseToJson(
                            PrintResponseFactory.createNexoPrintResponseWithError(request.MessageHeader, request.PrintRequest,
                            ErrorCondition.NotAllowed, "Forbidden request, not part of service dialogue"));
                    sender.sendMessage(response, null);
                } else {
                    log.warn("TerminalId: {}, EcrId: {}, Discarding print request without sending response",
                            request.MessageHeader.POIID, request.MessageHeader.SaleID);
                }
            } else {
                // Edge-case, this should never happen (if it does, add the message creation above)
                log.error("TerminalId: {}, EcrId: {}, NotAllowed response not implemented for message category: '{}'",
                        request.MessageHeader.POIID, request.MessageHeader.SaleID, request.MessageHeader.MessageCategory);
            }

        }
    }

    /**
     * The comparison ignores case, and a null or empty ServiceID never matches. Calling
     * getPendingRequest here relies on the && at the call site, which checks hasPendingRequest
     * first.
     */
    private boolean hasMatchingServiceId(final NexoSaleToPOIRequest request) {
        final String serviceId = request.MessageHeader.ServiceID;
        return serviceId != null && !serviceId.isEmpty()
                && serviceId.equalsIgnoreCase(session.getPendingRequest().MessageHeader.ServiceID);
    }

    /**
     * The request is logged and dropped, and no response is sent back.
     */
    private void handleServiceRequest(final NexoSaleToPOIRequest request) {
        log.error("TerminalId: {}, EcrId: {}, Handling of received service request not implemented ",
                request.MessageHeader.POIID, request.MessageHeader.SaleID);
    }

    /**
     * Event handling gets the listener and sender, so EventHandler can notify the API client and
     * reply on its own.
     */
    private void handleEventNotification(final NexoSaleToPOIRequest request) {
        EventHandler.handle(session, request.MessageHeader, request.EventNotification, listener, sender);
    }

    private void setServiceTimeout(final int timeout) {
        // A fixed 60 is added to the given time: 0 gives 60 and 45 gives 105. The value is then
        // passed to extendTimeout for the service channel.
        final int aliveTimeout = timeout + 60;
        sender.extendTimeout(ChannelType.SERVICE, aliveTimeout);
    }

    private static boolean requiresResponse(final DisplayRequest request) {
        // A missing flag counts as requiring a response, and one such output line is enough. An
        // empty DisplayOutput array yields false, while a null array would throw.
        return Arrays.stream(request.DisplayOutput).anyMatch(s -> (s.ResponseRequiredFlag == null) || s.ResponseRequiredFlag);
    }

    /**
     * Each link in the chain is null-checked, and 0 is returned when any is missing. Callers read
     * 0 as no input limit.
     */
    private static int getMaxInputTime(final NexoSaleToPOIRequest request) {
        if (request != null && request.InputRequest != null && request.InputRequest.InputData != null &&
                request.InputRequest.InputData.MaxInputTime != null) {
            return request.InputRequest.InputData.MaxInputTime;
        }
        return 0;
    }

}
