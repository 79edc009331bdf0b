package com.solralio.vim.api.device_requests.display;

/**
 * The Display format type.
 */
public enum DisplayFormatType {
    /**
     * Text display format type.
     */
    Text,
    /**
     * Predefined display format type.
     */
    Predefined,
    /**
     * Signature display format type.
     */
    Signature
}
