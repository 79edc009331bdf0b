package com.solralio.vim.api;

import com.solralio.vim.api.listeners.TerminalConnectListener;
import com.solralio.vim.api.listeners.VimListener;
import com.solralio.vim.api.terminal_information.TerminalInformation;

/**
 * Entry point of the library, created by {@link VimFactory}.
 */
public interface Vim {

	/**
	 * Sets a listener to receive notification when a VIM connection has been
	 * connected to a Terminal.
	 *
	 * @param terminalConnectListener
	 *            listener
	 */
    void setTerminalConnectListener(TerminalConnectListener terminalConnectListener);

    /**
     * Removes any listener that may have been set.
     */
    void removeTerminalConnectListener();

	/**
	 * Adds a listener to receive notification messages from library
	 *
	 * @param vimListener
	 *            listener
	 */
	void addVimListener(VimListener vimListener);

	/**
	 * Removes a listener from receiving notification messages from library.
	 *
	 * @param vimListener
	 *            listener
	 */
	void removeVimListener(VimListener vimListener);

	/**
	 * Starts the connection server.
	 */
	void initialise();

	/**
	 * Stops the connection server.
	 */
	void unInitialise();

	/**
	 * Creates a new terminal instance.
	 * @param terminalInformation
	 *            information about the terminal
	 */
	void createTerminal(TerminalInformation terminalInformation);
}
