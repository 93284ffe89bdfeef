/*
 * Runs the Secure MIDlet through MidletRun and matches the lines it prints. Its Ports property
 * holds the ports of the HTTPS and TLS echo servers of LocalServers. makeKeys writes a keystore
 * file naming the root into whatever storage folder run receives. One test passes the palm folder
 * under the run's root; the other passes a new empty folder, which holds no keystore file. The
 * MIDlet prints "refused" with the exception on any failure, then calls notifyDestroyed in every
 * case so that the run ends.
 */
package com.ibm.oti.connection;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpsConnection;
import javax.microedition.io.SecureConnection;
import javax.microedition.io.SecurityInfo;
import javax.microedition.lcdui.MidletRun;
import javax.microedition.midlet.MIDlet;
import javax.microedition.pki.Certificate;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * https and ssl connections of a MIDlet started by AppManager, to local TLS servers whose root
 * the device's key store trusts, or not.
 */
public class SecureConnectionTest {
	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();
	private LocalServers fServers;

	public static class Secure extends MIDlet {
		protected void startApp() {
			// Ports holds the HTTPS port and then the TLS echo port, separated by one space, as
			// run writes it.
			String[] ports = getAppProperty("Ports").split(" ");
			try {
				HttpsConnection https = (HttpsConnection) Connector.open("https://localhost:" + ports[0] + "/secure");
				// No X-Test header is set and the body is empty, so the server answers "got GET
				// /secure null ".
				System.out.println("https " + https.getResponseCode() + " " + new String(LocalServers.readAll(https.openInputStream())));
				Certificate server = https.getSecurityInfo().getServerCertificate();
				// True only while the current time lies inside the certificate's validity, which
				// keytool made 30 days long.
				System.out.println("certificate " + server.getSubject() + " by " + server.getIssuer() + " "
					+ (server.getNotBefore() < System.currentTimeMillis() && System.currentTimeMillis() < server.getNotAfter()));
				https.close();

				SecureConnection ssl = (SecureConnection) Connector.open("ssl://localhost:" + ports[1]);
				// The input stream is closed before the output stream is opened and written, so
				// closing one stream must leave the connection usable for the other.
				InputStream in = ssl.openInputStream();
				in.close();
				OutputStream out = ssl.openOutputStream();
				out.write("after the input closed".getBytes());
				SecurityInfo info = ssl.getSecurityInfo();
				// The protocol name is expected to read SSL; the cipher suite is only checked for
				// being nonempty.
				System.out.println("ssl " + info.getServerCertificate().getSubject() + " " + info.getProtocolName() + " "
					+ (info.getCipherSuite().length() > 0));
				out.close();
				ssl.close();
			} catch (Exception e) {
				System.out.println("refused " + e);
			}
			notifyDestroyed();
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	@After
	public void stopServers() throws Exception {
		// fServers is set only inside run, so each test has to call run before this teardown.
		fServers.stop();
	}

	/** Runs the MIDlet, with the root of the servers in the key store of the storage given. */
	private MidletRun run(File keyStorage) throws Exception {
		// The key store is written for the domain trusted into the storage folder given, and the
		// servers start with the localhost certificate the root issued.
		fServers = new LocalServers(fFolder.getRoot()).makeKeys(keyStorage, "trusted").start();
		return new MidletRun(fFolder.getRoot()).jad("MIDlet-Name: Secure", "Ports: " + fServers.fHttpsPort + " " + fServers.fTlsEchoPort)
			.run(Secure.class);
	}

	@Test
	public void trustedServersAnswerWithTheirCertificate() throws Exception {
		MidletRun run = run(new File(fFolder.getRoot(), "palm"));
		run.shows("https 200 got GET /secure null ");
		run.shows("certificate CN=localhost by CN=Test Root true");
		run.shows("ssl CN=localhost SSL true");
	}

	@Test
	public void serverWhoseRootTheDeviceDoesNotHoldIsRefused() throws Exception {
		// The new folder holds no keystore file, so the https open throws on the root CN=Test Root
		// and the ssl open is never reached.
		MidletRun run = run(fFolder.newFolder());
		run.shows("refused javax.microedition.pki.CertificateException: Root not in the key store: CN=Test Root");
	}
}
