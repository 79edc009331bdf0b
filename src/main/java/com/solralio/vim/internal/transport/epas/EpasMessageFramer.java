package com.solralio.vim.internal.transport.epas;

import com.solralio.vim.internal.integration.IntegrationProtocol;

import java.util.Arrays;

/**
 * EpasMessageFramer -  splits a valid EPAS message from partial buffer atom
 */
public final class EpasMessageFramer {

    /**
     * The caller's buffer is held by reference and is not copied.
     */
    private final byte [] input;
    private byte [] message;
    private byte [] remainder;

    /**
     * EpasMessageFramer constructor
     * @param input received bytes
     */
    public EpasMessageFramer(byte[] input) {
        this.input = input;
    }

 

    /**
     * Reads the first four length bytes, checks whether there are enough bytes
     * available and splits the message accordingly.
     */
    public final void splitFrame() {
        // -- Verify that a real message is present
        if (!EpasMessageValidator.isValid(input)) {
            // Incomplete or invalid input is kept whole as the remainder and message stays null,
            // which signals the caller to wait for more bytes.
            remainder = input;
        } else {
            int messageLength = IntegrationProtocol.readLengthPrefix(input);

            // The 4-byte length prefix is skipped. For example, a prefix of 10 with 16 input bytes
            // gives message bytes 4 to 13 and a 2-byte remainder.
            message = Arrays.copyOfRange(input, 4, 4 + messageLength);

            // A null remainder means the buffer was consumed exactly.
            if (input.length == 4 + message.length) {
                remainder = null;
            } else {
                remainder = Arrays.copyOfRange(input, 4 + message.length, input.length);
            }
        }
    }

    /**
     * Retrieves the parsing result.
     *
     * @return Message data
     */
    public final byte[] getMessage() {
        return message;
    }

    /**
     * Retrieves the parsing side-effect.
     *
     * @return Receive buffer data
     */
    public final byte[] getRemainder() {
        return remainder;
    }
}
