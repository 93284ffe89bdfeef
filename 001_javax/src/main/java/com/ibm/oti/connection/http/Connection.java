/*
 * Data passes through three stages. setParameters2 splits the URL into host, port and path.
 * Request headers and a buffered body are collected until connect runs. connect then writes the
 * whole request over a socket and parses the status line and headers. fResponseCode stays -1 until
 * connect has run, and that one value does two jobs: it makes connect run only once, and it makes
 * checkNotConnected reject any later change to the method, the headers or the body. So the request
 * must be set up before any response accessor or the body stream's close is called.
 */
package com.ibm.oti.connection.http;

import com.ibm.oti.connection.CreateConnection;
import com.ibm.oti.connection.socket.Socket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;

/**
 * An HTTP connection: "http://host[:port][/path]". Nothing is sent when it is opened: the
 * request, with the body written to the output stream, goes out over a socket connection when
 * the response is first asked for, or when the output stream is closed.
 */
public class Connection implements HttpConnection, CreateConnection {
	private String fHost;
	private int fPort;
	private String fPath;
	private int fAccess;
	/**
	 * Passed to the socket when it opens, to choose whether its connect times out.
	 */
	private boolean fTimeouts;
	private String fSocketOptions;
	private String fMethod = GET;
	/** Request headers and then response headers: keys and values at the same indices. */
	private Vector fRequestKeys = new Vector();
	private Vector fRequestValues = new Vector();
	private Vector fHeaderKeys = new Vector();
	private Vector fHeaderValues = new Vector();
	/**
	 * Null until openOutputStream is called; the whole body is held in memory and sent in one
	 * piece by connect.
	 */
	private ByteArrayOutputStream fBody;

	private StreamConnection fSocket;
	private InputStream fInput;
	/**
	 * -1 means the request has not been sent yet.
	 */
	private int fResponseCode = -1;
	private String fResponseMessage;
	private boolean fClosed;

	public Connection() {
	}

	/**
	 * Takes the part after "http:": "//host[:port][/path]".
	 */
	public javax.microedition.io.Connection setParameters2(String spec, int access, boolean timeout) throws IOException {
		if (!spec.startsWith("//")) {
			throw new IllegalArgumentException(spec);
		}
		// The search starts at index 2 to skip the leading "//": for "//host:8080/a" the slash is
		// at 11, so "//host:8080" goes to parseURL and the path is "/a".
		int slash = spec.indexOf('/', 2);
		// A one-element array that starts as the default port and is read back after parseURL, so
		// a port in the URL can replace the default.
		int[] port = {getDefaultPort()};
		fHost = Socket.parseURL(slash == -1 ? spec : spec.substring(0, slash), port, false, false);
		fPort = port[0];
		fPath = slash == -1 ? "/" : spec.substring(slash);
		fAccess = access;
		fTimeouts = timeout;
		return this;
	}

	/**
	 * Protected, so a subclass can give its own default port.
	 */
	protected int getDefaultPort() {
		return 80;
	}

	public String getProtocol() {
		return "http";
	}

	public String getHost() {
		return fHost;
	}

	public int getPort() {
		return fPort;
	}

	public String getURL() {
		return getProtocol() + "://" + fHost + ":" + fPort + fPath;
	}

	protected boolean isClosed() {
		return fClosed;
	}

	/**
	 * Opens the socket the request goes over, with the socket options given (may be null).
	 */
	protected StreamConnection openSocket(boolean timeouts, String socketOptions) throws IOException {
		com.ibm.oti.connection.socket.Connection socket = new com.ibm.oti.connection.socket.Connection();
		// For host "h", port 80 and options ";so_timeout=24000" the spec is
		// "//h:80;so_timeout=24000".
		socket.setParameters("//" + fHost + ":" + fPort + (socketOptions == null ? "" : socketOptions), Connector.READ_WRITE, timeouts);
		return socket;
	}

	/**
	 * Sets socket options such as ";so_timeout=24000", on the socket if it is open already.
	 */
	public void setSocketParameters(String options) throws IOException {
		fSocketOptions = options;
		// Before connect fSocket is null and fails this test, so the options are only stored and
		// applied when openSocket runs.
		if (fSocket instanceof com.ibm.oti.connection.socket.Connection) {
			((com.ibm.oti.connection.socket.Connection) fSocket).setSocketParameters(options);
		}
	}

	private void checkNotConnected() throws IOException {
		if (fClosed) {
			throw new IOException("Connection has been closed");
		}
		if (fResponseCode != -1) {
			throw new IOException("Request already sent");
		}
	}

	public String getRequestMethod() {
		return fMethod;
	}

	public void setRequestMethod(String method) throws IOException {
		checkNotConnected();
		fMethod = method;
	}

	public String getRequestProperty(String key) {
		// Keys are matched without regard to case, and the first match wins.
		int index = indexOf(fRequestKeys, key);
		return index == -1 ? null : (String) fRequestValues.elementAt(index);
	}

	public void setRequestProperty(String key, String value) throws IOException {
		checkNotConnected();
		// Setting a key again, even in another case, replaces its value rather than adding a
		// second header.
		int index = indexOf(fRequestKeys, key);
		if (index == -1) {
			fRequestKeys.addElement(key);
			fRequestValues.addElement(value);
		} else {
			fRequestValues.setElementAt(value, index);
		}
	}

