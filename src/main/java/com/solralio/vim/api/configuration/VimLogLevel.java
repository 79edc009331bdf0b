package com.solralio.vim.api.configuration;

/**
 * Vim log levels
 */
public enum VimLogLevel {
    /**
     * Ordered from least to most verbose; the builder default is DEBUG.
     */
    ERROR, WARN, INFO, DEBUG, TRACE, ALL
}
