/*
 * Holds either an identification request or a response as the top-level JSON object of terminal
 * identification. Each constructor fills exactly one field, but an envelope built by Gson may have
 * either, both or neither set. isValid requires a request to have a non-empty serial number and a
 * non-empty protocol name and version, while any non-null response counts as valid.
 */
package com.solralio.vim.internal.terminal_identification.json.transport_objects;

import com.solralio.vim.internal.terminal_identification.json.transport_objects.request.POIIdentificationRequest;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.response.POIIdentificationResponse;

public class TIPMessageEnvelope {
    /**
     * Gson uses these field names as the JSON keys, so renaming them changes the wire format.
     */
    private POIIdentificationRequest POIIdentificationRequest;
    private POIIdentificationResponse POIIdentificationResponse;

    public TIPMessageEnvelope(POIIdentificationRequest request) {
        POIIdentificationRequest = request;
    }

    public TIPMessageEnvelope(POIIdentificationResponse response) {
        this.POIIdentificationResponse = response;
    }

    /**
     * True if the request passes both checks or if any response is present; for example, an
     * envelope whose request lacks a serial number but which also carries a response still returns
     * true.
     */
    public boolean isValid() {
        if ((POIIdentificationRequest != null && isValidRequest(POIIdentificationRequest)) ||
                POIIdentificationResponse != null) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isValidRequest(POIIdentificationRequest request) {
        if (hasTerminalSerialNumber(request) && hasProtocolNameAndVersion(request)) {
            return true;
        }
        return false;
    }

    private boolean hasTerminalSerialNumber(POIIdentificationRequest request) {
        if ((request.POITerminal != null && request.POITerminal.POISerialNumber != null) && (!request.POITerminal.POISerialNumber.isEmpty()))
            return true;
        return false;
    }

    /**
     * Both name and version must be non-null and non-empty; SupportedProtocols is not examined.
     */
    private boolean hasProtocolNameAndVersion(POIIdentificationRequest request) {
        if ((request.Protocol != null &&
                request.Protocol.Name != null &&
                !request.Protocol.Name.isEmpty()) &&
                (request.Protocol.Version != null &&
                        !request.Protocol.Version.isEmpty())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isRequest() {
        if (POIIdentificationRequest != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isResponse() {
        if (POIIdentificationResponse != null) {
            return true;
        } else {
            return false;
        }
    }

    public POIIdentificationRequest getRequest() {
        return POIIdentificationRequest;
    }

    public POIIdentificationResponse getResponse() {
        return POIIdentificationResponse;
    }


}
