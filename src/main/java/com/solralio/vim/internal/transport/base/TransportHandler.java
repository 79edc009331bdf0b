/*
 * Callbacks for received bytes, a closed connection, and a message that failed with an error text.
 */
package com.solralio.vim.internal.transport.base;

import com.solralio.vim.internal.transport.ByteMessage;

public interface TransportHandler {
	
	void onBytesReceived(byte[] data);
	
	void onConnectionClosed();
	
	void onMessageError(ByteMessage message, String error);
	
}
