/*
 * Builds API results and requests from print messages of the terminal and passes them to listeners
 * found in the ECR session. The response path takes the listener with takeListener, which also
 * clears the pending cancel request, and then branches on the response result. The request path
 * only looks the listener up with findListener and also hands over the PrintContext. Failures from
 * a response and failures raised by the caller both end in deliverFailure, so they are logged and
 * delivered the same way. Each callback is passed to ListenerSupport.notifyOnNewThread rather than
 * invoked directly.
 */
package com.solralio.vim.internal.protocol.common.handlers;

import com.solralio.vim.api.common.DocumentType;
import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.device_requests.print.PrintContent;
import com.solralio.vim.api.device_requests.print.PrintFormatType;
import com.solralio.vim.api.device_requests.print.PrintRequestData;
import com.solralio.vim.api.listeners.PrintRequestListener;
import com.solralio.vim.api.listeners.PrintResultListener;
import com.solralio.vim.api.parameters.PrintParameters;
import com.solralio.vim.api.results.PrintFailureResult;
import com.solralio.vim.api.results.PrintResult;
import com.solralio.vim.internal.convert.ProtocolMapper;
import com.solralio.vim.internal.protocol.PrintContext;
import com.solralio.vim.internal.protocol.SaleStateHandler;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputContent;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputFormat;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.DocumentQualifier;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintOutput;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.print.PrintResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for print: the response of the terminal to a print request of the ECR, or a
 * failure raised before one arrives, goes to the caller's PrintResultListener; a print request of
 * the terminal goes to the pending job's PrintRequestListener.
 */
public class PrintHandler {

    private static final Logger logger = LoggerFactory.getLogger(PrintHandler.class);

