package com.solralio.vim.internal.transport.socket;

import com.solralio.vim.internal.convert.BytesUtil;
import com.solralio.vim.internal.integration.IntegrationProtocol;
import com.solralio.vim.internal.transport.ByteMessage;
import com.solralio.vim.internal.transport.base.BaseTransport;

import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Socket transport that classifies each received message as a TIP or nexo identification and wraps
 * outgoing TIP payloads. TIP on the wire: the 4-byte big-endian marker 1 followed by the JSON.
 */
public class SocketTransport extends BaseTransport {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SocketTransport.class);
	
	//
	// Methods
	//
	
	public SocketTransport(final Socket socket) {
		super(socket);
	}
	
	@Override
	public final void onBytesReceived(final byte[] data) {
		
		if(data == null) {
			return;
		}
		
		// Empty messages are passed through unclassified.
		if(data.length == 0) {
			super.onBytesReceived(data);
			return;
		}

		// TIP is tested first, so a TIP frame is never mistaken for nexo even if its payload
		// starts with a brace.
		if(IntegrationProtocol.hasMarker(data)) {
			byte[] payload = IntegrationProtocol.stripMarker(data);
			super.onBytesReceived(payload);
			return;
		}

		/* nexo messages are JSON objects */
		if(data[0] == '{') {
			super.onBytesReceived(data);
			return;
		}
		
		LOGGER.error("Discarding unknown identification message: {}", BytesUtil.toHexString(data));

		// Returning without passing it on drops the unrecognised message.
		
	}
	
	/**
	 * Every message sent here is a TIP message: after identification the socket is taken over
	 * (setDelegate) and no longer written through this class.
	 */
	@Override
	public final void send(final ByteMessage message) {
		
		if (message == null || message.getData() == null) {
			LOGGER.error("Ignoring send without data");
			return;
		}
		
		final byte[] payLoad = message.getData();
		final byte[] encoded = IntegrationProtocol.markPresent(payLoad);
		
		super.send(new ByteMessage(encoded));
		
	}
	
}
