/*
 * Routes each request received from the terminal according to its message class, and for device
 * requests also its category, to the matching handling path. Device requests are served only while
 * they belong to the service dialogue held by the shared session. Otherwise they get a NotAllowed
 * error response or are dropped. Display, print and input requests first restart or stop the
 * service timeout through the message sender and may send an immediate JSON response. They then
 * hand the request to the static handler for their category. Event requests bypass the dialogue
 * check, and service requests are only logged.
 */
package com.solralio.vim.internal.protocol.epas.dialogue;

import com.solralio.vim.api.listeners.VimApiListener;
import com.solralio.vim.internal.service.ProtocolMessage;
import com.solralio.vim.internal.service.ServiceSession;
import com.solralio.vim.internal.protocol.ServiceScope;
import com.solralio.vim.internal.protocol.MessageSender;
import com.solralio.vim.internal.protocol.InputRequestHandler;
import com.solralio.vim.internal.protocol.PrintRequestHandler;
import com.solralio.vim.internal.protocol.login.DisplayResponseFactory;
import com.solralio.vim.internal.protocol.login.InputResponseFactory;
import com.solralio.vim.internal.protocol.login.PrintResponseFactory;
import com.solralio.vim.internal.protocol.handler.request.DisplayHandler;
import com.solralio.vim.internal.protocol.handler.request.EventHandler;
import com.solralio.vim.internal.protocol.handler.request.InputHandler;
import com.solralio.vim.internal.protocol.handler.request.InputResponseHandler;
import com.solralio.vim.internal.protocol.handler.request.PrintHandler;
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
 * Holds no mutable state of its own; the four collaborators are supplied once in the constructor
 * and kept in final fields.
 */
public class RequestDispatcher {

    private static final Logger logger = LoggerFactory.getLogger(RequestDispatcher.class);

    /**
     * Used to decide whether a device request belongs to the current service dialogue, and passed
     * on to every category handler.
     */
    private final ServiceSession session;
    private final EpasMessageEnvelopeConverter jsonConverter;
    private final MessageSender messageSender;
    private final VimApiListener apiListener;


    public RequestDispatcher(ServiceSession session,
                             EpasMessageEnvelopeConverter jsonConverter,
                             MessageSender messageSender,
                             VimApiListener apiListener) {

        this.session = session;
        this.jsonConverter = jsonConverter;
        this.messageSender = messageSender;
        this.apiListener = apiListener;
    }


    /**
     * The switch has no default branch, so a message class other than Device, Service or Event is
     * dropped without any log entry.
     */
    public final void dispatch(EpasSaleToPOIRequest request) {
        switch (request.MessageHeader.MessageClass) {
            case Device:
                // Device requests are only honoured inside the active dialogue; anything else
                // takes the forbidden path so the terminal still receives an answer where one is
                // expected.
                if (isRequestRelatedToService(request)) {
                    // process as part of service dialogue
                    switch (request.MessageHeader.MessageCategory) {
                        case Input:
                            this.processInputRequest(request);
                            break;
                        case Print:
                            this.processPrintRequest(request);
                            break;
                        case Display:
                            this.processDisplayRequest(request);
                            break;
                        // Categories other than Input, Print and Display inside the dialogue get
                        // no response at all, only an error log entry.
                        default:
                            logger.error("TerminalId: {}, EcrId: {}, Unhandled device request category: '{}'",
                                    request.MessageHeader.POIID,
                                    request.MessageHeader.SaleID,
                                    request.MessageHeader.MessageCategory);
                    }
                } else {
                    // reject requests outside the service dialogue
                    this.processForbiddenRequest(request);
                }
                break;
            // No response is sent back for service requests.
            case Service:
                logger.error("TerminalId: {}, EcrId: {}, Handling of received service request not implemented ",
                        request.MessageHeader.POIID,
                        request.MessageHeader.SaleID);
                break;
            case Event:
                this.processEventRequest(request);
                break;
        }
    }

