package com.solralio.vim.internal.session;

import com.solralio.vim.api.Terminal;
import com.solralio.vim.internal.protocol.Protocol;

/**
 * Immutable pairing of a terminal with the protocol that talks to it.
 */
public final class TerminalSession {
	
	//
	// Data
	//
	
	private final Terminal terminal;
	private final Protocol protocol;

	//
	// Methods
	//
	
	public TerminalSession(
		final Terminal terminal,
		final Protocol protocol
	) {
		this.terminal = terminal;
		this.protocol = protocol;
	}
	
	public final Terminal getTerminal() {
		return this.terminal;
	}
	
	public final Protocol getProtocol() {
		return this.protocol;
	}

}
