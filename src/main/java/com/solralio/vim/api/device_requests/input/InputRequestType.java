package com.solralio.vim.api.device_requests.input;

/**
 * The Input request type.
 */
public enum InputRequestType {
    /**
     * Text input request type.
     */
    Text,
    /**
     * Password input request type.
     */
    Password,
    /**
     * Email input request type.
     */
    Email,
    /**
     * Signature capture input request type.
     */
    SignatureCapture,
    /**
     * Confirmation input request type.
     */
    Confirmation
}
