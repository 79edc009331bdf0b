/*
 * Routes incoming nexo sale-to-POI requests by message class and, for device requests, by
 * category, first deciding whether a device request belongs to the active service dialogue. Device
 * requests inside the dialogue reset or stop the service timer, may send a JSON response at once
 * through the shared MessageSender, and are then passed to the matching terminal handler together
 * with the dialogue. Device requests outside the dialogue get a NotAllowed error response when one
 * is expected, or are logged and dropped. Event notifications go straight to the event handler
 * with the API listener and sender, and service requests are only logged.
 */
package com.solralio.vim.internal.protocol.nexo.dispatch;

import com.solralio.vim.api.listeners.VimApiListener;
import com.solralio.vim.internal.dialogue.ProtocolMessage;
import com.solralio.vim.internal.dialogue.ServiceDialogue;
import com.solralio.vim.internal.protocol.InputRequestHandler;
import com.solralio.vim.internal.protocol.MessageSender;
import com.solralio.vim.internal.protocol.PrintRequestHandler;
import com.solralio.vim.internal.protocol.ServiceScope;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.display.DisplayRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.ResponseMode;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.ErrorCondition;
import com.solralio.vim.internal.protocol.nexo.NexoProtocolHandler;
import com.solralio.vim.internal.protocol.nexo.json.NexoMessageEnvelopeConverter;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.NexoSaleToPOIResponse;
import com.solralio.vim.internal.protocol.responses.DisplayResponseBuilder;
import com.solralio.vim.internal.protocol.responses.InputResponseBuilder;
import com.solralio.vim.internal.protocol.responses.PrintResponseBuilder;
import com.solralio.vim.internal.protocol.terminal.handlers.DisplayHandler;
import com.solralio.vim.internal.protocol.terminal.handlers.EventHandler;
import com.solralio.vim.internal.protocol.terminal.handlers.InputHandler;
import com.solralio.vim.internal.protocol.terminal.handlers.InputResponseHandler;
import com.solralio.vim.internal.protocol.terminal.handlers.PrintHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every field is final and set once by the constructor, so the dialogue, converter, sender and
 * listener are shared by every dispatch call on this instance.
 */
public class RequestDispatcher {
    private static final Logger logger = LoggerFactory.getLogger(RequestDispatcher.class);
    private final ServiceDialogue dialogue;
    private final NexoMessageEnvelopeConverter messageConverter;
    private final MessageSender sender;
    private final VimApiListener apiListener;

    public RequestDispatcher(ServiceDialogue dialogue, NexoMessageEnvelopeConverter messageConverter, MessageSender sender, VimApiListener apiListener) {
        this.dialogue = dialogue;
        this.messageConverter = messageConverter;
        this.sender = sender;
        this.apiListener = apiListener;
    }

