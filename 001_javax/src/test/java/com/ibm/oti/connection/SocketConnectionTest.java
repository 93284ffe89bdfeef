/*
 * Opens socket connections to the LocalServers echo server and uses Socket.socketCount to see when
 * the underlying socket is released. It also checks the static name parsing and host resolution of
 * Socket. A new server on a free port runs for each test.
 */
package com.ibm.oti.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.oti.connection.socket.Socket;

/**
 * Socket connections opened by Connector to a local echo server.
 */
public class SocketConnectionTest {
	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();
	private LocalServers fServers;

	@Before
	public void startServer() throws Exception {
		fServers = new LocalServers(fFolder.getRoot()).start();
	}

	@After
	public void stopServer() throws Exception {
		fServers.stop();
	}

	@Test
	public void echoComesBack() throws Exception {
		int open = Socket.socketCount();
		SocketConnection c = (SocketConnection) Connector.open("socket://localhost:" + fServers.fEchoPort + ";so_timeout=5000");
		OutputStream out = c.openOutputStream();
		InputStream in = c.openInputStream();
		out.write("echo me".getBytes());
		byte[] echo = new byte[7];
		// A read can return fewer bytes than asked for, so the loop advances n until all seven
		// bytes of "echo me" have arrived.
		for (int n = 0; n < echo.length;) {
			n += in.read(echo, n, echo.length - n);
		}
		assertEquals("echo me", new String(echo));
		assertEquals(open + 1, Socket.socketCount());
		// the socket stays while a stream is open, and goes with the last one
		c.close();
		// Closing the connection first leaves the count up while either stream is open; it drops
		// back only when the last stream, the input, closes.
		out.close();
		assertEquals(open + 1, Socket.socketCount());
		in.close();
		assertEquals(open, Socket.socketCount());
		try {
			// Once closed, the connection refuses new streams.
			c.openInputStream();
			fail("closed connection");
		} catch (IOException e) {
		}
	}

	@Test
	public void namesAreParsedAndResolved() throws Exception {
		// port carries the default in and the parsed port out: "//host:8080" writes 8080, and
		// "host" without a port leaves that 8080 in place.
		int[] port = {80};
		assertEquals("host", Socket.parseURL("//host:8080", port, true, false));
		assertEquals(8080, port[0]);
		assertEquals("host", Socket.parseURL("host", port, false, false));
		assertEquals(8080, port[0]);
		// A missing port, a non-numeric port and 70000, above the highest TCP port 65535, must
		// each throw IllegalArgumentException.
		String[] bad = {"//host", "//host:x", "//host:70000"};
		for (int i = 0; i < bad.length; i++) {
			try {
				Socket.parseURL(bad[i], port, true, false);
				fail(bad[i]);
			} catch (IllegalArgumentException e) {
			}
		}
		// Both the dotted loopback address and the name localhost give LOOPBACK; a three-part
		// dotted string is rejected instead.
		assertEquals(Socket.LOOPBACK, Socket.resolveHost("127.0.0.1"));
		assertEquals(Socket.LOOPBACK, Socket.resolveHost("localhost"));
		try {
			Socket.resolveHost("1.2.3");
			fail("not an address");
		} catch (IllegalArgumentException e) {
		}
		try {
			// The reserved .invalid top-level domain never resolves, so the open must fail with an
			// IOException.
			Connector.open("socket://no-such-host.invalid:80");
			fail("no such host");
		} catch (IOException e) {
		}
	}
}