    /**
     * Verify if this request is part of ongoing dialogue in the service.
     * @param request Request received from POI.
     * @return True if request is part of dialogue, otherwise false.
     */
    private boolean isRequestRelatedToService(EpasSaleToPOIRequest request) {
        // The session is asked first whether a service is active, so its service request is only
        // read while one is. A request with ServiceID "a1" matches a session ServiceID "A1"
        // because the comparison ignores case. A null or empty ServiceID never matches.
        return this.session.isServiceActive() &&
                request.MessageHeader.ServiceID != null &&
                !request.MessageHeader.ServiceID.isEmpty() &&
                request.MessageHeader.ServiceID.equalsIgnoreCase(this.session.getServiceRequest().MessageHeader.ServiceID);
    }

    /**
     * Sends a NotAllowed error only where the terminal expects a reply: always for Input, and for
     * Display or Print only when their flags or response mode ask for one. Any other category is
     * just logged.
     */
    private void processForbiddenRequest(EpasSaleToPOIRequest request) {
        if (request.MessageHeader.MessageCategory == MessageCategory.Input) {

            EpasSaleToPOIResponse response = InputResponseFactory
                    .createError(request.MessageHeader,
                            request.InputRequest,
                            ErrorCondition.NotAllowed,
                            "Forbidden request, not part of service dialogue");
            String jsonResponse = this.jsonConverter.convertResponseToJson(response);
            this.messageSender.sendMessage(jsonResponse, null);

        } else if (request.MessageHeader.MessageCategory == MessageCategory.Display) {
            if (requiresResponse(request.DisplayRequest)) {
                EpasSaleToPOIResponse response = DisplayResponseFactory
                        .createError(request.MessageHeader,
                                request.DisplayRequest,
                                ErrorCondition.NotAllowed,
                                "Forbidden request, not part of service dialogue");
                String jsonResponse = this.jsonConverter.convertResponseToJson(response);
                this.messageSender.sendMessage(jsonResponse, null);
            } else {
                logger.debug("TerminalId: {}, EcrId: {}, Discarding display request without sending response",
                        request.MessageHeader.POIID,
                        request.MessageHeader.SaleID);
            }

        } else if (request.MessageHeader.MessageCategory == MessageCategory.Print) {
            // Every response mode except NotRequired gets the error here. This is broader than
            // processPrintRequest, which answers on its own only for Immediate.
            if (request.PrintRequest.PrintOutput.ResponseMode != ResponseMode.NotRequired) {
                EpasSaleToPOIResponse response = PrintResponseFactory
                        .createError(request.MessageHeader,
                                request.PrintRequest,
                                ErrorCondition.NotAllowed,
                                "Forbidden request, not part of service dialogue");
                String jsonResponse = this.jsonConverter.convertResponseToJson(response);
                this.messageSender.sendMessage(jsonResponse, null);
            } else {
                logger.warn("TerminalId: {}, EcrId: {}, Discarding print request without sending response",
                        request.MessageHeader.POIID,
                        request.MessageHeader.SaleID);
            }

        } else {
            logger.error("TerminalId: {}, EcrId: {}, NotAllowed response not implemented for message category: '{}'",
                    request.MessageHeader.POIID,
                    request.MessageHeader.SaleID,
                    request.MessageHeader.MessageCategory);
        }
    }

    /**
     * Restarts the service timeout at 0 + 60 = 60 seconds. Any required acknowledgement is sent
     * before DisplayHandler runs, so it goes out whatever the handler later does.
     */
    private void processDisplayRequest(EpasSaleToPOIRequest request) {
        scheduleServiceTimeout(0);
        if (requiresResponse(request.DisplayRequest)) {
            EpasSaleToPOIResponse response = DisplayResponseFactory
                    .create(request.MessageHeader, request.DisplayRequest);
            String jsonResponse = this.jsonConverter.convertResponseToJson(response);
            this.messageSender.sendMessage(jsonResponse, null);
        }

        DisplayHandler.handle(this.session, request.MessageHeader, request.DisplayRequest);
    }