    /**
     * The switch covers Service, Device and Event, so any other message class passes through with
     * no action. A null request, header or MessageClass throws when the switch reads it.
     */
    public final void dispatch(NexoSaleToPOIRequest request) {
        switch(request.MessageHeader.MessageClass) {
            case Service: {
                logger.error("TerminalId: {}, EcrId: {}, Handling of received service request not implemented ", request.MessageHeader.POIID, request.MessageHeader.SaleID);
                return;
            }

            case Device: {
                // A device request belongs to the active service dialogue only if its ServiceID matches
                boolean inDialogue = dialogue.isActive() && request.MessageHeader.ServiceID != null && !request.MessageHeader.ServiceID.isEmpty() && request.MessageHeader.ServiceID.equalsIgnoreCase(dialogue.getRequest().MessageHeader.ServiceID);

                // Matching ignores case, and a null or empty ServiceID always counts as outside
                // the dialogue, even while a dialogue is active.
                if (inDialogue) {
                    switch (request.MessageHeader.MessageCategory) {
                        case Input: {
                            // A missing or zero MaxInputTime stops the service timer instead of
                            // restarting it. For example, MaxInputTime 30 restarts the service
                            // timer at 30 + 60 = 90.
                            int maxTime = getMaxInputTime(request);
                            if (maxTime == 0) {
                                sender.stopTimer(ServiceScope.SERVICE);
                            } else {
                                sendServiceTimeout(maxTime);
                            }

                            // The request handler is built before the timeout is scheduled so the
                            // device-scope timeout can wrap this same instance in its
                            // InputResponseHandler.
                            InputRequestHandler inputRequestHandler = new InputRequestHandler(sender, request.MessageHeader, request.InputRequest);
                            maxTime = getMaxInputTime(request);
                            // A device-scope timeout message is scheduled only when a maximum
                            // input time is given. With zero, only the service timer was touched
                            // above.
                            if (maxTime != 0) {
                                InputResponseHandler inputResponseHandler = new InputResponseHandler(sender, request.MessageHeader, request.InputRequest, inputRequestHandler);
                                ProtocolMessage message = NexoProtocolHandler.createTimeoutMessage(ServiceScope.DEVICE, maxTime, inputResponseHandler, request.MessageHeader.SaleID);
                                sender.schedule(message);
                            }

                            // The terminal handler runs after both timers are set up and receives
                            // the same inputRequestHandler that any scheduled timeout holds.
                            InputHandler.handle(dialogue, request.MessageHeader, request.InputRequest, inputRequestHandler);
                            break;
                        }

                        case Display: {
                            // Display and print pass zero, so the service timer restarts at the
                            // margin alone, 60.
                            sendServiceTimeout(0);

                            // The acknowledgement is sent before DisplayHandler runs. A request
                            // whose outputs all set ResponseRequiredFlag to false gets no response
                            // here.
                            if (requiresResponse(request.DisplayRequest)) {
                                NexoSaleToPOIResponse response = DisplayResponseBuilder.buildResponse(request.MessageHeader, request.DisplayRequest);
                                String jsonResponse = messageConverter.convertResponseToJson(response);
                                sender.send(jsonResponse, null);
                            }

                            DisplayHandler.handle(dialogue, request.MessageHeader, request.DisplayRequest);
                            break;
                        }

                        case Print: {
                            sendServiceTimeout(0);
                            // Only Immediate mode sends the success response here, before
                            // PrintHandler runs. A null PrintOutput would throw on this line.
                            boolean sendResponseImmediately = request.PrintRequest.PrintOutput.ResponseMode == ResponseMode.Immediate;

                            if (sendResponseImmediately) {
                                NexoSaleToPOIResponse response = PrintResponseBuilder.buildResponse(request.MessageHeader, request.PrintRequest);
                                String jsonResponse = messageConverter.convertResponseToJson(response);
                                sender.send(jsonResponse, null);
                            }

                            PrintRequestHandler printRequestHandler = new PrintRequestHandler(sender, request.MessageHeader, request.PrintRequest);
                            PrintHandler.handle(dialogue, request.MessageHeader, request.PrintRequest, printRequestHandler);
                            break;
                        }

                        // An unhandled category inside the dialogue is only logged. No response is
                        // sent and no handler runs, although the service timer is not touched
                        // either.
                        default: {
                            logger.error("TerminalId: {}, EcrId: {}, Unhandled device request category: '{}'",
                                request.MessageHeader.POIID, request.MessageHeader.SaleID, request.MessageHeader.MessageCategory);
                        }
                    }
                } else {
                    // Outside the dialogue no handler runs and no timer is touched. An input
                    // request always receives a NotAllowed error response, whatever its content.
                    if (request.MessageHeader.MessageCategory == MessageCategory.Input) {
                        NexoSaleToPOIResponse response = InputResponseBuilder.buildErrorResponse(request.MessageHeader, request.InputRequest, ErrorCondition.NotAllowed, "Forbidden request, not part of service dialogue");
                        String jsonResponse = messageConverter.convertResponseToJson(response);
                        sender.send(jsonResponse, null);
                    } else if (request.MessageHeader.MessageCategory == MessageCategory.Display) {
                        // The same flag rule as inside the dialogue decides whether the caller
                        // gets an error or the request is silently dropped.
                        if (requiresResponse(request.DisplayRequest)) {
                            NexoSaleToPOIResponse response = DisplayResponseBuilder.buildErrorResponse(request.MessageHeader, request.DisplayRequest, ErrorCondition.NotAllowed, "Forbidden request, not part of service dialogue");
                            String jsonResponse = messageConverter.convertResponseToJson(response);
                            sender.send(jsonResponse, null);
                        } else {
                            logger.debug("TerminalId: {}, EcrId: {}, Discarding display request without sending response",
                                    request.MessageHeader.POIID, request.MessageHeader.SaleID);
                        }
                    } else if (request.MessageHeader.MessageCategory == MessageCategory.Print) {
                        // Every mode except NotRequired, including Immediate, receives the
                        // NotAllowed error. Only NotRequired is dropped with a warning.
                        if (request.PrintRequest.PrintOutput.ResponseMode != ResponseMode.NotRequired) {
                            NexoSaleToPOIResponse response = PrintResponseBuilder.buildErrorResponse(request.MessageHeader, request.PrintRequest, ErrorCondition.NotAllowed, "Forbidden request, not part of service dialogue");
                            String jsonResponse = messageConverter.convertResponseToJson(response);
                            sender.send(jsonResponse, null);
                        } else {
                            logger.warn("TerminalId: {}, EcrId: {}, Discarding print request without sending response",
                                    request.MessageHeader.POIID, request.MessageHeader.SaleID);
                        }
                    } else {
                        // Any other category outside the dialogue gets no response at all, only
                        // this log entry.
                        logger.error("TerminalId: {}, EcrId: {}, NotAllowed response not implemented for message category: '{}'",
                            request.MessageHeader.POIID, request.MessageHeader.SaleID, request.MessageHeader.MessageCategory);
                    }
                }
                break;
            }

            case Event: {
                // Events are not checked against the dialogue's ServiceID here. The handler gets
                // the dialogue, listener and sender and decides for itself.
                EventHandler.handle(dialogue, request.MessageHeader, request.EventNotification, apiListener, sender);
                break;
            }
        }
    }

    /**
     * Each link of the chain is null-checked, so a missing InputRequest, InputData or MaxInputTime
     * gives 0, which the Input branch treats as no input time limit.
     */
    private static int getMaxInputTime(NexoSaleToPOIRequest request) {
        return request != null
            && request.InputRequest != null
            && request.InputRequest.InputData != null
            && request.InputRequest.InputData.MaxInputTime != null
            ? request.InputRequest.InputData.MaxInputTime : 0;
    }

    // The service timeout covers the input time plus a fixed margin
    private void sendServiceTimeout(int inputTimeout) {
        // For example, an input time of 45 starts the service timer at 105, and zero starts it at
        // 60.
        sender.startTimer(ServiceScope.SERVICE, inputTimeout + 60);
    }

    /**
     * Returns true as soon as any output has a null or true ResponseRequiredFlag, so a missing
     * flag counts as required. Only when every output explicitly says false is the result false.
     * An empty list also gives false, and a null list throws in the loop.
     */
    private static boolean requiresResponse(DisplayRequest displayRequest) {
        for (DisplayOutput displayOutput: displayRequest.DisplayOutput) {
            if (displayOutput.ResponseRequiredFlag == null || displayOutput.ResponseRequiredFlag) {
                return true;
            }
        }
        return false;
    }

}
