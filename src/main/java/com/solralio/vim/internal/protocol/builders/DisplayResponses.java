/*
 * Builds the reply to a display request in ePAS or Nexo envelope form. Each public builder rejects
 * a null request with a log entry and a null result, and copies the request header through
 * cloneAsResponse. It then produces one OutputResult per DisplayOutput in the request. The
 * two-argument forms always report success, and the four-argument forms report failure only when
 * errorCondition is non-null. Every output result in one reply points to a single shared Response
 * object.
 */
package com.solralio.vim.internal.protocol.builders;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.display.DisplayRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.EpasSaleToPOIResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.ErrorCondition;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Result;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.display.DisplayResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.display.OutputResult;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.NexoSaleToPOIResponse;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisplayResponses
{
    private static final Logger log = LoggerFactory.getLogger(DisplayResponses.class);

    /**
     * Static-only helper; the constructor throws so no instance can exist.
     */
    private DisplayResponses()
    {
        throw new IllegalStateException("Utility class");
    }

    // epas

    public static EpasSaleToPOIResponse buildEpasDisplayResponse(MessageHeader requestHeader, DisplayRequest request)
    {
        // Only the request is null-checked. A null requestHeader throws NullPointerException at
        // cloneAsResponse.
        if (isNullRequest(request))
            return null;

        EpasSaleToPOIResponse response = new EpasSaleToPOIResponse();
        response.MessageHeader = requestHeader.cloneAsResponse();
        // Passing two nulls to buildResponse yields a Success result with no error fields set.
        response.DisplayResponse = buildDisplayResponse(request, buildResponse(null, null));
        return response;
    }

    public static EpasSaleToPOIResponse buildEpasDisplayResponse(MessageHeader requestHeader,
                                                                 DisplayRequest request,
                                                                 ErrorCondition errorCondition,
                                                                 String additionalResponse)
    {
        if (isNullRequest(request))
            return null;

        EpasSaleToPOIResponse response = new EpasSaleToPOIResponse();
        response.MessageHeader = requestHeader.cloneAsResponse();
        // A null errorCondition here still gives Success, and additionalResponse is then dropped.
        response.DisplayResponse = buildDisplayResponse(request, buildResponse(errorCondition, additionalResponse));
        return response;
    }

    // nexo

    public static NexoSaleToPOIResponse buildNexoDisplayResponse(MessageHeader requestHeader, DisplayRequest request)
    {
        if (isNullRequest(request))
            return null;

        NexoSaleToPOIResponse response = new NexoSaleToPOIResponse();
        // The Nexo form mirrors the ePAS one field for field; only the envelope class differs.
        response.MessageHeader = requestHeader.cloneAsResponse();
        response.DisplayResponse = buildDisplayResponse(request, buildResponse(null, null));
        return response;
    }

    public static NexoSaleToPOIResponse buildNexoDisplayResponse(MessageHeader requestHeader,
                                                                 DisplayRequest request,
                                                                 ErrorCondition errorCondition,
                                                                 String additionalResponse)
    {
        if (isNullRequest(request))
            return null;

        NexoSaleToPOIResponse response = new NexoSaleToPOIResponse();
        response.MessageHeader = requestHeader.cloneAsResponse();
        response.DisplayResponse = buildDisplayResponse(request, buildResponse(errorCondition, additionalResponse));
        return response;
    }

    // base

    private static boolean isNullRequest(DisplayRequest request)
    {
        // Logging here lets each public builder return null in one line without logging itself.
        if (request == null)
        {
            log.error("Error creating DisplayResponse message. DisplayRequest is null.");
            return true;
        }

        return false;
    }

    private static Response buildResponse(ErrorCondition errorCondition, String additionResponse)
    {
        Response response = new Response();
        // Result depends on errorCondition alone. For example, (null, "x") gives Success with no
        // AdditionalResponse, while a non-null condition gives Failure with both ErrorCondition
        // and AdditionalResponse set.
        response.Result = (errorCondition == null) ? Result.Success : Result.Failure;
        if (errorCondition != null)
        {
            response.ErrorCondition = errorCondition;
            response.AdditionalResponse = additionResponse;
        }

        return response;
    }

    private static DisplayResponse buildDisplayResponse(DisplayRequest request, Response response)
    {
        DisplayResponse displayResponse = new DisplayResponse();

        displayResponse.OutputResult = buildOutputResults(request, response);

        return displayResponse;
    }

    private static OutputResult[] buildOutputResults(DisplayRequest request, Response response)
    {
        List<OutputResult> list = new ArrayList<>();
        // request.DisplayOutput must be non-null, or the loop throws NullPointerException. An
        // empty array gives an empty OutputResult array. Order is kept, so two outputs yield two
        // results in the same order.
        for (DisplayOutput displayOutput : request.DisplayOutput)
        {
            // The same Response instance goes into every result, so changing it afterwards changes
            // what every OutputResult reports.
            OutputResult result = buildOutputResult(displayOutput, response);
            list.add(result);
        }

        return list.toArray(new OutputResult[list.size()]);
    }

    private static OutputResult buildOutputResult(DisplayOutput displayOutput, Response response)
    {
        OutputResult result = new OutputResult();
        // Device and InfoQualify are copied from each output, so every result echoes the device
        // and qualifier it answers.
        result.Device = displayOutput.Device;
        result.InfoQualify = displayOutput.InfoQualify;
        result.Response = response;

        return result;
    }
}
