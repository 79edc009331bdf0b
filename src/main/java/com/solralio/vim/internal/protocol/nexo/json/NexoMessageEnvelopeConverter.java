/*
 * Converts Nexo message envelopes to and from JSON text with Gson. Each public static method
 * builds a new converter, whose constructor configures Gson's date handling for the current
 * runtime, and then serialises or parses one envelope. Parse failures are logged with the
 * sanitised input and produce null, unless debug mode is on in the VimContext config, in which
 * case the exception is rethrown to the caller.
 */
package com.solralio.vim.internal.protocol.nexo.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solralio.vim.internal.convert.BytesUtil;
import com.solralio.vim.internal.integration.VimContext;
import com.solralio.vim.internal.protocol.epas.json.UtcDateTypeAdapter;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.NexoMessageEnvelope;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.NexoSaleToPOIResponse;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NexoMessageEnvelopeConverter {
    private static final Logger logger = LoggerFactory.getLogger(NexoMessageEnvelopeConverter.class);
    private static final String DATE_FORMAT_PATTERN_ANDROID = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
    private static final String DATE_FORMAT_PATTERN_REGULAR = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    /**
     * Read once per converter instance at construction; it stays false when no VimContext instance
     * exists yet, so parsing errors are then always swallowed.
     */
    private final boolean forceCrashOnParsingErrors = VimContext.getInstance() != null && VimContext.getInstance().getConfig().getDebugMode();
    private Gson gson;

    public static String convertRequestToJson(NexoSaleToPOIRequest request) {
        NexoMessageEnvelope envelope = new NexoMessageEnvelope(request);
        return new NexoMessageEnvelopeConverter().toText(envelope);
    }

    public static String convertResponseToJson(NexoSaleToPOIResponse response) {
        NexoMessageEnvelope envelope = new NexoMessageEnvelope(response);
        return new NexoMessageEnvelopeConverter().toText(envelope);
    }

    public static String convertEnvelopeToJson(NexoMessageEnvelope envelope) {
        return new NexoMessageEnvelopeConverter().toText(envelope);
    }

    /**
     * Returns null when the text cannot be parsed and debug mode is off, so callers must check for
     * null before use.
     */
    public static NexoMessageEnvelope convertJsonToEnvelope(String load) {
        return new NexoMessageEnvelopeConverter().toMessage(load);
    }

    private NexoMessageEnvelopeConverter() {
        initGson();
    }

    private String toText(NexoMessageEnvelope message) {
        return gson.toJson(message);
    }

    private NexoMessageEnvelope toMessage(String text) {
        // Stays null if Gson throws, which is what the method returns after logging and discarding
        // the message.
        NexoMessageEnvelope envelope = null;
        try {
            envelope = gson.fromJson(text, NexoMessageEnvelope.class);
        } catch (Exception e) {
            logger.error("Failed to parse received message: " + BytesUtil.sanitize(text), e);
            if (forceCrashOnParsingErrors) {
                throw e;
            }
            logger.warn("Discarding message");
        }

        return envelope;
    }

    /**
     * Picks how java.util.Date values are written and read: API level 26 uses the XXX-offset
     * pattern, level 20 uses the ZZZZZ pattern, and level 17 or lower uses UtcDateTypeAdapter. A
     * failed level lookup returns 0, so it also takes the adapter branch. Non-Android runtimes
     * always use the XXX-offset pattern.
     */
    private void initGson() {
        int androidApiLevel;
        GsonBuilder builder = new GsonBuilder();
        if (isAndroid()) {
            if ((androidApiLevel = getAndroidApiLevel()) > 23) {
                builder.setDateFormat(DATE_FORMAT_PATTERN_REGULAR);
            } else if (androidApiLevel > 17) {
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
     * Detects Android by whether the android.app.Activity class can be loaded.
     */
    private boolean isAndroid() {
        try {
            Class.forName("android.app.Activity");
            return true;
        } catch (ClassNotFoundException e) {
            return false; // Not on Android, return false
        }
    }

    private int getAndroidApiLevel() {
        try {
            // Reads the static SDK_INT field reflectively; the null argument works because the
            // field is static.
            return Class.forName("android.os.Build$VERSION").getDeclaredField("SDK_INT").getInt(null);
        } catch (Exception e) {
            logger.error("Failed to find Android API level ", e);
            return 0;
        }
    }
}
