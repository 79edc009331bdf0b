/*
 * Checks whether a byte array starts with a complete length-prefixed EPAS frame. It needs at least
 * the four-byte prefix, and the declared length must fit in the bytes that follow. A prefix read
 * as an unsigned 32-bit value must also not exceed Integer.MAX_VALUE.
 */
package com.solralio.vim.internal.transport.epas;

import com.solralio.vim.internal.integration.IntegrationProtocol;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EpasMessageValidator - static verifying a full EPAS message
 */
public class EpasMessageValidator {

    private static final Logger logger = LoggerFactory.getLogger(EpasMessageValidator.class);

    private EpasMessageValidator() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Checks if the message is a valid EPAS message
     *
     * @param message EPAS message
     * @return <code>true</code> if this is valid EPAS message
     */
    public static boolean isValid(byte[] message) {
        if (message == null) {
            logger.error("EPAS message validation failed: Empty EPAS message received");
            return false;
        }
        if (message.length < 4) {
            logger.error("EPAS message validation failed: EPAS message is incomplete (less than minimum length)");
            return false;
        }

        // A declared length larger than the bytes after the prefix means the frame has not fully
        // arrived yet. For example, a prefix declaring 10 with only 8 bytes after it fails here.
        // Trailing bytes beyond the frame are allowed.
        if (IntegrationProtocol.readLengthPrefix(message) > message.length - 4) {
            logger.error("EPAS message validation failed: EPAS message is incomplete");
            return false;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(message, 0, 4);
        // ByteBuffer reads big-endian by default. Masking with 0xffffffffL treats the prefix as
        // unsigned, so 0x80000000 becomes 2147483648 instead of a negative int.
        long length = byteBuffer.getInt() & 0xffffffffL;
        // Only prefixes with the top bit set can exceed Integer.MAX_VALUE here.
        if (length > Integer.MAX_VALUE) {
            logger.error("EPAS message validation failed: EPAS message too long. Maximum length is Integer value");
            return false;
        }


        return true;
    }
}
