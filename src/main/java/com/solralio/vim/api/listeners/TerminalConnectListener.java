package com.solralio.vim.api.listeners;

import com.solralio.vim.api.events.TerminalConnectEvent;

import java.util.EventListener;

/**
 * Vim library terminal connection request listener.
 * Supports callback routines for accepting or rejecting the connection.
 */
public interface TerminalConnectListener extends EventListener {

    /**
     * Terminal connect request.
     * The terminal is accepted or rejected through acceptTerminal() or rejectTerminal() of the
     * event.
     *
     * @param event Event to allow getting terminal information and accept or reject method.
     */
    void onTerminalConnect(TerminalConnectEvent event);
}
