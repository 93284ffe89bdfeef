/*
 * Declares the socket operations a TCP stream connection adds: reading and setting options keyed
 * by the byte constants below, and reporting the local port and the remote address and port.
 */
package javax.microedition.io;

import java.io.IOException;

/**
 * A TCP connection to a host and port.
 */
public interface SocketConnection extends StreamConnection {
	/**
	 * Option keys run from 0 to 4; setSocketOption and getSocketOption take one of them.
	 */
	public static final byte DELAY = 0;
	public static final byte LINGER = 1;
	public static final byte KEEPALIVE = 2;
	public static final byte RCVBUF = 3;
	public static final byte SNDBUF = 4;

	public void setSocketOption(byte option, int value) throws IllegalArgumentException, IOException;

	public int getSocketOption(byte option) throws IllegalArgumentException, IOException;

	public int getLocalPort() throws IOException;

	public String getAddress() throws IOException;

	public int getPort() throws IOException;
}
