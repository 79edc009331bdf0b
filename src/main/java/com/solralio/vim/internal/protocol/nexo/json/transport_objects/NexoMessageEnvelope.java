/*
 * Models the top-level JSON object of a Nexo message, which wraps either a SaleToPOIRequest or a
 * SaleToPOIResponse, and checks whether a parsed message is complete enough to handle. isValid
 * first requires a fully populated header. It then dispatches on the header's message category to
 * a payload check. That check also requires the header's class and type to fit the category, and
 * it requires the matching body with a non-null Result where responses carry one. The two
 * constructors each set one side only, but an envelope parsed from JSON can carry both sides or
 * neither, depending on the input.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageClass;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.NexoSaleToPOIResponse;

public class NexoMessageEnvelope {
    /**
     * The field names are capitalised to match the JSON keys directly, because the Gson instance
     * in the converter sets no naming policy.
     */
    private NexoSaleToPOIRequest SaleToPOIRequest;
    private NexoSaleToPOIResponse SaleToPOIResponse;

    public NexoMessageEnvelope(NexoSaleToPOIRequest request) {
        this.SaleToPOIRequest = request;
    }

    public NexoMessageEnvelope(NexoSaleToPOIResponse response) {
        this.SaleToPOIResponse = response;
    }

    /**
     * Returns true if either side is valid on its own. For example, an envelope with a request
     * that has no header and a well-formed response still passes. An envelope with neither side
     * set returns false.
     */
    public boolean isValid() {
        if ((SaleToPOIRequest != null && isValidRequestMessage(SaleToPOIRequest)) ||
                (SaleToPOIResponse != null && isValidResponseMessage(SaleToPOIResponse))) {
            return true;
        }
        return false;
    }

    private boolean isValidRequestMessage(NexoSaleToPOIRequest saleToPOIRequest) {
        if (isValidMessageHeader(saleToPOIRequest.MessageHeader) && isValidMessageContents(saleToPOIRequest)) {
            return true;
        }
        return false;
    }

    private boolean isValidResponseMessage(NexoSaleToPOIResponse saleToPOIResponse) {
        if (isValidMessageHeader(saleToPOIResponse.MessageHeader) && isValidMessageContents(saleToPOIResponse)) {
            return true;
        }
        return false;
    }

    /**
     * Either ServiceID or DeviceID is enough, but every other listed header field must be present.
     * Checking MessageCategory here also keeps the later switch statements from receiving a null
     * enum, because the && short-circuits before the contents check runs.
     */
    private boolean isValidMessageHeader(MessageHeader messageHeader) {
        if (messageHeader != null && messageHeader.MessageClass != null &&
                messageHeader.MessageCategory != null && messageHeader.MessageType != null &&
                (messageHeader.ServiceID != null || messageHeader.DeviceID != null) &&
                messageHeader.SaleID != null && messageHeader.POIID != null) {
            return true;
        }
        return false;
    }

    /**
     * Only Display, Input and Print (as device requests) and Event (as an event notification) are
     * accepted for requests. Any other category, such as Payment, reaches the default branch and
     * makes the request invalid.
     */
    private boolean isValidMessageContents(NexoSaleToPOIRequest saleToPOIRequest) {
        MessageHeader header = saleToPOIRequest.MessageHeader;
        switch (header.MessageCategory) {
            case Display:
                if (isDeviceRequest(header) && saleToPOIRequest.DisplayRequest != null) {
                    return true;
                } else {
                    return false;
                }
            case Event:
                if (isEventNotification(header) && saleToPOIRequest.EventNotification != null) {
                    return true;
                } else {
                    return false;
                }
            case Input:
                if (isDeviceRequest(header) && saleToPOIRequest.InputRequest != null) {
                    return true;
                } else {
                    return false;
                }
            case Print:
                if (isDeviceRequest(header) && saleToPOIRequest.PrintRequest != null) {
                    return true;
                } else {
                    return false;
                }
            default:
                break;
        }
        return false;
    }

    /**
     * Response validation covers device categories (Display, Input, Print) and service categories.
     * Event and any unlisted category fall to the default branch and return false.
     */
    private boolean isValidMessageContents(NexoSaleToPOIResponse saleToPOIResponse) {
        MessageHeader header = saleToPOIResponse.MessageHeader;
        switch (header.MessageCategory) {
            case Display:
                // Only the first OutputResult entry is checked. For example, an array of two whose
                // element [0] has a Response with a Result passes, even if element [1] is null. An
                // empty array fails.
                if (isDeviceResponse(header) && saleToPOIResponse.DisplayResponse != null &&
                        saleToPOIResponse.DisplayResponse.OutputResult != null &&
                        saleToPOIResponse.DisplayResponse.OutputResult.length > 0 &&
                        isValidResponse(saleToPOIResponse.DisplayResponse.OutputResult[0].Response)) {
                    return true;
                } else {
                    return false;
                }
            case Input:
                // Input responses need a non-null InputResult, because its Response is read
                // directly.
                if (isDeviceResponse(header) && saleToPOIResponse.InputResponse != null &&
                        saleToPOIResponse.InputResponse.InputResult != null &&
                        isValidResponse(saleToPOIResponse.InputResponse.InputResult.Response)) {
                    return true;
                } else {
                    return false;
                }
            case Print:
                if (isDeviceResponse(header) && saleToPOIResponse.PrintResponse != null &&
                        isValidResponse(saleToPOIResponse.PrintResponse.Response)) {
                    return true;
                } else {
                    return false;
                }
            // Every service category below follows the same rule: the header must be Service class
            // and Response type, the matching response body must be present, and its Response must
            // carry a Result.
            case Admin:
                if (isServiceResponse(header) && saleToPOIResponse.AdminResponse != null &&
                        isValidResponse(saleToPOIResponse.AdminResponse.Response)) {
                    return true;
                } else {
                    return false;
                }
            case BalanceInquiry:
                if (isServiceResponse(header) && saleToPOIResponse.BalanceInquiryResponse != null &&
                        isValidResponse(saleToPOIResponse.BalanceInquiryResponse.Response)) {
                    return true;
                } else {
                    return false;
                }
            case CardAcquisition:
                if (isServiceResponse(header) && saleToPOIResponse.CardAcquisitionResponse != null &&
                        isValidResponse(saleToPOIResponse.CardAcquisitionResponse.Response)) {
                    return true;
                } else {
                    return false;
                }
            case Diagnosis:
                if (isServiceResponse(header) && saleToPOIResponse.DiagnosisResponse != null &&
                        isValidResponse(saleToPOIResponse.DiagnosisResponse.Response)) {
                    return true;
                } else {
                    return false;
                }
            case EnableService:
                if (isServiceResponse(header) && saleToPOIResponse.EnableServiceResponse != null &&
                        isValidResponse(saleToPOIResponse.EnableServiceResponse.Response)) {
                    return true;
                } else {
                    return false;
                }
            case Login:
                if (isServiceResponse(header) && saleToPOIResponse.LoginResponse != null &&
                        isValidResponse(saleToPOIResponse.LoginResponse.Response)) {
                    return true;
                } else {
                    return false;
                }
            case Logout:
                if (isServiceResponse(header) && saleToPOIResponse.LogoutResponse != null &&
                        isValidResponse(saleToPOIResponse.LogoutResponse.Response)) {
                    return true;
                } else {
                    return false;
                }
            case Payment:
                if (isServiceResponse(header) && saleToPOIResponse.PaymentResponse != null &&
                        isValidResponse(saleToPOIResponse.PaymentResponse.Response)) {
                    return true;
                } else {
                    return false;
                }
            case Reconciliation:
                if (isServiceResponse(header) && saleToPOIResponse.ReconciliationResponse != null &&
                        isValidResponse(saleToPOIResponse.ReconciliationResponse.Response)) {
                    return true;
                } else {
                    return false;
                }
            case Reversal:
                if (isServiceResponse(header) && saleToPOIResponse.ReversalResponse != null &&
                        isValidResponse(saleToPOIResponse.ReversalResponse.Response)) {
                    return true;
                } else {
                    return false;
                }
            case TransactionStatus:
                if (isServiceResponse(header) && saleToPOIResponse.TransactionStatusResponse != null &&
                        isValidResponse(saleToPOIResponse.TransactionStatusResponse.Response)) {
                    return true;
                } else {
                    return false;
                }
            case AccountSelection:
                if (isServiceResponse(header) && saleToPOIResponse.AccountSelectionResponse != null &&
                        isValidResponse(saleToPOIResponse.AccountSelectionResponse.Response)) {
                    return true;
                } else {
                    return false;
                }
            case AccountOperationSelection:
                if (isServiceResponse(header) && saleToPOIResponse.AccountOperationSelectionResponse != null &&
                        isValidResponse(saleToPOIResponse.AccountOperationSelectionResponse.Response)) {
                    return true;
                } else {
                    return false;
                }
            default:
                break;
        }
        return false;
    }

    /**
     * The header's class and type are compared by enum identity, so a header whose class is
     * Service but whose type is Request fails this check.
     */
    private boolean isServiceResponse(MessageHeader header) {
        if (header.MessageClass == MessageClass.Service && header.MessageType == MessageType.Response) {
            return true;
        }
        return false;
    }

    private boolean isDeviceRequest(MessageHeader header) {
        if (header.MessageClass == MessageClass.Device && header.MessageType == MessageType.Request) {
            return true;
        }
        return false;
    }

    private boolean isDeviceResponse(MessageHeader header) {
        if (header.MessageClass == MessageClass.Device && header.MessageType == MessageType.Response) {
            return true;
        }
        return false;
    }

    /**
     * Event requests must be sent with the Event class and the Notification type.
     */
    private boolean isEventNotification(MessageHeader header) {
        if (header.MessageClass == MessageClass.Event && header.MessageType == MessageType.Notification) {
            return true;
        }
        return false;
    }

    /**
     * Only Result is required; the other fields of Response are not examined.
     */
    private boolean isValidResponse(Response response) {
        if (response != null && response.Result != null) {
            return true;
        }
        return false;
    }

    /**
     * Checks presence only, not validity. For a parsed envelope, isRequest and isResponse can both
     * be true, or both false.
     */
    public boolean isRequest() {
        if (SaleToPOIRequest != null) {
            return true;
        }
        return false;
    }

    public boolean isResponse() {
        if (SaleToPOIResponse != null) {
            return true;
        }
        return false;
    }

    public NexoSaleToPOIRequest getRequest() {
        return SaleToPOIRequest;
    }

    public NexoSaleToPOIResponse getResponse() {
        return SaleToPOIResponse;
    }
}
