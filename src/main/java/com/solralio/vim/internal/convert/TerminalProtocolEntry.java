/*
 * Immutable pairing of a Terminal with its ProtocolHandler, so that both can be looked up and
 * passed on together.
 */
package com.solralio.vim.internal.convert;

import com.solralio.vim.api.Terminal;
import com.solralio.vim.internal.protocol.ProtocolHandler;

/**
 * Immutable pairing of a terminal with the protocol that talks to it.
 */
public final class TerminalProtocolEntry {
	
	//
	// Data
	//
	
	private final Terminal terminal;
	private final ProtocolHandler protocol;

	//
	// Methods
	//
	
	public TerminalProtocolEntry(
		final Terminal terminal,
		final ProtocolHandler protocol
	) {
		// Neither argument is checked for null.
		this.terminal = terminal;
		this.protocol = protocol;
	}
	
	public final Terminal getTerminal() {
		return this.terminal;
	}
	
	public final ProtocolHandler getProtocolHandler() {
		return this.protocol;
	}

}
