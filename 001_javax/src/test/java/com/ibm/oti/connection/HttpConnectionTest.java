/*
 * Exercises HttpConnection through Connector against the HTTP server of LocalServers. That server
 * records each request and answers "got" followed by the method, path, X-Test header and body,
 * with 404 for /missing and 200 otherwise. A new server on a free port runs for each test, and
 * open builds every URL from its port. The tests cover request headers, response fields, reading
 * the body by its length, and the request going out only when the response is asked for. They also
 * cover how Connector rejects bad names and modes.
 */
package com.ibm.oti.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * HTTP connections opened by Connector against a local server.
 */
public class HttpConnectionTest {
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

	private HttpConnection open(String path, int mode) throws IOException {
		return (HttpConnection) Connector.open("http://localhost:" + fServers.fHttpPort + path, mode, false);
	}

	@Test
	public void getSendsHeadersAndReadsTheResponse() throws Exception {
		HttpConnection c = open("/path?q=1", Connector.READ);
		// The expected body carries hello and not first, so the second setting, differing only in
		// case, has to win over the first.
		c.setRequestProperty("X-Test", "first");
		c.setRequestProperty("x-test", "hello");
		assertEquals(200, c.getResponseCode());
		assertEquals("OK", c.getResponseMessage());
		assertEquals("yes", c.getHeaderField("x-reply"));
		assertEquals("text/plain", c.getType());
		// The server sends the body's exact length, so readFully fills the array and the next read
		// must return -1.
		int length = (int) c.getLength();
		byte[] body = new byte[length];
		DataInputStream in = c.openDataInputStream();
		in.readFully(body);
		assertEquals(-1, in.read());
		assertEquals("got GET /path?q=1 hello ", new String(body));
		// The key at index 0 and index 0 itself must name the same field, and an index past the
		// last header gives null.
		String key = c.getHeaderFieldKey(0);
		assertEquals(c.getHeaderField(key), c.getHeaderField(0));
		assertEquals(null, c.getHeaderField(99));
		c.close();
	}

	@Test
	public void requestGoesOutOnlyWhenTheResponseIsAskedFor() throws Exception {
		HttpConnection c = open("/missing", Connector.READ);
		assertEquals("http://localhost:" + fServers.fHttpPort + "/missing", c.getURL());
		// Opening alone sends nothing: the server's request list stays empty until
		// getResponseCode.
		assertEquals(0, fServers.fRequests.size());
		assertEquals(404, c.getResponseCode());
		assertEquals(1, fServers.fRequests.size());

		// With no port in the URL, the connection reports 80; nothing is sent, since no response
		// is asked for.
		HttpConnection home = (HttpConnection) Connector.open("http://localhost");
		assertEquals(80, home.getPort());
		assertEquals("localhost", home.getHost());
		HttpConnection refused = open("/", Connector.READ);
		// The connection was opened while the server ran, but its request only goes out at
		// getResponseCode, so stopping the server first makes that call throw an IOException.
		fServers.stop();
		try {
			refused.getResponseCode();
			fail("no server");
		} catch (IOException e) {
		}
		try {
			open("/", Connector.READ).openOutputStream();
			fail("output on a read connection");
		} catch (IOException e) {
		}
	}

	@Test
	public void connectorChecksNameAndMode() throws Exception {
		// A name without a scheme is an IllegalArgumentException, while a well-formed name with an
		// unknown scheme is a ConnectionNotFoundException.
		try {
			Connector.open("app.jar");
			fail("no scheme");
		} catch (IllegalArgumentException e) {
		}
		try {
			Connector.open("gopher://localhost/");
			fail("unknown scheme");
		} catch (ConnectionNotFoundException e) {
		}
		try {
			// Mode 0 is none of READ, WRITE or READ_WRITE.
			Connector.open("http://localhost/", 0, false);
			fail("bad mode");
		} catch (IllegalArgumentException e) {
		}
		assertTrue(Connector.open("http://localhost:8080") instanceof HttpConnection);
	}
}
