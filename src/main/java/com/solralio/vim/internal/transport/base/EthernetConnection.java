/*
 * Owns one TCP socket. It either opens the socket to an address or adopts one that is already
 * open, runs one reader thread per socket that hands every chunk read to the current handler, and
 * writes outgoing messages. connect, start and send are synchronized on the connection; the reader
 * thread and the close path run outside that lock and read the volatile handler and socket fields.
 * When reading ends, by end of stream or by an error, the socket is closed and the handler of that
 * moment hears onConnectionClosed.
 */
package com.solralio.vim.internal.transport.base;

import com.solralio.vim.internal.transport.ByteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the TCP socket of a BaseTransport and runs its reader thread. The socket can pass from one
 * transport to another (setDelegate), so the handler told about received bytes may change.
 */
public final class EthernetConnection {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(EthernetConnection.class);
	
	/**
	 * Upper bound for one read: a larger burst reaches the handler in several chunks of at most
	 * 65536 bytes.
	 */
	private static final int READ_BUFFER_SIZE = 65536;
	
	/**
	 * Volatile because the reader thread reads it while setHandler may change it from another
	 * thread; null drops received data and close notices.
	 */
	private volatile TransportHandler handler;
	private final InetSocketAddress address;
	/**
	 * Volatile so that isConnected and disconnect, which are not synchronized, see a socket that
	 * connect has set.
	 */
	private volatile Socket socket;
	/**
	 * The last socket a reader thread was started for; start uses it to skip a socket that is
	 * already being read.
	 */
	private Socket readSocket;
	
	/**
	 * Wraps a socket the terminal opened; reading begins with start().
	 */
	EthernetConnection(final Socket socket, final TransportHandler handler) {
		this.socket = socket;
		// With no address, getAddress falls back to the remote address of the socket.
		this.address = null;
		this.handler = handler;
	}
	
	/**
	 * A connection to the given address, opened by connect().
	 */
	EthernetConnection(final InetSocketAddress address, final TransportHandler handler) {
		this.address = address;
		// socket stays null until connect succeeds, so isConnected is false until then.
		this.handler = handler;
	}
	
	void setHandler(final TransportHandler handler) {
		this.handler = handler;
	}
	
	/**
	 * Opens the socket to the address and starts reading, unless it is connected already.
	 */
	synchronized boolean connect() {
		// An open socket is kept: calling connect again neither reconnects nor starts a second
		// reader.
		if(isConnected()) {
			return true;
		}
		try {
			// A new socket on each attempt, because a closed Socket cannot be connected again.
			// connect without a timeout argument blocks until the connection is made or fails.
			final Socket newSocket = new Socket();
			newSocket.connect(address);
			// Assigned only after success, so a failed attempt leaves the previous socket field as
			// it was.
			socket = newSocket;
		} catch (IOException e) {
			LOGGER.error("Connect to {} failed: {}", address, e.getMessage());
			return false;
		}
		// start takes the same lock again, so no other connect can get in before reading begins.
		start();
		return true;
	}
	
	/**
	 * Starts the reader thread of the current socket, once per socket.
	 */
	synchronized void start() {
		// Example: after connect opens socket A, start reads A once, and a later start while the
		// field is still A does nothing. A new socket B from a reconnect gets its own thread.
		if(socket != null && readSocket != socket) {
			readSocket = socket;
			// Captured in a final local so that the thread keeps reading this socket even if the
			// field changes later.
			final Socket toRead = socket;
			new Thread(new Runnable() {
				@Override
				public final void run() {
					read(toRead);
				}
			}).start();
		}
	}
	
	private void read(final Socket toRead) {
		// One buffer per thread, reused for every read; each chunk is copied out before the next
		// read overwrites it.
		final byte[] buffer = new byte[READ_BUFFER_SIZE];
		try {
			final InputStream input = toRead.getInputStream();
			int count;
			while((count = input.read(buffer)) != -1) {
				// The handler is read again for every chunk, so a setDelegate in between redirects
				// the chunks that follow.
				final TransportHandler current = handler;
				if(current != null) {
					current.onBytesReceived(Arrays.copyOf(buffer, count));
				}
			}
		} catch (IOException e) {
			// A read error is logged at info level and then handled exactly like end of stream.
			LOGGER.info("Socket read ended: {}", e.getMessage());
		}
		// Closed before the handler hears of it, so while the field still holds this socket,
		// isConnected already reports false inside onConnectionClosed.
		close(toRead);
		final TransportHandler current = handler;
		if(current != null) {
			current.onConnectionClosed();
		}
	}
	
	boolean isConnected() {
		final Socket current = socket;
		// The socket counts as connected from a successful connect until it is closed; a close by
		// the peer changes this only once the reader ends and closes it here.
		return current != null && current.isConnected() && !current.isClosed();
	}
	
	public void disconnect() {
		// The field is not cleared, so a closed socket stays referenced and isConnected turns
		// false through isClosed.
		final Socket toClose = socket;
		if(toClose != null) {
			close(toClose);
		}
	}
	
	synchronized void send(final ByteMessage message) {
		try {
			// Synchronized, so two messages sent from different threads do not interleave on the
			// stream.
			final OutputStream output = socket.getOutputStream();
			output.write(message.getData());
			output.flush();
		} catch (IOException e) {
			// Failures reach the handler as onMessageError with the exception text; the socket
			// itself is left as it is.
			LOGGER.error("Send failed: ", e);
			final TransportHandler current = handler;
			if(current != null) {
				current.onMessageError(message, "Send failed: " + e.getMessage());
			}
		}
	}
	
	/**
	 * The address connected to, or the remote address of a socket the terminal opened.
	 */
	InetSocketAddress getAddress() {
		final Socket current = socket;
		// Example: a connection to a configured address returns that address; one built from an
		// accepted socket returns the peer's address, or null when no socket is held.
		return (address != null || current == null)
			? address : (InetSocketAddress) current.getRemoteSocketAddress();
	}
	
	private static void close(final Socket toClose) {
		try {
			// Errors while closing are only logged, so callers never see them.
			toClose.close();
		} catch (IOException e) {
			LOGGER.error("Error closing socket: ", e);
		}
	}
}
