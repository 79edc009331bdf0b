package com.solralio.vim.api.device_requests.input;

/**
 * The type Confirm.
 */
public enum ConfirmType {
    /**
     * Yes confirm type.
     */
    Yes,
    /**
     * No confirm type.
     */
    No
}
