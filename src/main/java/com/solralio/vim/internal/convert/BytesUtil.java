/*
 * Stateless static helpers with no shared state. They convert between strings and UTF-8 bytes,
 * join and hex-dump byte arrays, test text for ASCII or UTF-8 encodability and for plain digits,
 * and escape control characters before received text is logged.
 */
package com.solralio.vim.internal.convert;

import java.nio.charset.StandardCharsets;

/**
 * Static helpers for the bytes sent to and received from terminals (UTF-8 text on the wire), for
 * the checks of values that must be encodable, and for writing received text to the log.
 */
public final class BytesUtil {

    /**
     * Indexed by one nibble, 0 to 15.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private BytesUtil() {
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] stringToBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Null arrays throw NullPointerException; when the combined length exceeds int range, the sum
     * turns negative and the allocation throws.
     */
    public static byte[] concat(byte[] first, byte[] second) {
        final byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * A null array counts as empty.
     */
    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    /**
     * Two upper-case hex digits per byte, without separators, for example "7B0A".
     */
    public static String toHexString(byte[] bytes) {
        // Capacity is two characters per byte; a null array throws.
        final StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0x0F is needed because the shift keeps the sign: byte 0xF0 is -16, -16
            // >> 4 is -1 and -1 & 0x0F is 15, giving "F0"; byte 0x7B gives 7 and 11, so "7B".
            builder.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
        }
        return builder.toString();
    }

    public static boolean isAsciiEncodable(String text) {
        // A new encoder is made on every call because CharsetEncoder instances keep state and must
        // not be shared between threads.
        return StandardCharsets.US_ASCII.newEncoder().canEncode(text);
    }

    /**
     * False only for text that holds an unpaired surrogate.
     */
    public static boolean isUtf8Encodable(String text) {
        return StandardCharsets.UTF_8.newEncoder().canEncode(text);
    }

    /**
     * True when every character is one of the digits 0-9; the empty string counts as numeric.
     */
    public static boolean isNumeric(String text) {
        // A null string throws, and only ASCII digits pass, so other Unicode digits such as
        // Arabic-Indic ones are rejected.
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Received text made safe for one log line: control characters (line breaks included) are
     * written as \\uXXXX escapes, so the text cannot start or forge further log lines.
     */
    public static String sanitize(String text) {
        if (text == null) {
            return null;
        }
        final StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (Character.isISOControl(c)) {
                builder.append(String.format("\\u%04X", (int) c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
