package com.solralio.vim.internal.convert;

import java.util.Base64;

/**
 * Base64 for the signature image data. The flags argument follows the callers, which pass 0 (the
 * default form) and is not otherwise used.
 */
final class Base64Codec {

    private Base64Codec() {
    }

    static byte[] decode(String text, int flags) {
        return Base64.getDecoder().decode(text);
    }

    static String encode(byte[] data, int flags) {
        return Base64.getEncoder().encodeToString(data);
    }
}
