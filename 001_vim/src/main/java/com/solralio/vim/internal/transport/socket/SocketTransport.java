package com.solralio.vim.internal.transport.socket;

import com.solralio.vim.internal.util.ByteUtil;
import com.solralio.vim.internal.transport.MessageType2;
import com.solralio.vim.internal.transport.TerminalMessage;
import com.solralio.vim.internal.transport.base.SocketTransportBase;
import com.solralio.vim.internal.session.HexFormatter;

import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Socket transport that classifies each received message as a TIP or nexo identification and wraps
 * outgoing TIP payloads.
 */
public class SocketTransport extends SocketTransportBase {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SocketTransport.class);
	
	//
	// Methods
	//
	
	public SocketTransport(final Socket socket, final boolean usePollingMode) {
		super(socket, usePollingMode);
	}
	
	@Override
	protected final void onStarted() {
		super.onStarted();
		// Reading begins only after the base class has finished its own start steps.
		startReading();
	}
	
	@Override
	protected final TerminalMessage readMessage() {
		
		TerminalMessage message = super.readMessage();
		
		if(message == null) {
			return null;
		}
		
		// Empty or data-less messages are passed through unclassified.
		if(message.getData() == null || message.getData().length == 0) {
			return message;
		}

		// TIP is tested first, so a TIP frame is never mistaken for nexo even if its payload
		// starts with a brace.
		if(ByteUtil.isTipMessage(message.getData())) {
			byte[] payload = ByteUtil.extractTipPayload(message.getData());
			return new TerminalMessage(MessageType2.IDENTIFICATION_TIP, payload);
		}

		/* nexo messages are JSON objects */
		if(message.getData()[0] == '{') {
			return new TerminalMessage(MessageType2.IDENTIFICATION_NEXO, message.getData());
		}
		
		LOGGER.error("Discarding unknown identification message: {}", HexFormatter.format(message.getData()));

		// Returning null drops the unrecognised message.
		return null;
		
	}
	
	@Override
	public final void send(final TerminalMessage message) {
		
		if (message == null || message.getData() == null) {
			LOGGER.error("Ignoring send without data");
			return;
		}
		
		TerminalMessage trMessage = message;
		
		if(message.getType() == MessageType2.IDENTIFICATION_TIP) {
			final byte[] payLoad = message.getData();
			final byte[] encoded = ByteUtil.wrapTipPayload(payLoad);
			
			// Only the wrapped bytes go on the wire, under a different type, so the base class
			// never sees IDENTIFICATION_TIP.
			trMessage = new TerminalMessage(MessageType2.APPLICATION_MESSAGE, encoded);
		}
		
		super.send(trMessage);
		
	}
	
}
