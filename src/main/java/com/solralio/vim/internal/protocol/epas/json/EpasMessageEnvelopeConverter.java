package com.solralio.vim.internal.protocol.epas.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solralio.vim.internal.convert.BytesUtil;
import com.solralio.vim.internal.integration.VimContext;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.EpasMessageEnvelope;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.EpasSaleToPOIResponse;

import java.lang.reflect.Field;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles conversion between EPAS JSON text message and Java representation
 */
public class EpasMessageEnvelopeConverter {

    /** Logger */
    private static final Logger logger = LoggerFactory.getLogger(EpasMessageEnvelopeConverter.class);

    private static final String DATE_FORMAT_PATTERN_ANDROID = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
    private static final String DATE_FORMAT_PATTERN_REGULAR = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    /**
     * Debug mode is read once per converter. A missing VimContext counts as off, so parse errors
     * are logged and swallowed rather than rethrown.
     */
    private final boolean forceCrashOnParsingErrors = VimContext.getInstance() != null &&
            VimContext.getInstance().getConfig().getDebugMode();

    private Gson gson;

    /**
     * Converts request instance to JSON string
     * @param req request to convert to JSON format
     * @return a request as JSON format
     */
    public static String convertRequestToJson(EpasSaleToPOIRequest req) {
        EpasMessageEnvelope msg = new EpasMessageEnvelope(req);
        return new EpasMessageEnvelopeConverter().toText(msg);
    }

    /**
     * Converts response instance to JSON string
     * @param response response to convert to JSON format
     * @return a response as JSON format
     */
    public static String convertResponseToJson(EpasSaleToPOIResponse response) {
        EpasMessageEnvelope msg = new EpasMessageEnvelope(response);
        return new EpasMessageEnvelopeConverter().toText(msg);
    }
    
    /**
     * Converts an envelope into JSON data.
     *
     * @param epasMsg The epas message.
     * @return The JSON data.
     */
    public static String convertEnvelopeToJson(EpasMessageEnvelope epasMsg) {
    	return new EpasMessageEnvelopeConverter().toText(epasMsg);
    }

    /**
     * Converts JSON data into envelope.
     * @param payload Raw data in JSON
     *
     * @return Constructed envelope, or null if parsing failed and the message was discarded
     */
    public static EpasMessageEnvelope convertJsonToEnvelope (String payload) {
        // Returns null when parsing fails outside debug mode or when the payload is empty.
        return new EpasMessageEnvelopeConverter().toMessage(payload);
    }

    /**
     * Constructor
     */
    private EpasMessageEnvelopeConverter() {
        initGson();
    }

    /**
     * Converts EpasMessage into JSON String
     *
     * @param message EpasMessage Java object
     * @return String containing JSON
     */
    private String toText(EpasMessageEnvelope message) {
        return gson.toJson(message);
    }

    /**
     * Method to be used when incoming message from POS needs to be handled.
     * @param text JSON text of the message envelope request or response received
     * @return EpasMessage
     */
    private EpasMessageEnvelope toMessage(String text) {
        // Stays null on a discarded parse. Gson also returns null for empty input, so null does
        // not always mean an error was logged.
        EpasMessageEnvelope message = null;
        try {
            message = gson.fromJson(text, EpasMessageEnvelope.class);
        } catch(Exception ex) {
            logger.error("Failed to parse received message: " + BytesUtil.sanitize(text), ex);
            // In debug mode the Gson exception escapes convertJsonToEnvelope. Otherwise the caller
            // gets null and must handle it.
            if(forceCrashOnParsingErrors) throw ex;
            else logger.warn("Discarding message");
        }
        return message;
    }

    /**
     * Create default Gson instance
     */
    private void initGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();

        // custom date parsing logic
        if(isAndroid()) {
            int apiLevel;
            // API level above 23 uses the XXX offset pattern and levels 18 to 23 use ZZZZZ. Level
            // 17 and below, including the 0 returned when the lookup fails, falls back to
            // UtcDateTypeAdapter. For example, level 23 gets the Android pattern and level 24 the
            // regular one.
            if((apiLevel = getAndroidApiLevel()) > 23) {
                gsonBuilder.setDateFormat(DATE_FORMAT_PATTERN_REGULAR);
            } else if(apiLevel > 17) {
                gsonBuilder.setDateFormat(DATE_FORMAT_PATTERN_ANDROID);
            } else {
                gsonBuilder.registerTypeAdapter(Date.class, new UtcDateTypeAdapter());
            }

        } else {
            // Non-Android runtimes always use the XXX pattern, so outgoing dates carry offsets
            // such as +02:00.
            gsonBuilder.setDateFormat(DATE_FORMAT_PATTERN_REGULAR);
        }

        // Each converter builds its own Gson, and every static entry point creates a fresh
        // converter, so nothing is shared between calls.
        this.gson = gsonBuilder.create();
    }

    private boolean isAndroid() {
        try {
            // The check looks for the class by reflection, so this code has no compile-time
            // Android dependency. Any runtime with android.app.Activity on the classpath counts as
            // Android.
            Class.forName("android.app.Activity");
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    private int getAndroidApiLevel() {
        try {
            Field field = Class.forName("android.os.Build$VERSION").getDeclaredField("SDK_INT");
            // SDK_INT is static, so the receiver passed is null.
            return field.getInt(null);
        } catch (Exception e) {
            logger.error("Failed to find Android API level ", e);
            // 0 pushes initGson into the oldest branch, the type adapter.
            return 0;
        }
    }
}
