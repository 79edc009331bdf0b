/*
 * Adapts an EthernetConnection to the Connection interface and passes its TransportHandler
 * callbacks (received bytes, close, send errors) on to a ConnectionListener. The constructor used
 * fixes the initiation type: a given socket means the terminal opened the connection, and an
 * address means the ECR opens it itself on the first send. With setDelegate one transport can take
 * over another's connection, and the transport that gives it up is emptied by reset. The
 * no-argument constructor leaves the connection null until setDelegate supplies one.
 */
package com.solralio.vim.internal.transport.base;

import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionInitiationType;
import com.solralio.vim.internal.transport.ByteMessage;
import com.solralio.vim.internal.transport.Connection;
import com.solralio.vim.internal.transport.ConnectionListener;
import com.solralio.vim.internal.transport.SocketEndpoint;

import java.net.InetSocketAddress;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bridges one EthernetConnection to a ConnectionListener; the listener may be null, and every
 * callback tolerates that.
 */
public abstract class BaseTransport implements TransportHandler,
	                                                    Connection {
	//
	// Static Data
	//
	
	private static final Logger LOGGER
		= LoggerFactory.getLogger(BaseTransport.class);
	
	/**
	 * Receives every callback; set by setListener and cleared by reset.
	 */
	private ConnectionListener transportListener;
	
	/**
	 * Protected so that subclasses can reach the socket connection; setDelegate may replace it
	 * with another transport's connection.
	 */
	protected EthernetConnection delegate;
	/**
	 * Decides whether send may open the connection itself; only EcrInitiated allows that.
	 */
	private ConnectionInitiationType initiationType;

	//
	// Methods
	//
	
	public BaseTransport() {
		// No connection exists yet, so setDelegate must supply one before any connect, start or
		// send.
		this.initiationType = ConnectionInitiationType.TerminalInitiated;
	}
	
	/**
	 * Wraps a socket the terminal opened, so the connection already exists and send never
	 * reconnects it.
	 */
	public BaseTransport(final Socket socket) {
		this.initiationType = ConnectionInitiationType.TerminalInitiated;
		
		this.delegate = new EthernetConnection(socket, this);
	}
	
	/**
	 * The ECR opens this connection itself, lazily on the first send.
	 */
	public BaseTransport(final InetSocketAddress endPoint) {
		
		this.initiationType = ConnectionInitiationType.EcrInitiated;
		
		this.delegate = new EthernetConnection(endPoint, this);
	}
	
	/* Called when the Connection is established or taken over */
	public void onConnected() {}
	
	/* Connection related */
	
	public void reset() {
		// Leaves the handler unusable: connect, disconnect and getEndpoint would then dereference
		// a null connection.
		this.transportListener = null;
		this.delegate = null;
	}
	
	public final boolean connect() {
		// onConnected runs only after a successful connect, never on failure.
		boolean connected = delegate.connect();
		if(connected) {
			onConnected();
		}
		return connected;
	}
	
	@Override
	public void start() {
		// Starts the reader thread. The connection starts one at most once per socket, so a second
		// call on the same socket does nothing.
		delegate.start();
	}
	
	@Override
	public void disconnect() {
		// Closing the socket ends the reader thread, which then reports onConnectionClosed to
		// whichever handler is current.
		delegate.disconnect();
	}
	
	@Override
	public final boolean isConnected() {
		
		// Null after reset or setDelegate of this handler, which counts as disconnected.
		if(delegate != null && delegate.isConnected()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * The connection counts as busy while its socket is connected.
	 */
	@Override
	public boolean isBusy() {
		// Busy and connected are the same test here, so an unconnected transport reports that it
		// is not busy.
		return isConnected();
	}
	
	/**
	 * Lifecycle hooks with empty bodies; subclasses may override them.
	 */
	public void initialise() {}
	
	@Override
	public void release() {}
	
	@Override
	public void startMonitoring() {}
	
	@Override
	public void stopMonitoring() {}
	
	@Override
	public final void setListener(final ConnectionListener listener) {
		// Replaces any earlier listener; null is accepted and silences the callbacks.
		this.transportListener = listener;
	}
	
	//
	// Connection
	//
	
	@Override
	public void send(final ByteMessage message) {
		
		// A null message, or one without data, is logged and dropped, and the listener is not
		// told.
		if (message == null || message.getData() == null) {
			LOGGER.error("Ignoring send without data");
			return;
		}
		
		// Example: an ECR-initiated transport whose socket is closed connects to its address and
		// then sends; a terminal-initiated one in the same state drops the message.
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
				// The listener hears about the failed connect, but not about the message that is
				// then dropped.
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
		
		// Write errors are not thrown here; the connection reports them through onMessageError.
		delegate.send(message);
	}
	
	@Override
	public final void setDelegate(final Connection conn) {
		// Detaches the current connection before closing it so its close is not reported through
		// this handler, then adopts the other handler's connection and points its callbacks here.
		// Other connection types are ignored.
		if(conn instanceof BaseTransport) {
			if(delegate != null) {
				delegate.setHandler(null);
				delegate.disconnect();
			}
			delegate = ((BaseTransport) conn).delegate;
			// After rebinding, the bytes this connection's reader thread receives reach this
			// transport's listener.
			delegate.setHandler(this);
			// Clears the other handler's listener and connection so it no longer reaches the
			// connection now owned here.
			((BaseTransport) conn).reset();
		}
		// Runs even when conn is not a BaseTransport and nothing was adopted.
		onConnected();
	}
	
	@Override
	public final SocketEndpoint getEndpoint() {
		
		// For a socket the terminal opened, this is the remote end of that socket; for an
		// ECR-initiated transport it is the configured address, connected or not.
		return (new SocketEndpoint.Builder()).setAddress(this.delegate.getAddress())
			       .build();
	}
	
	//
	// TransportHandler
	//
	
	@Override
	public void onBytesReceived(final byte[] data) {

		// Without a listener, the received bytes are logged and lost.
		if(transportListener == null) {
			LOGGER.error("No TransportConnectionListener available!");
			return;
		}
		
		// Each read chunk arrives as its own ByteMessage, so a message split across reads reaches
		// the listener in parts.
		transportListener.onMessage(new ByteMessage(data));
		
	}
	
	@Override
	public void onConnectionClosed() {
		
		LOGGER.info("BaseTransport onConnectionClosed");
		
		// Unlike the other callbacks, a missing listener here is not logged as an error.
		if(transportListener == null) {
			return;
		}
		
		transportListener.onDisconnected();
	}
	
	@Override
	public final void onMessageError(final ByteMessage message, final String error) {
		
		// The message is not passed on; only the error text reaches the listener.
		if(transportListener == null) {
			LOGGER.error("No TransportConnectionListener available!");
			return;
		}
		
		transportListener.onError(error);
		
	}
	
}
