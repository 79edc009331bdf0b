/*
 * Converts terminal identification envelopes to and from JSON text using Gson. Each public static
 * entry point builds a fresh converter, which creates its own Gson instance and reads the debug
 * flag at construction, then hands off to toText or toEnvelope. A parsing failure is logged with a
 * sanitized copy of the input, then either rethrown or swallowed depending on that flag.
 */
package com.solralio.vim.internal.terminal_identification.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solralio.vim.internal.integration.VimContext;
import com.solralio.vim.internal.convert.BytesUtil;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.TIPMessageEnvelope;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.response.POIIdentificationResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TIPMessageEnvelopeConverter {
    private static final Logger logger = LoggerFactory.getLogger(TIPMessageEnvelopeConverter.class);
    /**
     * True only when a VimContext exists and its config reports debug mode. It is read once per
     * instance, and since every static call builds a new instance, a config change applies from
     * the next call onward.
     */
    private final boolean forceCrashOnParsingErrors = VimContext.getInstance() != null && VimContext.getInstance().getConfig().getDebugMode();
    private Gson gson;


    public static String convertTIPResponseToJson(POIIdentificationResponse response) {
        TIPMessageEnvelope envelope = new TIPMessageEnvelope(response);
        return new TIPMessageEnvelopeConverter().toText(envelope);
    }

    public static String convertTIPEnvelopeToJson(TIPMessageEnvelope envelope) {
        return new TIPMessageEnvelopeConverter().toText(envelope);
    }

    public static TIPMessageEnvelope convertJsonToTIPEnvelope(String json) {
        return new TIPMessageEnvelopeConverter().toEnvelope(json);
    }

    private TIPMessageEnvelopeConverter() {
        initGson();
    }

    private void initGson() {
        gson = new GsonBuilder().create();
    }

    /**
     * Returns null when Gson throws and debug mode is off, so callers must check for null before
     * using the envelope.
     */
    private TIPMessageEnvelope toEnvelope(String envelopeJson) {
        TIPMessageEnvelope envelope = null;
        try {
            envelope = gson.fromJson(envelopeJson, TIPMessageEnvelope.class);
        } catch (Exception e) {
            logger.error("Failed to parse received message: " + BytesUtil.sanitize(envelopeJson), e);

            if (forceCrashOnParsingErrors) {
                // Rethrowing in debug mode surfaces malformed input immediately instead of letting
                // the message vanish.
                throw e;
            } else {
                logger.warn("Discarding message");
            }
        }
        return envelope;
    }

    private String toText(TIPMessageEnvelope envelope) {
        return gson.toJson(envelope);
    }





}
