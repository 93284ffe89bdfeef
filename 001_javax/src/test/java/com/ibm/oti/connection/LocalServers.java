package com.ibm.oti.connection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Servers on free local ports for connections to talk to: HTTP and HTTPS that answer each
 * request with what they got, and TCP and TLS echo servers. The TLS servers use a certificate
 * of localhost issued by a root made with the JDK's keytool, which the device's key store
 * (the file keystore of the storage folder) then trusts.
 */
public class LocalServers {
	public final File fFolder;
	public int fHttpPort, fHttpsPort, fEchoPort, fTlsEchoPort;
	/** The requests the HTTP servers received: "METHOD path header-X body". */
	public final List<String> fRequests = new ArrayList<>();
	private final List<AutoCloseable> fRunning = new ArrayList<>();
	private SSLContext fTls;

	public LocalServers(File folder) {
		fFolder = folder;
	}

	/** Runs keytool with the arguments in the folder. */
	public void keytool(String... arguments) throws Exception {
		List<String> command = new ArrayList<>();
		command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
		for (String a : arguments) {
			command.add(a);
		}
		Process process = new ProcessBuilder(command).directory(fFolder).redirectErrorStream(true).start();
		String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
		if (process.waitFor() != 0) {
			throw new IOException("keytool " + command + ": " + output);
		}
	}

	/**
	 * Makes the root and the certificate of localhost, and a device key store under storage
	 * that trusts the root for the domain.
	 */
	public LocalServers makeKeys(File storage, String domain) throws Exception {
		String[] store = {"-keystore", "keys.p12", "-storetype", "PKCS12", "-storepass", "secret"};
		keytool(join(store, "-genkeypair", "-alias", "root", "-keyalg", "RSA", "-dname", "CN=Test Root", "-ext", "bc:c", "-validity", "30"));
		keytool(join(store, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "30"));
		keytool(join(store, "-certreq", "-alias", "localhost", "-file", "localhost.csr"));
		keytool(join(store, "-gencert", "-alias", "root", "-infile", "localhost.csr", "-outfile", "localhost.pem", "-rfc",
			"-ext", "EKU=serverAuth", "-validity", "30"));
		keytool(join(store, "-importcert", "-alias", "localhost", "-file", "localhost.pem"));
		keytool(join(store, "-exportcert", "-alias", "root", "-rfc", "-file", "root.pem"));
		storage.mkdirs();
		Files.write(new File(storage, "keystore").toPath(), ("domain: " + domain + "\n"
			+ new String(Files.readAllBytes(new File(fFolder, "root.pem").toPath()), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(fFolder, "keys.p12"))) {
			keys.load(in, "secret".toCharArray());
		}
		keys.deleteEntry("root");
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, "secret".toCharArray());
		fTls = SSLContext.getInstance("TLS");
		fTls.init(factory.getKeyManagers(), null, null);
		return this;
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) != -1;) {
			all.write(buffer, 0, n);
		}
		return all.toByteArray();
	}

	static String[] join(String[] first, String... rest) {
		String[] all = new String[first.length + rest.length];
		System.arraycopy(rest, 0, all, 0, rest.length);
		System.arraycopy(first, 0, all, rest.length, first.length);
		return all;
	}

	/** Starts the HTTP server, and the TLS ones if keys were made. */
	public LocalServers start() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::answer);
		http.start();
		fHttpPort = http.getAddress().getPort();
		fRunning.add(() -> http.stop(0));
		ServerSocket echo = new ServerSocket(0);
		fEchoPort = echo.getLocalPort();
		echo(echo);
		if (fTls != null) {
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(fTls));
			https.createContext("/", this::answer);
			https.start();
			fHttpsPort = https.getAddress().getPort();
			fRunning.add(() -> https.stop(0));
			ServerSocket tls = fTls.getServerSocketFactory().createServerSocket(0);
			fTlsEchoPort = tls.getLocalPort();
			echo(tls);
		}
		return this;
	}

	/** Answers "<method> <path> <X-Test header> <body>", typed text/plain, with a header X-Reply. */
	private void answer(HttpExchange exchange) throws IOException {
		String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
			+ exchange.getRequestHeaders().getFirst("X-Test") + " "
			+ new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		synchronized (fRequests) {
			fRequests.add(request);
		}
		byte[] body = ("got " + request).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/plain");
		exchange.getResponseHeaders().add("X-Reply", "yes");
		exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private void echo(ServerSocket server) {
		fRunning.add(server);
		Thread thread = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket client = server.accept()) {
					InputStream in = client.getInputStream();
					OutputStream out = client.getOutputStream();
					byte[] buffer = new byte[1024];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
						out.flush();
					}
				} catch (IOException e) {
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() throws Exception {
		for (AutoCloseable running : fRunning) {
			running.close();
		}
	}

	/** Starts the servers in a folder and keeps them until the input ends: for trying by hand. */
	public static void main(String[] args) throws Exception {
		File folder = new File(args[0]);
		LocalServers servers = new LocalServers(folder).makeKeys(new File(folder, "palm"), "trusted").start();
		System.out.println(servers.fHttpPort + " " + servers.fHttpsPort + " " + servers.fEchoPort + " " + servers.fTlsEchoPort);
		System.in.read();
		servers.stop();
	}
}
