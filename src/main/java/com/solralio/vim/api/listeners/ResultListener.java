package com.solralio.vim.api.listeners;

/**
 * Marker interface for result listeners.
 */
public interface ResultListener {
}
