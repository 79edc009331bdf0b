package com.solralio.vim.internal.transport.ethernet;

import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionInitiationType;
import com.solralio.vim.internal.transport.ConnectionListener;
import com.solralio.vim.internal.transport.MessageFormat;
import com.solralio.vim.internal.transport.TerminalConnection2;
import com.solralio.vim.internal.transport.TerminalMessage;
import com.solralio.vim.internal.transport.TransportType;

import java.net.InetSocketAddress;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bridges one EthernetConnection to a ConnectionListener; the listener may be null, and every
 * callback tolerates that.
 */
public class EthernetTransportHandler implements TransportHandler,
	                                                    TerminalConnection2 {
	//
	// Static Data
	//
	
	private static final Logger LOGGER
		= LoggerFactory.getLogger(EthernetTransportHandler.class);
	
	private ConnectionListener transportListener;
	
	protected EthernetConnection connection;
	private ConnectionInitiationType initiationType;

	//
	// Methods
	//
	
	public EthernetTransportHandler() {
		this.initiationType = ConnectionInitiationType.TerminalInitiated;
	}
	
	/**
	 * Wraps a socket the terminal opened, so the connection already exists and send never
	 * reconnects it.
	 */
	public EthernetTransportHandler(final Socket socket) {
		this.initiationType = ConnectionInitiationType.TerminalInitiated;
		
		this.connection = new EthernetConnection(socket, this);
	}
	
	/**
	 * The ECR opens this connection itself, lazily on the first send.
	 */
	public EthernetTransportHandler(final InetSocketAddress endPoint) {
		
		this.initiationType = ConnectionInitiationType.EcrInitiated;
		
		this.connection = new EthernetConnection(endPoint, this);
	}
	
	/* Called when the Connection is established or taken over */
	public void onConnected() {}
	
	/* Connection related */
	
	@Override
	public void reset() {
		// Leaves the handler unusable: connect, disconnect and buildFormat would then dereference
		// a null connection.
		this.transportListener = null;
		this.connection = null;
	}
	
	@Override
	public final boolean connect() {
		// onConnected runs only after a successful connect, never on failure.
		boolean connected = connection.connect();
		if(connected) {
			onConnected();
		}
		return connected;
	}
	
	@Override
	public void disconnect() {
		connection.close();
	}
	
	@Override
	public final boolean isConnected() {
		
		// Null after reset or takeOver of this handler, which counts as disconnected.
		if(connection != null && connection.isConnected()) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onStart() {}
	
	@Override
	public void onStop() {}
	
	@Override
	public final void setTransportListener(final ConnectionListener listener) {
		this.transportListener = listener;
	}
	
	//
	// TerminalConnection2
	//
	
	@Override
	public void send(final TerminalMessage message) {
		
		if (message == null || message.getData() == null) {
			LOGGER.error("Ignoring send without data");
			return;
		}
		
		boolean connected = isConnected();
		
		/* The ECR opens the connection on demand when it initiates connections */
		if(!connected && this.initiationType == ConnectionInitiationType.EcrInitiated) {
			// A failed connect notifies the listener, then falls through to the not-connected
			// check so the message is dropped.
			if(connect()) {
				LOGGER.info("Connect success");
				connected = true;
			} else {
				LOGGER.error("Connect failed!");
				if(this.transportListener != null) {
					this.transportListener.onConnectFailed();
				} else {
					LOGGER.error("transportConnectionListener missing!");
				}
			}
		}
		
		if(! connected) {
			LOGGER.error("Not connected: Discarding sending of data");
			return;
		}
		
		connection.send(message);
	}
	
	@Override
	public final void takeOver(final TerminalConnection2 conn) {
		// Detaches the current connection before closing it so its close is not reported through
		// this handler, then adopts the other handler's connection and points its callbacks here.
		// For other handler types only the reset runs and the current connection is kept.
		if(conn instanceof EthernetTransportHandler) {
			if(connection != null) {
				connection.setHandler((TransportHandler) null);
				connection.close();
			}
			connection = ((EthernetTransportHandler) conn).connection;
			connection.setHandler(this);
		}
		// Clears the other handler's listener and connection so it no longer reaches the
		// connection now owned here.
		conn.reset();
		onConnected();
	}
	
	@Override
	public final MessageFormat buildFormat() {
		
		return (new MessageFormat.Builder()).transportType(TransportType.ETHERNET)
			       .address(this.connection.getAddress())
			       .build();
	}
	
	//
	// TransportHandler
	//
	
	@Override
	public void onMessageReceived(final TerminalMessage message) {

		if(transportListener == null) {
			LOGGER.error("No TransportConnectionListener available!");
			return;
		}
		
		transportListener.onMessageReceived(message);
		
	}
	
	@Override
	public void onConnectionClosed() {
		
		LOGGER.info("EthernetTransportHandler onConnectionClosed");
		
		if(transportListener == null) {
			return;
		}
		
		transportListener.onConnectionClosed();
	}
	
	@Override
	public final void onMessageError(final TerminalMessage message, final String error) {
		
		// The message is not passed on; only the error text reaches the listener.
		if(transportListener == null) {
			LOGGER.error("No TransportConnectionListener available!");
			return;
		}
		
		transportListener.onError(error);
		
	}
	
}
