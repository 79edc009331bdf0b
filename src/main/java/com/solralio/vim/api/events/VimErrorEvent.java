/*
 * Immutable message and cause pair handed to VimListener.onVimError; it has no error code, so
 * listeners get only the text and the optional exception.
 */
package com.solralio.vim.api.events;

/**
 * Error detected by the VIM Service itself, for example when it cannot listen for terminal
 * connections. The exception that caused it may be null.
 */
public class VimErrorEvent {

    private final String message;
    private final Exception exception;

    /**
     * Neither argument is checked; toString prints the exception through its own toString, so a
     * missing cause shows as null.
     */
    public VimErrorEvent(String message, Exception exception) {
        this.message = message;
        this.exception = exception;
    }

    /**
     * Variable message getter
     * @return the description of the error
     */
    public String getMessage() {
        return message;
    }

    /**
     * Variable exception getter
     * @return the exception that caused the error, or null
     */
    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "VimErrorEvent{" +
            "message='" + message + '\'' +
            ", exception=" + exception +
            '}';
    }
}
