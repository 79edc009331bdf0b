package com.solralio.vim.api.listeners;

import com.solralio.vim.api.events.TerminalReadyEvent;
import com.solralio.vim.api.events.VimErrorEvent;

import java.util.EventListener;

/**
 * Vim Library listener interface.
 * Supports callback routines for receiving events.
 */
public interface VimListener extends EventListener {

    /**
     * Invoked when a terminal is ready.
     * @param readyEvent Terminal ready event.
     */
    void onTerminalReady(TerminalReadyEvent readyEvent);

    /**
     * VIM Service failed to provide proper service due to detected error.
     * @param vimErrorEvent Contains error data and condition information.
     */
    void onVimError(VimErrorEvent vimErrorEvent);
}
