package com.solralio.vim.api.events;

/**
 * Type of card event.
 */
public enum CardEventType {
    /**
     * Listeners may switch on these constants, so renaming or reordering them affects those
     * callers.
     */
    CardInserted,
    CardRemoved
}
