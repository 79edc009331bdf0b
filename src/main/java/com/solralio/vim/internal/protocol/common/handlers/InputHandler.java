/*
 * Routes input messages in both directions between the terminal and the ECR's listeners. When the
 * terminal answers an ECR input request, InputMapper turns the response into a success or failure
 * result. Before that, the listener is looked up and the pending cancel request slot is cleared
 * through ListenerSupport. When the terminal itself asks for input, the request is built into an
 * InputRequestData and handed to the session's InputRequestListener together with its
 * InputContext. Failures found before any answer exists go through notifyFailure and share
 * deliverFailure's logging and new-thread delivery with failures that come from a response.
 */
package com.solralio.vim.internal.protocol.common.handlers;

import com.solralio.vim.api.common.DeviceType;
import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.device_requests.input.InputRequestData;
import com.solralio.vim.api.listeners.InputRequestListener;
import com.solralio.vim.api.listeners.InputResultListener;
import com.solralio.vim.api.parameters.InputParameters;
import com.solralio.vim.api.results.InputFailureResult;
import com.solralio.vim.api.results.InputResult;
import com.solralio.vim.internal.convert.ProtocolMapper;
import com.solralio.vim.internal.core.InputMapper;
import com.solralio.vim.internal.protocol.InputContext;
import com.solralio.vim.internal.protocol.SaleStateHandler;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.Device;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.input.InputResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for input: the response of the terminal to an input request of the ECR, or a
 * failure raised before one arrives, goes to the caller's InputResultListener; an input request of
 * the terminal goes to the pending job's InputRequestListener.
 */
public class InputHandler {

    private static final Logger logger = LoggerFactory.getLogger(InputHandler.class);

    /**
     * The constructor throws, so even a reflective call cannot create an instance; every member is
     * static.
     */
    private InputHandler() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The input request of the ECR is the device request, held as the pending cancel request; it is
     * cleared on every path, before any result is built or delivered.
     */
    public static void handle(SaleStateHandler session, MessageHeader requestHeader, InputRequest inputRequest,
                              MessageHeader responseHeader, InputResponse inputResponse) {
        // takeListener fetches the listener first and clears the slot afterwards, so the early
        // return below leaves nothing else to undo.
        InputResultListener listener = ListenerSupport.takeListener(session, InputResultListener.class,
                session::clearPendingCancelRequest, logger, responseHeader, "InputResponse");
        if (listener == null) {
            return;
        }

        // Only Success and Failure lead to a callback; any other Result value is only logged, so
        // the caller may get no callback at all for a request.
        switch (inputResponse.InputResult.Response.Result) {
            case Success: {
                // The success mapping reads only the response and its header.
                InputResult result = InputMapper.toInputResult(responseHeader, inputResponse);
                logger.info("TerminalId: {}, EcrId: {}, Input success: {}", result.getTerminalId(), result.getEcrId(), result);
                ListenerSupport.notifyOnNewThread(() -> listener.onSuccess(result));
                break;
            }
            case Failure: {
                // Unlike the success mapping, the failure mapping is also given the ECR's original
                // inputRequest.
                InputFailureResult result = InputMapper.toInputFailureResult(inputRequest, responseHeader, inputResponse);
                deliverFailure(listener, result);
                break;
            }
            default:
                // The identifiers are taken from the response header here because no result object
                // exists on this branch.
                logger.error("TerminalId: {}, EcrId: {}, Unhandled InputResponse result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, inputResponse.InputResult.Response.Result);
                break;
        }
    }

    /**
     * For failures found before any response exists: the result is built from the caller's
     * parameters and the given terminalId instead of a message header, and no session slot is
     * touched.
     */
    public static void notifyFailure(InputParameters parameters, String terminalId, InputResultListener listener,
                                     FailureErrorType errorType, String message) {
        InputFailureResult result = InputMapper.buildInputFailure(parameters, terminalId, errorType, message);
        deliverFailure(listener, result);
    }

    /**
     * An input request of the terminal, received during a service dialogue, goes to the pending
     * job's listener together with the InputContext through which the ECR answers it.
     */
    public static void handle(SaleStateHandler session, MessageHeader requestHeader, InputRequest inputRequest,
                              InputContext inputContext) {
        // findListener is used, not takeListener, because this request does not answer a pending
        // ECR request, so no session slot is cleared.
        InputRequestListener listener = ListenerSupport.findListener(session, InputRequestListener.class,
                logger, requestHeader, "InputRequest");
        if (listener == null) {
            return;
        }

        // Most fields are copied straight from InputData; only InputCommand, Device and
        // DisplayOutput are converted to API types. An unknown Device becomes a null deviceType
        // instead of stopping the request.
        InputData inputData = inputRequest.InputData;
        InputRequestData request = new InputRequestData.Builder()
                .ecrId(requestHeader.SaleID)
                .terminalId(requestHeader.POIID)
                .inputType(ProtocolMapper.toInputRequestType(inputData.InputCommand))
                .deviceType(toDeviceType(inputData.Device))
                .displayOutput(ProtocolMapper.toDisplayOutput(inputRequest.DisplayOutput))
                .timeoutInSeconds(inputData.MaxInputTime)
                .minLength(inputData.MinLength)
                .maxLength(inputData.MaxLength)
                .defaultInputString(inputData.DefaultInputString)
                .build();
        logger.info("TerminalId: {}, EcrId: {}, Input request: {}", request.getTerminalId(), request.getEcrId(), request);
        // The ECR answers through this inputContext, and InputResponder checks the same context
        // when MaxInputTime runs out.
        ListenerSupport.notifyOnNewThread(() -> listener.onInputRequest(request, inputContext));
    }

    /**
     * Maps the transport Device to the API DeviceType. For example, CustomerInput becomes
     * DeviceType.CustomerInput. A null or any other constant is logged as an error and yields
     * null.
     */
    private static DeviceType toDeviceType(Device device) {
        if (device == null) {
            logger.error("Device is null");
            return null;
        }
        switch (device) {
            case CashierInput:
                return DeviceType.CashierInput;
            case CustomerInput:
                return DeviceType.CustomerInput;
            default:
                logger.error("Illegal device for InputData: '{}'", device);
                return null;
        }
    }

    /**
     * Shared end step of both failure paths, so a response failure and a locally raised failure
     * are logged and delivered the same way.
     */
    private static void deliverFailure(InputResultListener listener, InputFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, Input failure: {}", result.getTerminalId(), result.getEcrId(), result);
        ListenerSupport.notifyOnNewThread(() -> listener.onFailure(result));
    }
}
