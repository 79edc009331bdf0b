/*
 * Wraps either a sale-to-POI request or a response in one envelope and checks that what it holds
 * hangs together. isValid accepts the envelope when the request or the response passes two stages.
 * First the header must carry class, category, type, SaleID, POIID and at least one of ServiceID
 * or DeviceID. Then the category decides which body field must be present and which class and type
 * pair the header must show, and responses must also carry a Response with a non-null Result.
 * isRequest, isResponse and the getters let callers branch on which side is set.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageClass;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.EpasSaleToPOIResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

/**
 * Entity that covers large set of possible data
 * structures that may be transferred between POS and VIM
 */
public class EpasMessageEnvelope {

    /**
     * The converter builds Gson without a naming policy, so these field names are used as the JSON
     * keys as they stand, and renaming them changes what is written and read.
     */
    private EpasSaleToPOIRequest SaleToPOIRequest;
    private EpasSaleToPOIResponse SaleToPOIResponse;

    /**
     * Constructor. Used for message creation with a request.
     * @param req request to wrap in the envelope
     */
    public EpasMessageEnvelope(EpasSaleToPOIRequest req){
        // Only the request side is set, and the response field stays null, so isRequest returns
        // true and isResponse returns false.
        this.SaleToPOIRequest = req;
    }
    /**
     * Constructor. Used for message creation with a response.
     * @param resp response to wrap in the envelope
     */
    public EpasMessageEnvelope(EpasSaleToPOIResponse resp){
        // Only the response side is set, and the request field stays null.
        this.SaleToPOIResponse = resp;
    }





    /**
     * Validates message envelope for consistency
     */
    public boolean isValid() {
        // && binds tighter than ||, so this reads as (request present and valid) or (response
        // present and valid). If both are set, a valid response is enough even when the request
        // fails. The null checks come first so the helpers never receive a null message.
        if(SaleToPOIRequest != null && isValidRequestMessage(SaleToPOIRequest) ||
                SaleToPOIResponse != null && isValidResponseMessage(SaleToPOIResponse)){
            return true;
        }

        return false;
    }

    /**
     * Short-circuiting matters here: isValidMessageContents reads MessageCategory without a null
     * check and switches on it, so it may only run once the header checks have passed.
     */
    private boolean isValidRequestMessage(EpasSaleToPOIRequest message) {
        if(isValidMessageHeader(message.MessageHeader) && isValidMessageContents(message)){
            return true;
        }
        return false;
    }

    private boolean isValidResponseMessage(EpasSaleToPOIResponse message) {
        if(isValidMessageHeader(message.MessageHeader) && isValidMessageContents(message)){
            return true;
        }

        return false;
    }

    /**
     * Either identifier is enough. A header with DeviceID set, ServiceID null and every other
     * field present passes, while one missing both identifiers fails.
     */
    private boolean isValidMessageHeader(MessageHeader messageHeader) {
        if(messageHeader != null &&
                messageHeader.MessageClass != null &&
                messageHeader.MessageCategory != null &&
                messageHeader.MessageType != null &&
                (messageHeader.ServiceID != null || messageHeader.DeviceID != null) &&
                messageHeader.SaleID != null &&
                messageHeader.POIID != null){
            return true;
        }

        return false;
    }

    /**
     * Requests are accepted only for Display, Input and Print, which need a Device/Request header,
     * and for Event, which needs an Event/Notification header. The matching body field must also
     * be non-null. MessageCategory is known to be non-null because the header was checked first.
     */
    private boolean isValidMessageContents(EpasSaleToPOIRequest message) {
        MessageHeader messageHeader = message.MessageHeader;
        switch(messageHeader.MessageCategory){
            case Display:
                return isDeviceRequest(messageHeader) &&
                        message.DisplayRequest != null ? true : false;

            case Event:
                return isEventNotification(messageHeader) &&
                        message.EventNotification != null ? true : false;


            case Input:
                return isDeviceRequest(messageHeader) &&
                        message.InputRequest != null ? true : false;



            case Print:
                return isDeviceRequest(messageHeader) &&
                        message.PrintRequest != null ? true : false;


            // Any other request category, such as Payment, makes the request invalid.
            default:
                return false;
        }
    }

