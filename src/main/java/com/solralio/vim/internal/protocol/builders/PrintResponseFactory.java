/*
 * Builds the reply to a received print request as an Epas or a Nexo envelope, reporting success or
 * failure. Each public method first checks the request and returns null after logging when it is
 * absent. It then derives the header from the incoming one via cloneAsResponse and assembles the
 * body through buildResponse and buildPrintResponse. The four public methods differ only in
 * envelope type and in whether an error condition is passed.
 */
package com.solralio.vim.internal.protocol.builders;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.EpasSaleToPOIResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.ErrorCondition;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Result;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.print.PrintResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.NexoSaleToPOIResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrintResponseFactory {

	private static final Logger logger = LoggerFactory.getLogger(PrintResponseFactory.class);

	private PrintResponseFactory() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Callers must handle a null return for a null request; the header is not checked, so a null
	 * header throws NullPointerException.
	 */
	public static EpasSaleToPOIResponse createPrintResponse(MessageHeader header,
	                                                        PrintRequest request) {
		if (isRequestMissing(request)) {
			return null;
		}
		EpasSaleToPOIResponse response = new EpasSaleToPOIResponse();
		response.MessageHeader = header.cloneAsResponse();
		response.PrintResponse = buildPrintResponse(request, buildResponse(null, null));
		return response;
	}

	public static EpasSaleToPOIResponse createPrintResponseWithError(MessageHeader header, PrintRequest request,
	                                                                 ErrorCondition errorCondition, String additionalResponse) {
		if (isRequestMissing(request)) {
			return null;
		}
		EpasSaleToPOIResponse response = new EpasSaleToPOIResponse();
		response.MessageHeader = header.cloneAsResponse();
		response.PrintResponse = buildPrintResponse(request, buildResponse(errorCondition, additionalResponse));
		return response;
	}

	public static NexoSaleToPOIResponse createNexoPrintResponse(MessageHeader header,
	                                                            PrintRequest request) {
		if (isRequestMissing(request)) {
			return null;
		}
		NexoSaleToPOIResponse response = new NexoSaleToPOIResponse();
		response.MessageHeader = header.cloneAsResponse();
		response.PrintResponse = buildPrintResponse(request, buildResponse(null, null));
		return response;
	}

	public static NexoSaleToPOIResponse createNexoPrintResponseWithError(MessageHeader header, PrintRequest request,
	                                                                     ErrorCondition errorCondition, String additionalResponse) {
		if (isRequestMissing(request)) {
			return null;
		}
		NexoSaleToPOIResponse response = new NexoSaleToPOIResponse();
		response.MessageHeader = header.cloneAsResponse();
		response.PrintResponse = buildPrintResponse(request, buildResponse(errorCondition, additionalResponse));
		return response;
	}

	private static boolean isRequestMissing(PrintRequest request) {
		if (request == null) {
			logger.error("Error creating PrintResponse message. PrintRequest is null.");
			return true;
		}
		return false;
	}

	private static Response buildResponse(ErrorCondition errorCondition, String additionalResponse) {
		Response response = new Response();
		// The result depends on errorCondition alone. Null means Success and additionalResponse is
		// discarded; any non-null condition means Failure and both values are copied. Example:
		// (null, "text") yields Success with no additional response, even through the WithError
		// methods.
		response.Result = errorCondition == null ? Result.Success : Result.Failure;
		if (errorCondition != null) {
			response.ErrorCondition = errorCondition;
			response.AdditionalResponse = additionalResponse;
		}
		return response;
	}

	private static PrintResponse buildPrintResponse(PrintRequest request, Response response) {
		PrintResponse pr = new PrintResponse();
		// Echoes the request's document qualifier so the reply names the same document type;
		// request.PrintOutput must be non-null or this throws NullPointerException.
		pr.DocumentQualifier = request.PrintOutput.DocumentQualifier;
		pr.Response = response;
		return pr;
	}

}
