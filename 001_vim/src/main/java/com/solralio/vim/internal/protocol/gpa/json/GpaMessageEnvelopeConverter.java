/*
 * Converts payment-terminal messages between Java objects and JSON through a single Gson instance
 * that the constructor builds once. Outgoing requests and responses are first wrapped in a
 * GpaMessageEnvelope, so the JSON carries one top-level key naming its half. Incoming JSON is
 * parsed back into an envelope. Parse failures either propagate or are logged and turned into
 * null, depending on the constructor flag. Date handling is chosen at construction from the
 * runtime: plain JVMs and newer Android levels share one pattern, and older Android levels get a
 * different pattern or a custom type adapter.
 */
package com.solralio.vim.internal.protocol.gpa.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solralio.vim.internal.protocol.epas.json.UtcDateTypeAdapter;
import com.solralio.vim.internal.protocol.gpa.json.transport_objects.GpaMessageEnvelope;
import com.solralio.vim.internal.protocol.gpa.json.transport_objects.request.GpaSaleToPOIRequest;
import com.solralio.vim.internal.protocol.gpa.json.transport_objects.response.GpaSaleToPOIResponse;
import com.solralio.vim.internal.session.HexFormatter;

import java.lang.reflect.Field;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GpaMessageEnvelopeConverter {
    private static final Logger logger = LoggerFactory.getLogger(GpaMessageEnvelopeConverter.class);

    private static final String DATE_FORMAT_PATTERN_ANDROID = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
    private static final String DATE_FORMAT_PATTERN_REGULAR = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    /**
     * When true, parse errors from convertJsonToEnvelope are rethrown instead of being logged and
     * discarded.
     */
    private final boolean forceCrashOnParsingErrors;
    private Gson gson;

    public GpaMessageEnvelopeConverter(boolean forceCrashOnParsingErrors) {
        this.forceCrashOnParsingErrors = forceCrashOnParsingErrors;
        // Must run in the constructor, because every convert method dereferences gson.
        initGson();
    }

    public String convertRequestToJson(GpaSaleToPOIRequest message) {
        if (message == null) {
            return null;
        }

        // Gson omits null fields by default, so only the filled half of the envelope appears in
        // the output.
        GpaMessageEnvelope envelope = new GpaMessageEnvelope(message);
        return gson.toJson(envelope);
    }

    public String convertResponseToJson(GpaSaleToPOIResponse message) {
        if (message == null) {
            return null;
        }

        GpaMessageEnvelope envelope = new GpaMessageEnvelope(message);

        return gson.toJson(envelope);
    }

    public String convertEnvelopeToJson(GpaMessageEnvelope envelope) {
        if (envelope == null) {
            return null;
        }
        return gson.toJson(envelope);
    }

    public GpaMessageEnvelope convertJsonToEnvelope(String json) {
        if (json == null) {
            return null;
        }

        // Stays null if parsing fails and the error is not rethrown, so callers get null both for
        // null input and for a discarded message.
        GpaMessageEnvelope envelope = null;
        try {
            envelope = gson.fromJson(json, GpaMessageEnvelope.class);
        } catch (Exception e) {
            logger.error("Failed to parse received message: " + HexFormatter.format(json), e);
            if (forceCrashOnParsingErrors) {
                // Only unchecked exceptions can reach here from fromJson, so this rethrow needs no
                // throws clause.
                throw e;
            }
            logger.warn("Discarding message");
        }
        return envelope;
    }

    private void initGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();

        // The branches are checked in order, for example: API 30 uses the regular pattern, API 23
        // fails the first test and passes the second, so it uses the ZZZZZ pattern, and API 17 or
        // a failed lookup (0) registers UtcDateTypeAdapter for Date.
        if (isAndroid()) {
            int androidApiLevel = getAndroidApiLevel();
            if (androidApiLevel > 23) {
                gsonBuilder.setDateFormat(DATE_FORMAT_PATTERN_REGULAR);
            } else if (androidApiLevel > 17) {
                gsonBuilder.setDateFormat(DATE_FORMAT_PATTERN_ANDROID);
            } else {
                gsonBuilder.registerTypeAdapter(Date.class, new UtcDateTypeAdapter());
            }
        } else {
            gsonBuilder.setDateFormat(DATE_FORMAT_PATTERN_REGULAR);
        }

        gson = gsonBuilder.create();
    }

    /**
     * Detects Android by whether the Activity class can be loaded, so no compile-time Android
     * dependency is needed.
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
     * Reads Build.VERSION.SDK_INT reflectively. Any failure is logged and yields 0, which sends
     * initGson to the adapter branch.
     */
    private int getAndroidApiLevel() {
        try {
            Class<?> build = Class.forName("android.os.Build$VERSION");
            Field sdkInt = build.getDeclaredField("SDK_INT");
            return sdkInt.getInt(null);
        } catch (Exception e) {
            logger.error("Failed to find Android API level ", e);
        }

        return 0;
    }

}
