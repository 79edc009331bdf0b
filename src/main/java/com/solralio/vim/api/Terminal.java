/*
 * Holds one terminal's information and protocol handler, and lazily builds a single VimApi for
 * them. The first getVimApi call must pass a non-null listener, or it throws NullPointerException;
 * that call registers the listener with the protocol handler and creates the API. Later calls
 * return the cached API and ignore their argument.
 */
package com.solralio.vim.api;

import com.solralio.vim.api.listeners.VimApiListener;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.VimApiImpl;
import com.solralio.vim.internal.protocol.ProtocolHandler;

import org.slf4j.MDC;

public class Terminal {

	private final TerminalInformation  terminalInformation;
	private final ProtocolHandler protocolHandler;
	private VimApiListener apiListener;
	private VimApi vimApi;

	public Terminal(TerminalInformation terminalInformation, ProtocolHandler protocolHandler) {
		this.terminalInformation = terminalInformation;
		this.protocolHandler = protocolHandler;
		// Tags log lines from the constructing thread with this terminal's serial number.
		MDC.put("VIM_ROUTING_KEY", terminalInformation.getSerialNumber());
	}

	public TerminalInformation getTerminalInformation(){
		return terminalInformation;
	}

	public VimApi getVimApi(VimApiListener apiListener) {
		if(vimApi != null) {
			return vimApi;
		} else if (apiListener != null){
			this.apiListener = apiListener;
			protocolHandler.registerApiListener(apiListener);
			vimApi = new VimApiImpl(protocolHandler, terminalInformation);
			return vimApi;
		} else {
			throw new NullPointerException();
		}
	}

	public VimApiListener getApiListener() {
		return apiListener;
	}
}
