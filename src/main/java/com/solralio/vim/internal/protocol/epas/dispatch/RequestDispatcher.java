/*
 * Routes each incoming EPAS request by its message class. Event notifications go to EventHandler,
 * service requests are only logged, and device requests are first checked against the session's
 * pending service request. A matching Input, Display or Print request has the service channel
 * timeout reset and is passed to its handler, with an immediate response sent where the request
 * asks for one. A device request that does not match is answered with a NotAllowed error where a
 * response is expected, or otherwise discarded with a log entry. All four handlers receive the
 * same session state, and every outgoing message and timeout change in this class goes through the
 * one MessageSender.
 */
package com.solralio.vim.internal.protocol.epas.dispatch;

import com.solralio.vim.api.listeners.VimApiListener;
import com.solralio.vim.internal.core.EpasSaleStateHolder;
import com.solralio.vim.internal.protocol.ChannelType;
import com.solralio.vim.internal.protocol.InputContext;
import com.solralio.vim.internal.protocol.MessageSender;
import com.solralio.vim.internal.protocol.PrintContext;
import com.solralio.vim.internal.protocol.common.handlers.DisplayHandler;
import com.solralio.vim.internal.protocol.common.handlers.EventHandler;
import com.solralio.vim.internal.protocol.common.handlers.InputHandler;
import com.solralio.vim.internal.protocol.common.handlers.InputResponder;
import com.solralio.vim.internal.protocol.common.handlers.PrintHandler;
import com.solralio.vim.internal.protocol.builders.DisplayResponses;
import com.solralio.vim.internal.protocol.builders.InputResponses;
import com.solralio.vim.internal.protocol.builders.PrintResponseFactory;
import com.solralio.vim.internal.protocol.epas.EpasProtocolHandler;
import com.solralio.vim.internal.protocol.epas.json.EpasMessageEnvelopeConverter;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.display.DisplayRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.ResponseMode;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.EpasSaleToPOIResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.ErrorCondition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dispatches an incoming EPAS request to the appropriate handler.
 * Rejects device requests outside the current service dialogue and manages the service timeout.
 */
public class RequestDispatcher {

    private static final Logger log = LoggerFactory.getLogger(RequestDispatcher.class);

    /**
     * Holds the pending service request that decides whether a device request is expected; it is
     * also passed to each handler called from here.
     */
    private final EpasSaleStateHolder session;
    private final MessageSender transport;
    private final VimApiListener apiListener;

    public RequestDispatcher(EpasSaleStateHolder session,
                             MessageSender transport, VimApiListener apiListener) {
        this.session = session;
        this.transport = transport;
        this.apiListener = apiListener;
    }

    public final void dispatch(EpasSaleToPOIRequest request) {
        switch (request.MessageHeader.MessageClass) {
            case Device -> dispatchDeviceRequest(request);
            case Service -> {
                // TODO: handle received service request and response if needed
                log.error("TerminalId: {}, EcrId: {}, Handling of received service request not implemented ",
                        request.MessageHeader.POIID, request.MessageHeader.SaleID);
            }
            case Event -> {
                EventHandler.handle(session, request.MessageHeader, request.EventNotification,
                        apiListener, transport);
            }
            // Message classes other than Device, Service and Event are ignored without any log
            // entry.
            default -> { /* Do nothing */ }
        }
    }

