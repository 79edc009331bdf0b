package com.solralio.vim.internal.transport;

/**
 * Specialized implementation of a Message for byte oriented Connections
 */
public final class ByteMessage {
    /**
     * This field is mutable. send() replaces it with the length-prefixed form, so callers see the
     * framed bytes after sending.
     */
    private byte[] data;

    public ByteMessage(byte[] data) {
        this.data = data;
    }

    public final byte[] getData() {
        return data;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }
}