	private static int indexOf(Vector keys, String key) {
		for (int i = 0; i < keys.size(); i++) {
			if (((String) keys.elementAt(i)).equalsIgnoreCase(key)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sends the request, once, and reads the status line and the headers of the response.
	 */
	protected void connect() throws IOException {
		// Later calls return here, so every response accessor can call connect freely.
		if (fResponseCode != -1) {
			return;
		}
		if (fClosed) {
			throw new IOException("Connection has been closed");
		}
		fSocket = openSocket(fTimeouts, fSocketOptions);
		StringBuffer request = new StringBuffer();
		// The request line and a Host header with the port, e.g. "GET /a HTTP/1.0" then "Host:
		// h:80".
		request.append(fMethod).append(' ').append(fPath).append(" HTTP/1.0\r\n");
		request.append("Host: ").append(fHost).append(':').append(fPort).append("\r\n");
		for (int i = 0; i < fRequestKeys.size(); i++) {
			request.append(fRequestKeys.elementAt(i)).append(": ").append(fRequestValues.elementAt(i)).append("\r\n");
		}
		// An empty body when no output stream was ever opened.
		byte[] body = fBody == null ? new byte[0] : fBody.toByteArray();
		// Content-Length is added only for POST; any other method sends the body without a length.
		if (fMethod.equals(POST)) {
			request.append("Content-Length: ").append(body.length).append("\r\n");
		}
		request.append("\r\n");
		OutputStream out = fSocket.openOutputStream();
		out.write(request.toString().getBytes("ISO8859_1"));
		out.write(body);
		// With the socket connection this marks only the output side closed; the socket stays up
		// for reading the response.
		out.close();

		fInput = fSocket.openInputStream();
		String status = readLine();
		// For "HTTP/1.0 200 OK" the first space is at 8 and the second at 12, giving code 200 and
		// message "OK"; for "HTTP/1.0 204" there is no second space, so the code is 204 and the
		// message is "".
		int space = status.indexOf(' ');
		if (!status.startsWith("HTTP/") || space == -1) {
			throw new IOException("Not an HTTP response: " + status);
		}
		int end = status.indexOf(' ', space + 1);
		// A code that is not a number makes Integer.parseInt throw NumberFormatException.
		fResponseCode = Integer.parseInt(status.substring(space + 1, end == -1 ? status.length() : end));
		fResponseMessage = end == -1 ? "" : status.substring(end + 1);
		// The loop stops at the blank line ending the headers, or at the end of the stream, since
		// readLine then returns "".
		for (String line = readLine(); line.length() > 0; line = readLine()) {
			int colon = line.indexOf(':');
			// A line with no colon, or one that starts with a colon, is skipped; repeated headers
			// are all kept, but lookup by name finds only the first.
			if (colon > 0) {
				fHeaderKeys.addElement(line.substring(0, colon).trim());
				fHeaderValues.addElement(line.substring(colon + 1).trim());
			}
		}
	}

	private String readLine() throws IOException {
		StringBuffer line = new StringBuffer();
		int c;
		// Carriage returns are dropped and the line ends at '\n' or at the end of the stream, so a
		// last line without a newline is still returned.
		while ((c = fInput.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	public int getResponseCode() throws IOException {
		connect();
		return fResponseCode;
	}

	public String getResponseMessage() throws IOException {
		connect();
		return fResponseMessage;
	}

	public String getHeaderField(String name) throws IOException {
		connect();
		int index = indexOf(fHeaderKeys, name);
		return index == -1 ? null : (String) fHeaderValues.elementAt(index);
	}

	public String getHeaderField(int index) throws IOException {
		connect();
		// An index outside the headers gives null rather than an exception.
		return index < 0 || index >= fHeaderValues.size() ? null : (String) fHeaderValues.elementAt(index);
	}

	public String getHeaderFieldKey(int index) throws IOException {
		connect();
		return index < 0 || index >= fHeaderKeys.size() ? null : (String) fHeaderKeys.elementAt(index);
	}

	public String getType() {
		try {
			return getHeaderField("Content-Type");
		} catch (IOException e) {
			return null;
		}
	}

	public long getLength() {
		try {
			String length = getHeaderField("Content-Length");
			// -1 when the header is missing or the request cannot be sent.
			return length == null ? -1 : Long.parseLong(length.trim());
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * The body of the response, up to its Content-Length when there is one.
	 */
	public InputStream openInputStream() throws IOException {
		if ((fAccess & Connector.READ) == 0) {
			throw new IOException("Connection not created with read access");
		}
		connect();
		// A length of -1 means the body is read until the socket input ends.
		final long length = getLength();
		return new InputStream() {
			long fLeft = length;

			public int read() throws IOException {
				byte[] one = new byte[1];
				return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
			}

			public int read(byte[] buffer, int offset, int count) throws IOException {
				// The whole Content-Length has been read, so the stream reports its end without
				// touching the socket.
				if (fLeft == 0) {
					return -1;
				}
				// With 5 bytes left and a count of 10, at most 5 are asked for; with an unknown
				// length (-1) the count passes through unchanged.
				int read = fInput.read(buffer, offset, fLeft > 0 && fLeft < count ? (int) fLeft : count);
				if (read > 0 && fLeft > 0) {
					fLeft -= read;
				}
				return read;
			}

			public int available() throws IOException {
				return fInput.available();
			}

			public void close() throws IOException {
				// Closes only the socket's input side; the socket itself goes once the connection
				// is closed too.
				fInput.close();
			}
		};
	}

	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	/**
	 * The body of the request, sent as its stream is closed or the response is asked for.
	 */
	public OutputStream openOutputStream() throws IOException {
		if ((fAccess & Connector.WRITE) == 0) {
			throw new IOException("Connection not created with write access");
		}
		checkNotConnected();
		// Closing the body stream is what sends the request, so the response can be read right
		// after it.
		fBody = new ByteArrayOutputStream() {
			public void close() throws IOException {
				connect();
			}
		};
		return fBody;
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	public void close() throws IOException {
		// Before connect there is no socket and only the flag is set; connect then refuses to
		// send.
		fClosed = true;
		if (fSocket != null) {
			fSocket.close();
		}
	}
}
