/*
 * Part of the Palm device stand-in (stubs/): not the project's code. SSL over the JDK's TLS, on
 * the socket the connection opened. The handshake accepts any server certificate and reports
 * it as not verified, so the runtime verifies it against the device's key store.
 */
package com.ibm.oti.connection.ssl;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.ibm.oti.connection.socket.SocketNatives;

import palmdevice.Palm;

public class ConnectionNatives {
	private static SSLContext gContext;

	public static void initImpl() {
		try {
			gContext = SSLContext.getInstance("TLS");
			gContext.init(null, new TrustManager[] {new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			}}, null);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}

	public static void closeImpl() {
	}

	/** The handshake over the connection's socket: the context and 1, for the runtime to verify. */
	public static int[] connectStreamImpl(Connection connection) throws IOException {
		java.net.Socket tcp = SocketNatives.javaSocket(connection);
		SSLSocket ssl = (SSLSocket) gContext.getSocketFactory().createSocket(tcp, SocketNatives.host(connection), tcp.getPort(), false);
		ssl.startHandshake();
		return new int[] {Palm.put(ssl), 1};
	}

	private static SSLSocket ssl(int context) throws IOException {
		Object ssl = Palm.get(context);
		if (!(ssl instanceof SSLSocket)) {
			throw new IOException("SSL connection is closed");
		}
		return (SSLSocket) ssl;
	}

	/** The TCP socket stays for the connection to close. */
	public static void disconnectStreamImpl(Connection connection, int context) {
		Palm.remove(context);
	}

	public static String getCipherSuiteImpl(Connection connection, int context) throws IOException {
		return ssl(context).getSession().getCipherSuite();
	}

	public static int receiveStreamImpl(Connection connection, int context, byte[] buffer, int offset, int length) throws IOException {
		return ssl(context).getInputStream().read(buffer, offset, length);
	}

	public static int availableStreamImpl(Connection connection, int context) throws IOException {
		return ssl(context).getInputStream().available();
	}

	public static int sendStreamImpl(Connection connection, int context, byte[] buffer, int offset, int count) throws IOException {
		ssl(context).getOutputStream().write(buffer, offset, count);
		ssl(context).getOutputStream().flush();
		return count;
	}

	public static byte[] getServerCertBytes(Connection connection, int context) throws IOException {
		try {
			return ssl(context).getSession().getPeerCertificates()[0].getEncoded();
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}
