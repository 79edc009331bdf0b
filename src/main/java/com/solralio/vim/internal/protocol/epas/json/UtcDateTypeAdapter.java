/*
 * Converts Date values to and from JSON text for Gson. Writing always formats in UTC with a
 * literal Z. Reading first rewrites the trailing zone into an RFC 822 offset and then parses with
 * one pattern, so one formatter handles both the Z form and colon offsets.
 */
package com.solralio.vim.internal.protocol.epas.json;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date adapter for platforms whose SimpleDateFormat lacks the XXX offset letter (Android API 17 and
 * below). Writes the form yyyy-MM-dd'T'HH:mm:ss.SSSXXX in UTC, e.g. "2024-05-01T10:15:30.000Z", and
 * reads that form with 'Z' or with an offset such as "+02:00".
 */
public class UtcDateTypeAdapter extends TypeAdapter<Date> {

    /**
     * The Z here is a literal, so the formatter's zone must be UTC for the text to be true.
     */
    private static final String UTC_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * The unquoted Z letter reads RFC 822 offsets such as +0200, which is why the input is
     * rewritten first.
     */
    private static final String OFFSET_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    public UtcDateTypeAdapter() {
    }

    @Override
    public void write(JsonWriter out, Date date) throws IOException {
        if (date == null) {
            out.nullValue();
        } else {
            // A new SimpleDateFormat is created on each call, as that class keeps mutable state
            // and must not be shared across threads.
            SimpleDateFormat format = new SimpleDateFormat(UTC_PATTERN, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            out.value(format.format(date));
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString();
        // "Z" and "+02:00" become the RFC 822 offsets "+0000" and "+0200" that SimpleDateFormat reads everywhere.
        String rfc822 = text.endsWith("Z")
                ? text.substring(0, text.length() - 1) + "+0000"
                : text.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        try {
            return new SimpleDateFormat(OFFSET_PATTERN, Locale.US).parse(rfc822);
        } catch (ParseException e) {
            // Text that still fails to parse, for example text with no zone at all, raises
            // JsonParseException with the original text.
            throw new JsonParseException("Invalid date: " + text, e);
        }
    }
}
