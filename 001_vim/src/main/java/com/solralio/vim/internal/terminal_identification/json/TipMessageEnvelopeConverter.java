package com.solralio.vim.internal.terminal_identification.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solralio.vim.internal.session.HexFormatter;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.TipMessageEnvelope;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.request.POIIdentificationRequest;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.response.POIIdentificationResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used for converting POIIdentificationRequest and POIIdentificationResponse to JSON and envelopes from JSON.
 * If no message is provided during conversion null message will be returned.
 */

public class TipMessageEnvelopeConverter {

    private static final Logger logger = LoggerFactory.getLogger(TipMessageEnvelopeConverter.class);
    /**
     * Set from debugMode; decides whether a malformed incoming message is rethrown to the caller
     * or logged and discarded as null.
     */
    private final boolean forceCrashOnParsingErrors;
    private Gson gson;

    public TipMessageEnvelopeConverter(boolean debugMode) {

        forceCrashOnParsingErrors = debugMode;
        initGson();
    }

    /**
     * Method used for converting POIIdentificationRequest to JSON.
     *
     * @param request POIIdentificationRequest object which will be converted to JSON.
     * @return Converted JSON from POIIdentificationRequest, or null if request is null.
     */
    public String convertRequestToJson(POIIdentificationRequest request) {

        if (request == null) {
            return null;
        }

        // The request is wrapped in an envelope so the JSON carries it under a
        // POIIdentificationRequest key, the same shape convertJsonToEnvelope reads back.
        return gson.toJson(new TipMessageEnvelope(request));
    }

    public String convertResponseToJson(POIIdentificationResponse response) {

        if (response == null) {
            return null;
        }

        return gson.toJson(new TipMessageEnvelope(response));
    }

    public String convertEnvelopeToJson(TipMessageEnvelope envelope) {

        if (envelope == null) {
            return null;
        }

        return gson.toJson(envelope);
    }

    /**
     * Method for converting JSON into TipMessageEnvelope.
     * If parsing of received data fails, the exception is rethrown when crashing on parsing errors is forced,
     * otherwise the message is discarded and null is returned.
     *
     * @param receivedData JSON which content has to be in TipMessageEnvelope format.
     * @return TipMessageEnvelope object from received JSON, or null if data is null or could not be parsed.
     */
    public TipMessageEnvelope convertJsonToEnvelope(String receivedData) {

        // Stays null when parsing fails and the error is not rethrown, so the caller gets null for
        // both missing and malformed data.
        TipMessageEnvelope tipMessageEnvelope = null;

        if (receivedData == null) {
            return null;
        }

        try {
            // Gson may also return null here, for example when receivedData is an empty string, so
            // a null result is not only a parse failure.
            tipMessageEnvelope = gson.fromJson(receivedData, TipMessageEnvelope.class);
        } catch (Exception exception) {
            // The payload is logged through HexFormatter rather than as raw text.
            logger.error("Failed to parse received message: " + HexFormatter.format(receivedData), exception);
            if (forceCrashOnParsingErrors) {
                // Rethrown only in debug mode; otherwise the exception stops here and the caller
                // just sees null.
                throw exception;
            } else {
                logger.warn("Discarding message");
            }
        }

        return tipMessageEnvelope;
    }

    private void initGson() {

        gson = new GsonBuilder().create();
    }

}
