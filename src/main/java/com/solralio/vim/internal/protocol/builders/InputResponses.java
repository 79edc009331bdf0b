/*
 * Builds the reply to an input request in ePAS or Nexo envelope form, with one overload per kind
 * of answer: typed text, a captured signature, a yes/no confirmation, or an error. Each builder
 * rejects a null request with a log entry and a null result, and copies the header through
 * cloneAsResponse. It then builds one Response, which buildInputResponse attaches to both the
 * OutputResult and the InputResult. The Input part carries the answer and its InputCommand, and
 * the error overloads leave it null. The request's InputData is required, while its DisplayOutput
 * is optional.
 */
package com.solralio.vim.internal.protocol.builders;

import com.solralio.vim.api.common.signature_capture.Signature;
import com.solralio.vim.api.device_requests.input.ConfirmType;
import com.solralio.vim.internal.convert.SignatureMapper;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputCommand;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.EpasSaleToPOIResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.ErrorCondition;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Result;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.display.OutputResult;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.input.Input;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.input.InputResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.input.InputResult;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.NexoSaleToPOIResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputResponses
{
    private static final Logger log = LoggerFactory.getLogger(InputResponses.class);

    /**
     * Static-only helper; the constructor throws so no instance can exist.
     */
    private InputResponses()
    {
        throw new IllegalStateException("Utility class");
    }

    // epas

    public static EpasSaleToPOIResponse buildEpasInputResponse(MessageHeader requestHeader, InputRequest request, String text)
    {
        // Only the request is checked. A null requestHeader, or a request whose InputData is null,
        // throws NullPointerException further on.
        if (isNullRequest(request))
            return null;

        EpasSaleToPOIResponse response = new EpasSaleToPOIResponse();
        response.MessageHeader = requestHeader.cloneAsResponse();
        response.InputResponse = buildInputResponse(request,
                buildResponse(null, null),
                buildTextInput(text, request.InputData.InputCommand));
        return response;
    }

    public static EpasSaleToPOIResponse buildEpasInputResponse(MessageHeader requestHeader, InputRequest request, Signature signature)
    {
        if (isNullRequest(request))
            return null;

        EpasSaleToPOIResponse response = new EpasSaleToPOIResponse();
        response.MessageHeader = requestHeader.cloneAsResponse();
        response.InputResponse = buildInputResponse(request,
                buildResponse(null, null),
                buildSignatureInput(signature));
        return response;
    }

    public static EpasSaleToPOIResponse buildEpasInputResponse(MessageHeader requestHeader,
                                                               InputRequest request,
                                                               ConfirmType confirmation)
    {
        if (isNullRequest(request))
            return null;

        EpasSaleToPOIResponse response = new EpasSaleToPOIResponse();
        response.MessageHeader = requestHeader.cloneAsResponse();
        response.InputResponse = buildInputResponse(request,
                buildResponse(null, null),
                buildConfirmationInput(confirmation));
        return response;
    }

    public static EpasSaleToPOIResponse buildEpasInputResponse(MessageHeader requestHeader,
                                                               InputRequest request,
                                                               ErrorCondition errorCondition,
                                                               String additionalResponse)
    {
        if (isNullRequest(request))
            return null;

        EpasSaleToPOIResponse response = new EpasSaleToPOIResponse();
        response.MessageHeader = requestHeader.cloneAsResponse();
        // A non-null errorCondition makes the result Failure. A null one still yields Success, and
        // additionalResponse is then dropped.
        response.InputResponse = buildInputResponse(request,
                buildResponse(errorCondition, additionalResponse),
                null);
        return response;
    }

    // nexo

    public static NexoSaleToPOIResponse buildNexoInputResponse(MessageHeader requestHeader, InputRequest request, String text)
    {
        if (isNullRequest(request))
            return null;

        NexoSaleToPOIResponse response = new NexoSaleToPOIResponse();
        response.MessageHeader = requestHeader.cloneAsResponse();
        // The Nexo overloads mirror the ePAS ones call for call; only the envelope class differs.
        response.InputResponse = buildInputResponse(request,
                buildResponse(null, null),
                buildTextInput(text, request.InputData.InputCommand));
        return response;
    }

    public static NexoSaleToPOIResponse buildNexoInputResponse(MessageHeader requestHeader, InputRequest request, Signature signature)
    {
        if (isNullRequest(request))
            return null;

        NexoSaleToPOIResponse response = new NexoSaleToPOIResponse();
        response.MessageHeader = requestHeader.cloneAsResponse();
        response.InputResponse = buildInputResponse(request,
                buildResponse(null, null),
                buildSignatureInput(signature));
        return response;
    }

    public static NexoSaleToPOIResponse buildNexoInputResponse(MessageHeader requestHeader,
                                                               InputRequest request,
                                                               ConfirmType confirmation)
    {
        if (isNullRequest(request))
            return null;

        NexoSaleToPOIResponse response = new NexoSaleToPOIResponse();
        response.MessageHeader = requestHeader.cloneAsResponse();
        response.InputResponse = buildInputResponse(request,
                buildResponse(null, null),
                buildConfirmationInput(confirmation));
        return response;
    }

    public static NexoSaleToPOIResponse buildNexoInputResponse(MessageHeader requestHeader,
                                                               InputRequest request,
                                                               ErrorCondition errorCondition,
                                                               String additionalResponse)
    {
        if (isNullRequest(request))
            return null;

        NexoSaleToPOIResponse response = new NexoSaleToPOIResponse();
        response.MessageHeader = requestHeader.cloneAsResponse();
        response.InputResponse = buildInputResponse(request,
                buildResponse(errorCondition, additionalResponse),
                null);
        return response;
    }

    // base

    private static boolean isNullRequest(InputRequest request)
    {
        // Logs and returns true for null so that each public builder can bail out with a single
        // return null.
        if (request == null)
        {
            log.error("Error creating InputResponse message. InputRequest is null.");
            return true;
        }

        return false;
    }

    private static Response buildResponse(ErrorCondition errorCondition, String additionResponse)
    {
        Response response = new Response();
        // This follows the same rule as the display replies: Result depends only on
        // errorCondition. For example, a non-null condition with "text" gives Failure with both
        // ErrorCondition and AdditionalResponse set.
        response.Result = (errorCondition == null) ? Result.Success : Result.Failure;
        if (errorCondition != null)
        {
            response.ErrorCondition = errorCondition;
            response.AdditionalResponse = additionResponse;
        }

        return response;
    }

    private static Input buildTextInput(String text, InputCommand inputCommand)
    {
        Input input = new Input();
        input.InputCommand = inputCommand;
        // The text is stored as given; null or empty text is not rejected here.
        input.TextInput = text;
        return input;
    }

    private static Input buildSignatureInput(Signature signature)
    {
        Input input = new Input();
        input.InputCommand = InputCommand.SignatureCapture;
        // Converting the API signature into its transport form is left entirely to
        // SignatureMapper.toSignature.
        input._vf_Signature = SignatureMapper.toSignature(signature);
        return input;
    }

    private static Input buildConfirmationInput(ConfirmType confirmType)
    {
        Input input = new Input();
        input.InputCommand = InputCommand.GetConfirmation;
        // Only ConfirmType.Yes sets the flag: Yes gives true, while any other value, null
        // included, gives false.
        input.ConfirmedFlag = (confirmType == ConfirmType.Yes);
        return input;
    }

    private static InputResponse buildInputResponse(InputRequest request, Response response, Input input)
    {
        InputResponse inputResponse = new InputResponse();

        // OutputResult and InputResult receive the same Response instance, so both parts of the
        // reply report the same result and error.
        inputResponse.OutputResult = buildOutputResult(request.DisplayOutput, response);
        inputResponse.InputResult = buildInputResult(request.InputData, response, input);

        return inputResponse;
    }

    private static OutputResult buildOutputResult(DisplayOutput displayOutput, Response response)
    {
        // DisplayOutput is optional in an input request; without it the reply carries no
        // OutputResult at all.
        if (displayOutput == null)
        {
            return null;
        }

        OutputResult result = new OutputResult();
        result.Device = displayOutput.Device;
        result.InfoQualify = displayOutput.InfoQualify;
        result.Response = response;

        return result;
    }

    private static InputResult buildInputResult(InputData inputData, Response response, Input input)
    {
        InputResult inputResult = new InputResult();

        // InputData is dereferenced without a check, so it must be present. Device and InfoQualify
        // are echoed from it so the result names the device that took the input.
        inputResult.Device = inputData.Device;
        inputResult.InfoQualify = inputData.InfoQualify;
        inputResult.Response = response;
        inputResult.Input = input;

        return inputResult;
    }
}
