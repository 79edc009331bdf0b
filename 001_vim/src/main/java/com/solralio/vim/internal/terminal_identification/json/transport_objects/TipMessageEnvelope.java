/*
 * Holds a POI identification request or response for JSON transport and checks whether the carried
 * message has the fields the exchange needs. Each constructor fills one field, but the converter's
 * default Gson fills both fields from JSON keys of the same names, so either, both or none may be
 * set. isValid accepts the envelope if any message present passes its own checks; isRequest and
 * isResponse test presence alone, not validity.
 */
package com.solralio.vim.internal.terminal_identification.json.transport_objects;

import com.solralio.vim.internal.terminal_identification.json.transport_objects.common.TIPProtocol;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.request.POIIdentificationRequest;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.response.POIIdentificationResponse;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.response.TIPResponse;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.response.TIPResult;

/**
 * Class used for transferring request or response.
 */

public class TipMessageEnvelope {

    /**
     * Under Gson's default naming these field names are the JSON keys, so renaming them changes
     * the wire format.
     */
    private POIIdentificationRequest POIIdentificationRequest;
    private POIIdentificationResponse POIIdentificationResponse;

    public TipMessageEnvelope(POIIdentificationRequest request) {
        this.POIIdentificationRequest = request;
    }

    public TipMessageEnvelope(POIIdentificationResponse response) {
        this.POIIdentificationResponse = response;
    }

    public boolean isValid() {

        // When both messages are set, one valid message is enough; for example, a request with an
        // empty serial number beside a valid response still returns true.
        if ((POIIdentificationRequest != null && isValidRequestMessage(POIIdentificationRequest))
                || (POIIdentificationResponse != null && isValidResponseMessage(POIIdentificationResponse))) {

            return true;
        }

        return false;
    }

    private boolean isValidRequestMessage(POIIdentificationRequest POIIdentificationRequest) {

        // A request needs a non-empty terminal serial number and a non-empty protocol name and
        // version; a null at any step of these paths counts as missing.
        if (hasTerminalSerialNumber(POIIdentificationRequest)
                && hasProtocolNameAndVersion(POIIdentificationRequest)) {

            return true;
        } else {
            return false;
        }
    }

    private boolean hasTerminalSerialNumber(POIIdentificationRequest POIIdentificationRequest) {

        if (POIIdentificationRequest.POITerminal != null
                && POIIdentificationRequest.POITerminal.POISerialNumber != null
                && !POIIdentificationRequest.POITerminal.POISerialNumber.isEmpty()) {

            return true;
        } else {
            return false;
        }
    }

    private boolean hasProtocolNameAndVersion(POIIdentificationRequest POIIdentificationRequest) {

        if (POIIdentificationRequest.Protocol != null
                && POIIdentificationRequest.Protocol.Name != null
                && !POIIdentificationRequest.Protocol.Name.isEmpty()
                && POIIdentificationRequest.Protocol.Version != null
                && !POIIdentificationRequest.Protocol.Version.isEmpty()) {

            return true;
        } else {
            return false;
        }
    }

    private boolean isValidResponseMessage(POIIdentificationResponse POIIdentificationResponse) {

        if (hasValidResponse(POIIdentificationResponse.Response)
                && hasValidChosenProtocol(POIIdentificationResponse.ChosenProtocol)) {

            return true;
        } else {
            return false;
        }
    }

    private boolean hasValidResponse(TIPResponse response) {

        // Success needs nothing more, while Failure passes only with a non-null ErrorCondition;
        // Failure with a null ErrorCondition, a null Result or any other Result value is rejected.
        if (response != null
                && (response.Result == TIPResult.Success
                || (response.Result == TIPResult.Failure && response.ErrorCondition != null))) {

            return true;
        } else {
            return false;
        }
    }

    private boolean hasValidChosenProtocol(TIPProtocol chosenProtocol) {

        // A missing chosen protocol passes; only a protocol that is present with a null or empty
        // name or version is rejected.
        if (chosenProtocol != null
                && (chosenProtocol.Name == null || chosenProtocol.Name.isEmpty()
                || chosenProtocol.Version == null || chosenProtocol.Version.isEmpty())) {

            return false;
        } else {
            return true;
        }
    }

    /**
     * True for any non-null request, even one that would fail isValid.
     */
    public boolean isRequest() {

        if (POIIdentificationRequest != null) {

            return true;
        }

        return false;
    }

    public boolean isResponse() {

        if (POIIdentificationResponse != null) {

            return true;
        }

        return false;
    }

    public POIIdentificationRequest getRequest() {
        return POIIdentificationRequest;
    }

    public POIIdentificationResponse getResponse() {
        return POIIdentificationResponse;
    }
}
