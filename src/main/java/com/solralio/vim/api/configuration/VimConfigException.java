/*
 * Checked exception that VimConfig.Builder throws when the logging setup or a setting is invalid.
 */
package com.solralio.vim.api.configuration;

public class VimConfigException extends Exception {
    public VimConfigException(String message) {
        super(message);
    }

    public VimConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