    private void dispatchDeviceRequest(EpasSaleToPOIRequest request) {

        // A device request belongs to the current dialogue only when a request is pending and both
        // carry the same non-empty ServiceID, compared ignoring case. For example, "svc-12"
        // matches a pending "SVC-12", while a null or empty incoming ServiceID never matches.
        final boolean isExpectedRequest = session.hasPendingRequest() && request.MessageHeader.ServiceID != null && !request.MessageHeader.ServiceID.isEmpty() &&
                request.MessageHeader.ServiceID.equalsIgnoreCase(session.getPendingRequest().MessageHeader.ServiceID);

        if (isExpectedRequest) {
            // Expected request. Pass to proper handler:
            switch (request.MessageHeader.MessageCategory) {
                case Input -> {
                    // Set the service timeout from the input's maximum time, if any:
                    final int maxInputTime = getMaxInputTime(request);
                    // An absent or zero MaxInputTime cancels the service channel timeout.
                    // Otherwise the timeout is extended to that many seconds plus the 60-second
                    // margin, so 30 gives 90.
                    if (maxInputTime == 0) {
                        transport.cancelTimeout(ChannelType.SERVICE);
                    } else {
                        scheduleServiceTimeout(maxInputTime);
                    }

                    // The context is created before the responder because the responder is built
                    // on it, and InputHandler later receives the same instance.
                    var inputContext = new InputContext(transport, request.MessageHeader, request.InputRequest);
                    int timeout;
                    // Reads the same maximum input time again. When it is non-zero, a
                    // device-channel timeout of that many seconds is scheduled before InputHandler
                    // runs, carrying an InputResponder and the request's SaleID.
                    if ( (timeout = getMaxInputTime(request)) != 0) {
                        var responder = new InputResponder(transport, request.MessageHeader,
                                request.InputRequest, inputContext);
                        var adminContext = EpasProtocolHandler.newTimeoutInfo(ChannelType.DEVICE, timeout, responder,
                                request.MessageHeader.SaleID);
                        transport.scheduleTimeout(adminContext);
                    }
                    InputHandler.handle(session, request.MessageHeader, request.InputRequest,
                            inputContext);
                }
                case Display -> {
                    // Display and print carry no input time, so the service timeout is extended by
                    // the bare margin, which is 60 seconds.
                    scheduleServiceTimeout(0);
                    // The display response is sent before DisplayHandler is called, so the reply
                    // does not depend on how the handler behaves.
                    if (requiresResponse(request.DisplayRequest)) {
                        EpasSaleToPOIResponse response =
                                DisplayResponses.buildEpasDisplayResponse(request.MessageHeader,
                                        request.DisplayRequest);
                        String responseJson = EpasMessageEnvelopeConverter.convertResponseToJson(response);
                        transport.sendMessage(responseJson, null);
                    }
                    DisplayHandler.handle(session, request.MessageHeader,
                            request.DisplayRequest);
                }
                case Print -> {
                    scheduleServiceTimeout(0);
                    final PrintRequest printRequest = request.PrintRequest;
                    // In this branch only the Immediate response mode gets a reply before the
                    // handler runs. The PrintContext below carries the sender and header on to
                    // PrintHandler.
                    if (printRequest.PrintOutput.ResponseMode == ResponseMode.Immediate) {
                        EpasSaleToPOIResponse response =
                                PrintResponseFactory.createPrintResponse(request.MessageHeader, request.PrintRequest);
                        String responseJson = EpasMessageEnvelopeConverter.convertResponseToJson(response);
                        transport.sendMessage(responseJson, null);
                    }
                    PrintContext printContext = new PrintContext(transport, request.MessageHeader, request.PrintRequest);
                    PrintHandler.handle(session, request.MessageHeader, request.PrintRequest, printContext);
                }
                default -> {
                    // An unknown category gets no response and no handler, only the log entry. The
                    // service timeout is also left unchanged.
                    log.error("TerminalId: {}, EcrId: {}, Unhandled device request category: '{}'",
                            request.MessageHeader.POIID, request.MessageHeader.SaleID,
                            request.MessageHeader.MessageCategory);
                }
            }
        } else {
            // Received unexpected device request
            // Answer with NotAllowed where a response is expected
            if (request.MessageHeader.MessageCategory == MessageCategory.Input) {
                // Send response:
                EpasSaleToPOIResponse responseObject = InputResponses.buildEpasInputResponse(request.MessageHeader,
                        request.InputRequest, ErrorCondition.NotAllowed,
                        "Forbidden request, not part of service dialogue");
                String responseJson = EpasMessageEnvelopeConverter.convertResponseToJson(responseObject);
                transport.sendMessage(responseJson, null);
            } else if (request.MessageHeader.MessageCategory == MessageCategory.Display) {
                // This uses the same requiresResponse test as the expected path, so a display with
                // every flag explicitly false is dropped silently.
                if (requiresResponse(request.DisplayRequest)) {

                    EpasSaleToPOIResponse responseObject = DisplayResponses.buildEpasDisplayResponse(request.MessageHeader,
                            request.DisplayRequest, ErrorCondition.NotAllowed, "Forbidden request, not part of service dialogue");
                    String responseJson = EpasMessageEnvelopeConverter.convertResponseToJson(responseObject);
                    transport.sendMessage(responseJson, null);
                } else {
                    // Discard message without sending response
                    log.debug("TerminalId: {}, EcrId: {}, Discarding display request without sending response",
                            request.MessageHeader.POIID, request.MessageHeader.SaleID);
                }
            } else if (request.MessageHeader.MessageCategory == MessageCategory.Print) {
                final PrintRequest printRequest = request.PrintRequest;
                // Unlike the expected path, which replies only for Immediate, this test sends a
                // NotAllowed reply for any mode other than NotRequired.
                if (printRequest.PrintOutput.ResponseMode != ResponseMode.NotRequired) {
                    EpasSaleToPOIResponse response = PrintResponseFactory.createPrintResponseWithError(request.MessageHeader, request.PrintRequest,
                            ErrorCondition.NotAllowed, "Forbidden request, not part of service dialogue");
                    String responseJson = EpasMessageEnvelopeConverter.convertResponseToJson(response);
                    transport.sendMessage(responseJson, null);
                } else {
                    // Discard message without sending response
                    log.warn("TerminalId: {}, EcrId: {}, Discarding print request without sending response",
                            request.MessageHeader.POIID, request.MessageHeader.SaleID);
                }
            } else {
                // Categories other than Input, Display and Print are logged and receive no
                // response.
                log.error("TerminalId: {}, EcrId: {}, NotAllowed response not implemented for message category: '{}'",
                        request.MessageHeader.POIID, request.MessageHeader.SaleID,
                        request.MessageHeader.MessageCategory);
            }
        }
    }

    /**
     * Walks the request, then its InputRequest, then InputData. It returns 0 when any of them is
     * null or MaxInputTime is unset, so callers treat 0 as "no input time given".
     */
    private static int getMaxInputTime(EpasSaleToPOIRequest inputRequest) {
        if (inputRequest != null && inputRequest.InputRequest != null && inputRequest.InputRequest.InputData != null) {
            if (inputRequest.InputRequest.InputData.MaxInputTime != null) {
                // MaxInputTime is unboxed here; the null check just above keeps this unboxing from
                // failing.
                return inputRequest.InputRequest.InputData.MaxInputTime;
            }
        }
        return 0;
    }

    /**
     * This extends the existing service timeout rather than scheduling a new one; passing 0 yields
     * 60 seconds.
     */
    private void scheduleServiceTimeout(int seconds) {
        // Define service message timeout, one minute beyond the given time:
        transport.extendTimeout(ChannelType.SERVICE, seconds + 60);
    }

    private static boolean requiresResponse(DisplayRequest request) {
        // Returns true as soon as any output has ResponseRequiredFlag true or unset, because an
        // unset flag counts as requiring a response. The result is false only when every output
        // sets the flag to false, or when the DisplayOutput collection is empty.
        for (DisplayOutput output : request.DisplayOutput) {
            if (output.ResponseRequiredFlag == null || output.ResponseRequiredFlag) {
                return true;
            }
        }
        return false;
    }
}