    /**
     * Service categories need a Service/Response header, and Display, Input and Print need a
     * Device/Response header. In every accepted case the body must exist and its Response must
     * have a non-null Result.
     */
    private boolean isValidMessageContents(EpasSaleToPOIResponse message) {
        MessageHeader messageHeader = message.MessageHeader;
        switch(messageHeader.MessageCategory){
            case Admin:
                return isServiceResponse(messageHeader) &&
                        message.AdminResponse != null &&
                        isValidResponse(message.AdminResponse.Response) ? true : false;


            case BalanceInquiry:
                return isServiceResponse(messageHeader) &&
                        message.BalanceInquiryResponse != null &&
                        isValidResponse(message.BalanceInquiryResponse.Response) ? true : false;


            case CardAcquisition:
                return isServiceResponse(messageHeader) &&
                        message.CardAcquisitionResponse != null &&
                        isValidResponse(message.CardAcquisitionResponse.Response) ? true : false;


            // Only the first OutputResult entry is checked, and an empty array is rejected. With
            // two entries where only [0] has a Result, the response still passes.
            case Display:
                return  isDeviceResponse(messageHeader) &&
                        message.DisplayResponse != null &&
                        (message.DisplayResponse.OutputResult != null
                        && message.DisplayResponse.OutputResult.length > 0
                        && isValidResponse(message.DisplayResponse.OutputResult[0].Response))
                        ? true : false;


            case Diagnosis:
                return isServiceResponse(messageHeader) &&
                        message.DiagnosisResponse != null &&
                        isValidResponse(message.DiagnosisResponse.Response) ? true : false;


            case EnableService:
                return isServiceResponse(messageHeader) &&
                        message.EnableServiceResponse != null &&
                        isValidResponse(message.EnableServiceResponse.Response) ? true : false;


            // No Response from ePAS Event Notification
            case Input:
                // InputResult is a single object rather than an array, so its own Response is
                // checked directly.
                return isDeviceResponse(messageHeader) &&
                        message.InputResponse != null &&
                        (message.InputResponse.InputResult != null &&
                        isValidResponse(message.InputResponse.InputResult.Response))
                        ? true : false;


            case Login:
                return isServiceResponse(messageHeader) &&
                        message.LoginResponse != null &&
                        isValidResponse(message.LoginResponse.Response) ? true : false;


            case Logout:
                return isServiceResponse(messageHeader) &&
                        message.LogoutResponse != null &&
                        isValidResponse(message.LogoutResponse.Response) ? true : false;


            case Payment:
                return isServiceResponse(messageHeader) &&
                        message.PaymentResponse != null &&
                        isValidResponse(message.PaymentResponse.Response) ? true : false;


            // Unlike Display, PrintResponse carries its Response directly, with no result array.
            case Print:
                return isDeviceResponse(messageHeader) &&
                        message.PrintResponse != null &&
                        isValidResponse(message.PrintResponse.Response)
                        ? true : false;


            case Reconciliation:
                return isServiceResponse(messageHeader) &&
                        message.ReconciliationResponse != null &&
                        isValidResponse(message.ReconciliationResponse.Response)
                        ? true : false;


            case Reversal:
                return isServiceResponse(messageHeader) &&
                        message.ReversalResponse != null &&
                        isValidResponse(message.ReversalResponse.Response)
                        ? true : false;


            case TransactionStatus:
                return isServiceResponse(messageHeader) &&
                        message.TransactionStatusResponse != null &&
                        isValidResponse(message.TransactionStatusResponse.Response)
                        ? true : false;


            case AccountSelection:
                return isServiceResponse(messageHeader) &&
                        message.AccountSelectionResponse != null &&
                        isValidResponse(message.AccountSelectionResponse.Response)
                        ? true : false;
      
            case AccountOperationSelection:
                return isServiceResponse(messageHeader) &&
                        message.AccountOperationSelectionResponse != null &&
                        isValidResponse(message.AccountOperationSelectionResponse.Response)
                        ? true : false;


            // Event and any category not listed here make a response invalid.
            default:
                return false;
        }
    }

    /**
     * Both the class and the type must match. A Service/Request header returns false.
     */
    private boolean isServiceResponse(MessageHeader header) {
        if(header.MessageClass == MessageClass.Service &&
                header.MessageType == MessageType.Response){
            return true;
        }
        return false;
    }

    /**
     * Used only for request categories; a Device header with type Response fails here.
     */
    private boolean isDeviceRequest(MessageHeader header) {
        if(header.MessageClass == MessageClass.Device &&
                header.MessageType == MessageType.Request){
            return true;
        }
        return false;
    }

    private boolean isDeviceResponse(MessageHeader header) {
        if(header.MessageClass == MessageClass.Device &&
                header.MessageType == MessageType.Response){
            return true;
        }
        return false;
    }

    /**
     * Event requests must be notifications of class Event; no other pairing is accepted.
     */
    private boolean isEventNotification(MessageHeader header) {
        if(header.MessageClass == MessageClass.Event &&
                header.MessageType == MessageType.Notification){
            return true;
        }
        return false;
    }

    /**
     * Only the presence of Result is checked, not its value, so a failure result still counts as
     * valid.
     */
    private boolean isValidResponse(Response response) {
        if(response != null &&
                response.Result != null) {
            return true;

        }
        return false;
    }

    /**
     * Reports only that a request is present, not that it is valid. An envelope read from JSON may
     * have neither side set, or both.
     */
    public boolean isRequest() {
        if(SaleToPOIRequest != null){
            return true;
        }
        return false;
    }

    /**
     * Like isRequest, this is a presence check only; call isValid to check the contents.
     */
    public boolean isResponse() {
        if(SaleToPOIResponse != null){
            return true;
        }
        return false;
    }

    /**
     * Returns the wrapped object itself, so changes made through it are seen by this envelope.
     */
    public EpasSaleToPOIRequest getRequest() {
        return SaleToPOIRequest;
    }

    public EpasSaleToPOIResponse getResponse() {
        return SaleToPOIResponse;
    }
}
