/*
 * Turns requests, responses and ready-made envelopes into JSON, and parses JSON back into an
 * EpasMessageEnvelope, using one Gson instance built in the constructor. The date format Gson uses
 * depends on whether the code runs on Android, detected by reflection, and on the Android API
 * level. A parse failure is logged and yields null, unless debug mode was requested, in which case
 * the exception is rethrown.
 */
package com.solralio.vim.internal.protocol.epas.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solralio.vim.internal.session.HexFormatter;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.EpasMessageEnvelope;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.EpasSaleToPOIResponse;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts ePAS message envelopes to and from JSON.
 *
 * @see com.solralio.vim.internal.protocol.epas.json.transport_objects.EpasMessageEnvelope
 */
public class EpasMessageEnvelopeConverter {

    private static final Logger logger = LoggerFactory.getLogger(EpasMessageEnvelopeConverter.class);

    private static final String DATE_FORMAT_PATTERN_ANDROID = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
    private static final String DATE_FORMAT_PATTERN_REGULAR = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";


    /**
     * When true, convertJsonToEnvelope rethrows parsing exceptions instead of returning null.
     */
    private final boolean forceCrashOnParsingErrors;
    /**
     * Assigned once by initGson during construction; all conversions share it.
     */
    private Gson gson;

    public EpasMessageEnvelopeConverter(boolean debugMode) {
        forceCrashOnParsingErrors = debugMode;
        initGson();
    }


    /**
     * Null input gives null output. A non-null request is wrapped in an envelope first, so the
     * JSON carries the envelope's outer structure.
     */
    public String convertRequestToJson(EpasSaleToPOIRequest req) {
        if (req == null) {
            return null;
        }
        return this.gson.toJson(new EpasMessageEnvelope(req));
    }

    public String convertResponseToJson(EpasSaleToPOIResponse resp) {
        if (resp == null) {
            return null;
        }
        return this.gson.toJson(new EpasMessageEnvelope(resp));
    }


    public String convertEnvelopeToJson(EpasMessageEnvelope envelope) {
        if( envelope == null ) {
            return null;
        }

        return gson.toJson(envelope);
    }


    /**
     * Returns null both for null input and for JSON that fails to parse (when not in debug mode),
     * so callers must check for null.
     */
    public EpasMessageEnvelope convertJsonToEnvelope(String json) {

        if (json == null) {
            return null;
        }

        EpasMessageEnvelope parsed = null;
        try {
            parsed = gson.fromJson(json, EpasMessageEnvelope.class);
        } catch (Exception e) {
            // The received text is logged through HexFormatter rather than as raw text.
            logger.error("Failed to parse received message: " + HexFormatter.format(json), e);
            if (forceCrashOnParsingErrors) {
                throw e;
            }
            logger.warn("Discarding message");
        }

        return parsed;
    }


    private void initGson() {

        GsonBuilder builder = new GsonBuilder();

        // API level 24 or higher uses the XXX offset pattern, and 18 to 23 use the ZZZZZ pattern.
        // Level 17 or lower, including the 0 returned when the lookup fails, falls back to
        // UtcDateTypeAdapter.
        if (isAndroid()) {

            final int apiLevel = getAndroidApiLevel();
            if (apiLevel > 23) {
                builder.setDateFormat(DATE_FORMAT_PATTERN_REGULAR);

            } else if (apiLevel > 17) {
                // API levels 18 to 23 use the Android specific pattern
                builder.setDateFormat(DATE_FORMAT_PATTERN_ANDROID);

            } else {
                builder.registerTypeAdapter(Date.class, new UtcDateTypeAdapter());
            }

        } else {
            builder.setDateFormat(DATE_FORMAT_PATTERN_REGULAR);
        }

        gson = builder.create();
    }


    /**
     * Android is assumed when android.app.Activity can be loaded from the class path.
     */
    private boolean isAndroid() {
        try {
            Class.forName("android.app.Activity");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Reads Build.VERSION.SDK_INT by reflection so the class needs no Android dependency at
     * compile time. Any failure is logged and yields 0.
     */
    private int getAndroidApiLevel() {
        try {
            Class<?> build_VERSION = Class.forName("android.os.Build$VERSION");

            return build_VERSION.getDeclaredField("SDK_INT").getInt(null);

        } catch (Exception e) {
            logger.error("Failed to find Android API level ", e);
        }

        return 0;
    }

}
