/*
 * Holds either the request or the response half of a terminal message and decides whether a parsed
 * message is structurally complete. The two constructors each fill exactly one half, but Gson
 * deserialization can fill both halves or neither. isValid accepts the envelope if either half
 * passes. It first checks the shared header fields, then switches on MessageCategory to require
 * the matching class/type pair and the matching body object. For responses it also requires a body
 * Response with a non-null Result. isRequest and isResponse test only for presence and do not
 * check validity.
 */
package com.solralio.vim.internal.protocol.gpa.json.transport_objects;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageClass;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;
import com.solralio.vim.internal.protocol.gpa.json.transport_objects.request.GpaSaleToPOIRequest;
import com.solralio.vim.internal.protocol.gpa.json.transport_objects.response.GpaSaleToPOIResponse;

public class GpaMessageEnvelope {
    /**
     * The capitalised field names are used directly as the JSON keys, because the converter sets
     * no naming policy.
     */
    private GpaSaleToPOIRequest SaleToPOIRequest;
    private GpaSaleToPOIResponse SaleToPOIResponse;

    public GpaMessageEnvelope(GpaSaleToPOIRequest request) {
        SaleToPOIRequest = request;
    }

    public GpaMessageEnvelope(GpaSaleToPOIResponse response) {
        SaleToPOIResponse = response;
    }

    public boolean isValid() {
        // If a request is present but invalid, evaluation still falls through to the response
        // half, so one valid half is enough.
        return (SaleToPOIRequest != null && isValidRequestMessage(SaleToPOIRequest))
                || (SaleToPOIResponse != null && isValidResponseMessage(SaleToPOIResponse));
    }

    private boolean isValidRequestMessage(GpaSaleToPOIRequest saleToPOIRequest) {
        // The header check must run first. Short-circuiting guarantees a non-null MessageCategory
        // before the switch in isValidMessageContents, where a null enum would throw.
        return isValidMessageHeader(saleToPOIRequest.MessageHeader) && isValidMessageContents(saleToPOIRequest);
    }

    private boolean isValidResponseMessage(GpaSaleToPOIResponse saleToPOIResponse) {
        return isValidMessageHeader(saleToPOIResponse.MessageHeader) && isValidMessageContents(saleToPOIResponse);
    }

    private boolean isValidMessageHeader(MessageHeader messageHeader) {
        // A header needs at least one of ServiceID or DeviceID, but not both. SaleID and POIID are
        // always required.
        return messageHeader != null
                && messageHeader.MessageClass != null
                && messageHeader.MessageCategory != null
                && messageHeader.MessageType != null
                && (messageHeader.ServiceID != null || messageHeader.DeviceID != null)
                && messageHeader.SaleID != null
                && messageHeader.POIID != null;
    }

    private boolean isValidMessageContents(GpaSaleToPOIRequest saleToPOIRequest) {
        MessageHeader header = saleToPOIRequest.MessageHeader;
        // Only Display, Input and Print device requests and Event notifications are accepted as
        // requests. Every other category is rejected.
        switch (header.MessageCategory) {
            case Display:
                return isDeviceRequest(header) && saleToPOIRequest.DisplayRequest != null;
            case Event:
                return isEventNotification(header) && saleToPOIRequest.EventNotification != null;
            case Input:
                return isDeviceRequest(header) && saleToPOIRequest.InputRequest != null;
            case Print:
                return isDeviceRequest(header) && saleToPOIRequest.PrintRequest != null;
            default:
                return false;
        }
    }