    /**
     * Throwing here means even a reflective call cannot create an instance, because every member
     * is static.
     */
    private PrintHandler() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The print request of the ECR is the device request, held as the pending cancel request; it is
     * cleared on every path, before any result is built or delivered.
     */
    public static void handle(SaleStateHandler session, MessageHeader requestHeader, PrintRequest printRequest,
                              MessageHeader responseHeader, PrintResponse printResponse) {
        PrintResultListener listener = ListenerSupport.takeListener(session, PrintResultListener.class,
                session::clearPendingCancelRequest, logger, responseHeader, "PrintResponse");
        // With no listener nothing is built or delivered, and the response is dropped at this
        // point.
        if (listener == null) {
            return;
        }

        // Only Success and Failure reach a listener; any other result is logged and the listener
        // gets no callback.
        switch (printResponse.Response.Result) {
            case Success: {
                // A print success carries nothing beyond the ids: the header's SaleID becomes the
                // ECR id and its POIID the terminal id, the same mapping used throughout this
                // class.
                PrintResult result = new PrintResult.Builder()
                        .ecrId(responseHeader.SaleID)
                        .terminalId(responseHeader.POIID)
                        .build();
                logger.info("TerminalId: {}, EcrId: {}, Print success: {}", result.getTerminalId(), result.getEcrId(), result);
                ListenerSupport.notifyOnNewThread(() -> listener.onSuccess(result));
                break;
            }
            case Failure: {
                // ProtocolMapper turns ErrorCondition into a FailureErrorType using the header at
                // hand, and AdditionalResponse is passed on unchanged as the reason text.
                PrintFailureResult result = new PrintFailureResult.Builder()
                        .ecrId(responseHeader.SaleID)
                        .terminalId(responseHeader.POIID)
                        .error(ProtocolMapper.toFailureErrorType(printResponse.Response.ErrorCondition, responseHeader))
                        .additionalReason(printResponse.Response.AdditionalResponse)
                        .build();
                deliverFailure(listener, result);
                break;
            }
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unhandled PrintResponse result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, printResponse.Response.Result);
                break;
        }
    }

    /**
     * For failures found before any response exists: there is no header, so the ECR id comes from
     * the parameters and the terminal id from the caller, and no session state is touched here.
     */
    public static void notifyFailure(PrintParameters parameters, String terminalId, PrintResultListener listener,
                                     FailureErrorType errorType, String message) {
        PrintFailureResult result = new PrintFailureResult.Builder()
                .ecrId(parameters.getEcrId())
                .terminalId(terminalId)
                .error(errorType)
                .additionalReason(message)
                .build();
        deliverFailure(listener, result);
    }

    /**
     * A print request of the terminal, received during a service dialogue, goes to the pending
     * job's listener together with the PrintContext through which the ECR reports the outcome.
     */
    public static void handle(SaleStateHandler session, MessageHeader requestHeader, PrintRequest printRequest,
                              PrintContext printContext) {
        // findListener gets no clearing callback, so unlike the response path the session's
        // pending state is left as it is.
        PrintRequestListener listener = ListenerSupport.findListener(session, PrintRequestListener.class,
                logger, requestHeader, "PrintRequest");
        if (listener == null) {
            return;
        }

        PrintOutput printOutput = printRequest.PrintOutput;
        // The document type is null when the qualifier is missing or unmapped, and the build goes
        // on regardless.
        PrintRequestData request = new PrintRequestData.Builder()
                .ecrId(requestHeader.SaleID)
                .terminalId(requestHeader.POIID)
                .documentType(toDocumentType(printOutput.DocumentQualifier))
                // A null flag means false, as for payment receipts.
                .integratedPrint(printOutput.IntegratedPrintFlag != null && printOutput.IntegratedPrintFlag)
                .signatureRequired(printOutput.RequiredSignatureFlag != null && printOutput.RequiredSignatureFlag)
                .content(toPrintContent(printOutput.OutputContent))
                .build();
        logger.info("TerminalId: {}, EcrId: {}, Print request: {}", request.getTerminalId(), request.getEcrId(), request);
        // The listener receives the PrintContext together with the request; this method sends
        // nothing back to the terminal.
        ListenerSupport.notifyOnNewThread(() -> listener.onPrintRequest(request, printContext));
    }

    /**
     * Maps constants of equal name. The default branch is reached only by a DocumentQualifier
     * constant not listed here, and both it and a null qualifier return null after logging.
     */
    private static DocumentType toDocumentType(DocumentQualifier documentQualifier) {
        if (documentQualifier == null) {
            logger.error("DocumentQualifier is null");
            return null;
        }
        switch (documentQualifier) {
            case CashierReceipt:
                return DocumentType.CashierReceipt;
            case CustomerReceipt:
                return DocumentType.CustomerReceipt;
            case Document:
                return DocumentType.Document;
            default:
                logger.error("Unknown DocumentQualifier: '{}'", documentQualifier);
                return null;
        }
    }

    /**
     * Only text and predefined content can be printed by the ECR; MessageRef on the protocol side
     * corresponds to the Predefined API format.
     */
    private static PrintContent toPrintContent(OutputContent outputContent) {
        // format stays null for any OutputFormat other than Text and MessageRef, and the content
        // is still built rather than rejected.
        PrintFormatType format = null;
        if (outputContent.OutputFormat == OutputFormat.Text) {
            format = PrintFormatType.Text;
        } else if (outputContent.OutputFormat == OutputFormat.MessageRef) {
            format = PrintFormatType.Predefined;
        } else {
            logger.error("Unsupported OutputFormat for PrintOutput content: '{}'", outputContent.OutputFormat);
        }
        // Text and predefined content are both converted whatever the format, so a reader of
        // PrintContent must use the format to choose which one applies.
        return new PrintContent.Builder()
                .format(format)
                .text(ProtocolMapper.toContentText(outputContent.OutputText))
                .predefined(ProtocolMapper.toContentPredefined(outputContent.PredefinedContent))
                .build();
    }

    /**
     * Shared by handle and notifyFailure so that both failure paths log the same line before the
     * listener is notified.
     */
    private static void deliverFailure(PrintResultListener listener, PrintFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, Print failure: {}", result.getTerminalId(), result.getEcrId(), result);
        ListenerSupport.notifyOnNewThread(() -> listener.onFailure(result));
    }
}
