/*
 * Wraps a native TCP socket. setParameters splits the spec at ';', parses and resolves the host,
 * connects through connectImpl and only then applies the options after ';', since they act on an
 * open socket. Three pieces of state decide the socket's life: fOpen for the connection, and
 * fInputState and fOutputState for the two streams, each of which goes from UNOPENED to OPEN to
 * CLOSED. Each stream can be opened only once, and only while the connection is open. Every close
 * goes through closeUnused, which closes the socket once the connection is closed and neither
 * stream is OPEN; a stream never opened does not hold it.
 */
package com.ibm.oti.connection.socket;

import com.ibm.oti.connection.CreateConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;

/**
 * A TCP connection made with the socket scheme: "socket://host:port", optionally followed by
 * parameters such as ";so_timeout=24000" (milliseconds). The socket is closed once the
 * connection and both of its streams are closed.
 */
public class Connection extends Socket implements SocketConnection, CreateConnection {
	/** The SocketConnection options, in the order of their numbers, and the socket options they set. */
	private static final int[] OPTIONS = {TCP_NODELAY, SO_LINGER, SO_KEEPALIVE, SO_RCVBUF, SO_SNDBUF};

	private static final int UNOPENED = 0, OPEN = 1, CLOSED = 2;

	String fHost;
	int fPort;
	/**
	 * True from a successful connect until close; checkOpen guards the stream openers and the
	 * getters with it.
	 */
	private boolean fOpen;
	private int fInputState = UNOPENED;
	private int fOutputState = UNOPENED;

	/** Connects to the address and port, and sets descriptor, address and localport. */
	private native void connectImpl(int address, int port, boolean timeout) throws IOException;

	private native int readImpl(byte[] buffer, int offset, int length) throws IOException;

	private native void writeImpl(byte[] buffer, int offset, int count) throws IOException;

	private native int availableImpl() throws IOException;

	public Connection() {
	}

	public void setParameters(String spec, int access, boolean timeout) throws IOException {
		// Everything from the first ';' on holds parameters, not part of the address.
		int parameters = spec.indexOf(';');
		int[] port = new int[1];
		fHost = parseURL(parameters == -1 ? spec : spec.substring(0, parameters), port, true, false);
		fPort = port[0];
		connectImpl(resolveHost(fHost), fPort, timeout);
		socketOpen();
		// Set only after connectImpl and socketOpen succeed, so a failed connect leaves the
		// connection unopened.
		fOpen = true;
		if (parameters != -1) {
			setSocketParameters(spec.substring(parameters));
		}
	}

	public javax.microedition.io.Connection setParameters2(String spec, int access, boolean timeout) throws IOException {
		setParameters(spec, access, timeout);
		return this;
	}

	/**
	 * Sets the options named in parameters such as ";so_timeout=24000".
	 */
	public void setSocketParameters(String parameters) throws IOException {
		String key = ";so_timeout=";
		int at = parameters.indexOf(key);
		if (at != -1) {
			// For ";so_timeout=24000;x=1" the key is at 0 and the next ';' at 17, so the value is
			// "24000"; without a later ';' the value runs to the end.
			int end = parameters.indexOf(';', at + 1);
			String value = parameters.substring(at + key.length(), end == -1 ? parameters.length() : end);
			// so_timeout is the only parameter acted on; others are ignored, and a value that is
			// not a number throws NumberFormatException.
			setSocketOptionImpl(SO_TIMEOUT, Integer.parseInt(value));
		}
	}

	public void close() throws IOException {
		fOpen = false;
		closeUnused();
	}

	/** The socket goes once nothing uses it. */
	private void closeUnused() {
		// Closing the connection while the input stream is open keeps the socket until that stream
		// is closed too.
		if (!fOpen && fInputState != OPEN && fOutputState != OPEN) {
			socketClose();
		}
	}

	private void checkOpen() throws IOException {
		if (!fOpen) {
			throw new IOException("Connection has been closed");
		}
	}

	public InputStream openInputStream() throws IOException {
		checkOpen();
		// A second call fails even after the first stream was closed, since CLOSED is not
		// UNOPENED.
		if (fInputState != UNOPENED) {
			throw new IOException("InputStream already opened");
		}
		fInputState = OPEN;
		return new InputStream() {
			public int read() throws IOException {
				byte[] one = new byte[1];
				return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
			}

			public int read(byte[] buffer, int offset, int length) throws IOException {
				// Reads fail once this stream is closed, even if the socket is still open for the
				// other stream.
				if (fInputState != OPEN) {
					throw new IOException("Stream has been closed");
				}
				// The subtraction avoids the overflow that offset + length could give for large
				// values.
				if (offset < 0 || length < 0 || length > buffer.length - offset) {
					throw new ArrayIndexOutOfBoundsException();
				}
				// A zero-length read returns 0 without calling the native read.
				return length == 0 ? 0 : readImpl(buffer, offset, length);
			}

			public int available() throws IOException {
				return availableImpl();
			}

			public void close() {
				fInputState = CLOSED;
				closeUnused();
			}
		};
	}

	public OutputStream openOutputStream() throws IOException {
		checkOpen();
		if (fOutputState != UNOPENED) {
			throw new IOException("OutputStream already opened");
		}
		fOutputState = OPEN;
		return new OutputStream() {
			public void write(int oneByte) throws IOException {
				write(new byte[] {(byte) oneByte}, 0, 1);
			}

			public void write(byte[] buffer, int offset, int count) throws IOException {
				if (fOutputState != OPEN) {
					throw new IOException("Stream has been closed");
				}
				// The same bounds check as the input stream, done before the native write.
				if (offset < 0 || count < 0 || count > buffer.length - offset) {
					throw new ArrayIndexOutOfBoundsException();
				}
				writeImpl(buffer, offset, count);
			}

			public void close() {
				fOutputState = CLOSED;
				closeUnused();
			}
		};
	}

	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	/**
	 * DELAY 0 turns the small-buffer delay off (TCP_NODELAY on); the other options take their
	 * value as the socket does.
	 */
	public void setSocketOption(byte option, int value) throws IOException {
		checkOpen();
		// The SocketConnection option numbers DELAY to SNDBUF index OPTIONS directly; negative
		// values are rejected for every option.
		if (option < DELAY || option > SNDBUF || value < 0) {
			throw new IllegalArgumentException();
		}
		if (option == DELAY) {
			value = value == 0 ? 1 : 0;
		}
		setSocketOptionImpl(OPTIONS[option], value);
	}

	public int getSocketOption(byte option) throws IOException {
		checkOpen();
		if (option < DELAY || option > SNDBUF) {
			throw new IllegalArgumentException();
		}
		int value = getSocketOptionImpl(OPTIONS[option]);
		// The same inversion as on setting, so the value read back matches the one set: DELAY 0 is
		// stored as TCP_NODELAY 1 and returned as 0.
		if (option == DELAY) {
			return value == 0 ? 1 : 0;
		}
		return value;
	}

	public int getLocalPort() throws IOException {
		checkOpen();
		// Set by connectImpl when the socket connects.
		return localport;
	}

	public String getAddress() throws IOException {
		checkOpen();
		return addressToString(address);
	}

	public int getPort() throws IOException {
		checkOpen();
		// The port parsed from the spec, not read back from the socket.
		return fPort;
	}
}
