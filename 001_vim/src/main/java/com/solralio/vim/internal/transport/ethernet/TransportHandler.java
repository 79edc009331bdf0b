package com.solralio.vim.internal.transport.ethernet;

import com.solralio.vim.internal.transport.TerminalMessage;

/**
 * Callbacks an EthernetConnection uses to report incoming data, closure and per-message errors to
 * its owner.
 */
public interface TransportHandler {
	
	void onMessageReceived(TerminalMessage message);
	
	void onConnectionClosed();
	
	void onMessageError(TerminalMessage message, String error);
	
}