    /**
     * Restarts the service timeout at 60 seconds and replies here only for ResponseMode Immediate.
     * For any other mode no response is sent in this method. The PrintRequestHandler created below
     * receives the sender, header and request.
     */
    private void processPrintRequest(EpasSaleToPOIRequest request) {
        scheduleServiceTimeout(0);

        if (request.PrintRequest.PrintOutput.ResponseMode == ResponseMode.Immediate) {
            EpasSaleToPOIResponse response = PrintResponseFactory
                    .create(request.MessageHeader, request.PrintRequest);
            String jsonResponse = this.jsonConverter.convertResponseToJson(response);
            this.messageSender.sendMessage(jsonResponse, null);
        }

        PrintRequestHandler printRequestHandler = new PrintRequestHandler(this.messageSender,
                                                                          request.MessageHeader,
                                                                          request.PrintRequest);
        PrintHandler.handle(this.session, request.MessageHeader, request.PrintRequest, printRequestHandler);
    }


    /**
     * A MaxInputTime of, for example, 30 restarts the service timeout at 90 and posts a
     * device-scope timeout event of 30. A missing or zero MaxInputTime stops the service timeout
     * instead and posts no device timeout.
     */
    private void processInputRequest(EpasSaleToPOIRequest request) {

        int maxInputTime = getMaxInputTime(request);

        if (maxInputTime == 0) {
            // no input time given, so stop the service timeout
            messageSender.stopTimeout(ServiceScope.SERVICE);
        } else {
            scheduleServiceTimeout(maxInputTime);
        }

        InputRequestHandler inputRequestHandler = new InputRequestHandler(this.messageSender,
                                                                          request.MessageHeader,
                                                                          request.InputRequest);

        // Same value as maxInputTime above; both reads go through getMaxInputTime on the same
        // request.
        int timeout = getMaxInputTime(request);
        if (timeout != 0) {

            // Wraps the same inputRequestHandler instance that InputHandler receives, so the
            // timeout path and the normal input path share one handler object.
            InputResponseHandler inputResponseHandler = new InputResponseHandler(this.messageSender,
                                                                                 request.MessageHeader,
                                                                                 request.InputRequest,
                                                                                 inputRequestHandler);

            ProtocolMessage protocolMessage = EpasProtocolHandler.createTimeoutEvent(ServiceScope.DEVICE,
                                                                                    timeout,
                                                                                    inputResponseHandler,
                                                                                    request.MessageHeader.SaleID);
            // Posted before InputHandler.handle runs, so the device timeout is already queued
            // while the input is in progress.
            messageSender.postMessage(protocolMessage);
        }

        InputHandler.handle(this.session, request.MessageHeader, request.InputRequest, inputRequestHandler);
    }

    /**
     * Events are passed on without the ServiceID check; the API listener is used only on this
     * path.
     */
    private void processEventRequest(EpasSaleToPOIRequest request) {
        EventHandler.handle(this.session,
                       request.MessageHeader,
                       request.EventNotification,
                       this.apiListener,
                       this.messageSender);
    }

    /**
     * Returns 0 when the request or any level down to MaxInputTime is null. Otherwise it unboxes
     * the Integer unchanged, so a negative value passes through as is.
     */
    private static int getMaxInputTime(EpasSaleToPOIRequest request) {

        if (request == null
                || request.InputRequest == null
                || request.InputRequest.InputData == null
                || request.InputRequest.InputData.MaxInputTime == null) {
            return 0;
        }

        return request.InputRequest.InputData.MaxInputTime;
    }

    /**
     * Display and print pass 0, giving 60. An input request with MaxInputTime 45 gives 105.
     */
    private void scheduleServiceTimeout(int serviceTimeoutValue) {

        // 60 seconds are added to the requested value
        this.messageSender.startTimeout(ServiceScope.SERVICE, serviceTimeoutValue + 60);
    }


    /**
     * Returns true on the first output whose flag is null or true. For example, flags [false,
     * null] return true at the second entry, while an empty output list returns false.
     */
    private static boolean requiresResponse(DisplayRequest msg) {

        for (DisplayOutput output : msg.DisplayOutput) {

            // a missing ResponseRequiredFlag is treated as requiring a response
            if (output.ResponseRequiredFlag == null || output.ResponseRequiredFlag) {
                return true;
            }

        }

        return false;
    }
}