    private boolean isValidMessageContents(GpaSaleToPOIResponse saleToPOIResponse) {
        MessageHeader header = saleToPOIResponse.MessageHeader;
        switch (header.MessageCategory) {
            case Display:
                // Only the first OutputResult entry is examined. An empty array fails the length
                // check before indexing.
                return isDeviceResponse(header) && saleToPOIResponse.DisplayResponse != null
                        && saleToPOIResponse.DisplayResponse.OutputResult != null
                        && saleToPOIResponse.DisplayResponse.OutputResult.length > 0
                        && isValidResponse(saleToPOIResponse.DisplayResponse.OutputResult[0].Response);
            case Input:
                return isDeviceResponse(header) && saleToPOIResponse.InputResponse != null
                        && saleToPOIResponse.InputResponse.InputResult != null
                        && isValidResponse(saleToPOIResponse.InputResponse.InputResult.Response);
            case Print:
                return isDeviceResponse(header) && saleToPOIResponse.PrintResponse != null
                        && isValidResponse(saleToPOIResponse.PrintResponse.Response);
            // From Admin onward every category requires a Service/Response header. For example, a
            // Payment header with MessageClass Service, MessageType Response and a PaymentResponse
            // whose Response.Result is set is valid. The same message with MessageClass Device
            // returns false.
            case Admin:
                return isServiceResponse(header) && saleToPOIResponse.AdminResponse != null
                        && isValidResponse(saleToPOIResponse.AdminResponse.Response);
            case BalanceInquiry:
                return isServiceResponse(header) && saleToPOIResponse.BalanceInquiryResponse != null
                        && isValidResponse(saleToPOIResponse.BalanceInquiryResponse.Response);
            case CardAcquisition:
                return isServiceResponse(header) && saleToPOIResponse.CardAcquisitionResponse != null
                        && isValidResponse(saleToPOIResponse.CardAcquisitionResponse.Response);
            case Diagnosis:
                return isServiceResponse(header) && saleToPOIResponse.DiagnosisResponse != null
                        && isValidResponse(saleToPOIResponse.DiagnosisResponse.Response);
            case EnableService:
                return isServiceResponse(header) && saleToPOIResponse.EnableServiceResponse != null
                        && isValidResponse(saleToPOIResponse.EnableServiceResponse.Response);
            case Login:
                return isServiceResponse(header) && saleToPOIResponse.LoginResponse != null
                        && isValidResponse(saleToPOIResponse.LoginResponse.Response);
            case Logout:
                return isServiceResponse(header) && saleToPOIResponse.LogoutResponse != null
                        && isValidResponse(saleToPOIResponse.LogoutResponse.Response);
            case Payment:
                return isServiceResponse(header) && saleToPOIResponse.PaymentResponse != null
                        && isValidResponse(saleToPOIResponse.PaymentResponse.Response);
            case Reconciliation:
                return isServiceResponse(header) && saleToPOIResponse.ReconciliationResponse != null
                        && isValidResponse(saleToPOIResponse.ReconciliationResponse.Response);
            case Reversal:
                return isServiceResponse(header) && saleToPOIResponse.ReversalResponse != null
                        && isValidResponse(saleToPOIResponse.ReversalResponse.Response);
            case TransactionStatus:
                return isServiceResponse(header) && saleToPOIResponse.TransactionStatusResponse != null
                        && isValidResponse(saleToPOIResponse.TransactionStatusResponse.Response);
            default:
                return false;
        }
    }

    private boolean isServiceResponse(MessageHeader header) {
        return header.MessageClass == MessageClass.Service && header.MessageType == MessageType.Response;
    }

    private boolean isDeviceRequest(MessageHeader header) {
        return header.MessageClass == MessageClass.Device && header.MessageType == MessageType.Request;
    }

    private boolean isDeviceResponse(MessageHeader header) {
        return header.MessageClass == MessageClass.Device && header.MessageType == MessageType.Response;
    }

    private boolean isEventNotification(MessageHeader header) {
        return header.MessageClass == MessageClass.Event && header.MessageType == MessageType.Notification;
    }

    private boolean isValidResponse(Response response) {
        // Result is the only field of a response body that validity depends on.
        return response != null && response.Result != null;
    }

    /**
     * Reports presence only. A parsed envelope may return true here and from isResponse at the
     * same time.
     */
    public boolean isRequest() {
        return SaleToPOIRequest != null;
    }

    public boolean isResponse() {
        return SaleToPOIResponse != null;
    }

    public GpaSaleToPOIRequest getRequest() {
        return SaleToPOIRequest;
    }

    public GpaSaleToPOIResponse getResponse() {
        return SaleToPOIResponse;
    }
}
