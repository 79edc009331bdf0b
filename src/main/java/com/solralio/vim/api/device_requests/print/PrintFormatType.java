package com.solralio.vim.api.device_requests.print;

/**
 * The Print format type.
 */
public enum PrintFormatType {
    /**
     * Text print format type.
     */
    Text,
    /**
     * Predefined print format type.
     */
    Predefined
}
