/*
 * Builds installable suites for the manager tests. The constructor writes Hello and Big, compiles
 * them into a classes folder, then starts an HTTP server on a free local port over the same
 * folder. jar() packs those classes with a manifest, and jad() writes a descriptor sized from the
 * JAR written before it; both take their common attributes from suite(), which points
 * notifications back at this server. The handler records POST bodies, answers busy and proxy paths
 * with 503 and 407 as fBusy and the headers decide, and otherwise serves the folder's files.
 * type() and install() build input lines for MidletRun.
 */
package com.ibm.ive.midp.ams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import com.ibm.oti.connection.LocalServers;
import com.sun.net.httpserver.HttpServer;

/**
 * Suites for the application manager to install: the MIDlet hello.Hello, compiled here so that
 * its classes are on no class path but the PRC's, in JARs and JADs served by a local HTTP
 * server that keeps the statuses POSTed to it.
 */
public class TestSuites {
	/**
	 * On start Hello prints, in one line that the tests match, its version, its greeting resource,
	 * the count of records in the store notes, and Big.size(). Store adds one record and prints
	 * "stored", Connect opens Connect-URL and prints "connected", and a SecurityException prints
	 * "denied".
	 */
	private static final String HELLO = String.join("\n",
		"package hello;",
		"import javax.microedition.io.Connector;",
		"import javax.microedition.lcdui.*;",
		"import javax.microedition.midlet.MIDlet;",
		"import javax.microedition.rms.RecordStore;",
		"public class Hello extends MIDlet implements CommandListener {",
		"  Command fExit = new Command(\"Exit\", Command.EXIT, 0), fStore = new Command(\"Store\", Command.SCREEN, 1),",
		"    fConnect = new Command(\"Connect\", Command.SCREEN, 2);",
		"  protected void startApp() {",
		"    String greeting = null;",
		"    try { greeting = new String(getClass().getResourceAsStream(\"/hello/greeting.txt\").readAllBytes()); } catch (Exception e) {}",
		"    System.out.println(\"Hello \" + getAppProperty(\"MIDlet-Version\") + \", \" + greeting + \", records \" + records() + \", big \" + Big.size());",
		"    Form form = new Form(\"Hello\");",
		"    form.append(greeting);",
		"    form.addCommand(fExit); form.addCommand(fStore); form.addCommand(fConnect);",
		"    form.setCommandListener(this);",
		"    Display.getDisplay(this).setCurrent(form);",
		"  }",
		"  int records() {",
		"    try { RecordStore s = RecordStore.openRecordStore(\"notes\", true); int n = s.getNumRecords(); s.closeRecordStore(); return n; }",
		"    catch (Exception e) { return -1; }",
		"  }",
		"  public void commandAction(Command c, Displayable d) {",
		"    try {",
		"      if (c == fExit) { notifyDestroyed(); }",
		"      if (c == fStore) { RecordStore s = RecordStore.openRecordStore(\"notes\", true); s.addRecord(new byte[1], 0, 1); s.closeRecordStore(); System.out.println(\"stored\"); }",
		"      if (c == fConnect) { Connector.open(getAppProperty(\"Connect-URL\")).close(); System.out.println(\"connected\"); }",
		"    } catch (SecurityException e) { System.out.println(\"denied\"); } catch (Exception e) { System.out.println(e); }",
		"  }",
		"  protected void pauseApp() {}",
		"  protected void destroyApp(boolean unconditional) {}",
		"}");

	public final File fFolder;
	public final HttpServer fServer;
	public final String fURL;
	/** The bodies POSTed to the server */
	public final List<String> fPosts = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * How many more requests under /busy/ the server answers 503 Busy; under /proxy/ it answers
	 * 407 to those without proxy credentials
	 */
	public int fBusy;
	/**
	 * The compiled classes live here, inside the served folder, and jar() reads them from this
	 * folder.
	 */
	private final File fClasses;

	/** Compiles Hello into the folder and serves the folder's files. */
	public TestSuites(File folder) throws Exception {
		fFolder = folder;
		fClasses = new File(folder, "classes");
		File source = new File(folder, "src/hello/Hello.java");
		source.getParentFile().mkdirs();
		Files.write(source.toPath(), HELLO.getBytes(StandardCharsets.UTF_8));
		// Big has two methods that each return 4000 copies of a ten-character string, so size() is
		// 2 × 40000 = 80000, the "big 80000" the tests expect.
		StringBuilder big = new StringBuilder("package hello; class Big { static int size() { return a().length() + b().length(); }");
		for (String method : new String[] {"a", "b"}) {
			big.append(" static String ").append(method).append("() { return \"").append(String.join("", Collections.nCopies(4000, "0123456789"))).append("\"; }");
		}
		Files.write(new File(source.getParentFile(), "Big.java").toPath(), big.append(" }").toString().getBytes(StandardCharsets.UTF_8));
		fClasses.mkdirs();
		// Compiles against this JVM's class path for the MIDP classes; a nonzero result stops the
		// setup with an IOException.
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), "-d", fClasses.getPath(),
				source.getPath(), new File(source.getParentFile(), "Big.java").getPath()) != 0) {
			throw new IOException("Hello does not compile");
		}
		// Port 0 lets the system pick a free port; fURL is built from the bound port only after
		// the server starts.
		fServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		fServer.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The body is read on every request, not only on POSTs.
			byte[] body = LocalServers.readAll(exchange.getRequestBody());
			int status = 200;
			byte[] answer = new byte[0];
			if (exchange.getRequestMethod().equals("POST")) {
				// Install and delete notifications arrive here, because suite() sends both to
				// /notify; each POST gets 200 with no body.
				fPosts.add(new String(body, StandardCharsets.UTF_8));
			} else if (path.startsWith("/busy/") && fBusy > 0) {
				fBusy--;
				status = 503;
			} else if (path.startsWith("/proxy/") && exchange.getRequestHeaders().getFirst("Proxy-Authorization") == null) {
				exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
				status = 407;
			} else {
				// The leading slash and one busy/ or proxy/ prefix are dropped, so /busy/hello.jad
				// and /hello.jad both serve hello.jad from the folder.
				File file = new File(fFolder, path.replaceFirst("^/((busy|proxy)/)?", ""));
				if (file.isFile()) {
					answer = Files.readAllBytes(file.toPath());
				} else {
					status = 404;
				}
			}
			// HttpServer takes -1 as no body, while 0 would mean a chunked one, so 404s, POST
			// replies and empty files send no body.
			exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		fServer.start();
		fURL = "http://localhost:" + fServer.getAddress().getPort() + "/";
	}

	/**
	 * Writes the JAR of a suite of Hello, with the manifest attributes given after its name and
	 * version, and returns its bytes.
	 */
	public byte[] jar(String file, String name, String version, String... attributes) throws IOException {
		Manifest manifest = new Manifest();
		Attributes main = manifest.getMainAttributes();
		main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// Each attribute splits at its first colon, so values that contain colons, such as URLs,
		// stay whole; the value is trimmed.
		for (String attribute : suite(name, version, attributes)) {
			main.putValue(attribute.substring(0, attribute.indexOf(':')), attribute.substring(attribute.indexOf(':') + 1).trim());
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (JarOutputStream jar = new JarOutputStream(bytes, manifest)) {
			// Hello, Big and the greeting go into every JAR; the greeting names the suite, giving
			// "greetings from Hello" on start.
			for (String entry : new String[] {"hello/Hello.class", "hello/Big.class"}) {
				jar.putNextEntry(new JarEntry(entry));
				jar.write(Files.readAllBytes(new File(fClasses, entry).toPath()));
			}
			jar.putNextEntry(new JarEntry("hello/greeting.txt"));
			jar.write(("greetings from " + name).getBytes(StandardCharsets.UTF_8));
		}
		Files.write(new File(fFolder, file).toPath(), bytes.toByteArray());
		return bytes.toByteArray();
	}

	/** Writes the JAD of a suite whose JAR (beside it) is written already. */
	public void jad(String file, String jar, String name, String version, String... attributes) throws IOException {
		List<String> lines = suite(name, version, attributes);
		lines.add("MIDlet-Jar-URL: " + jar);
		// The size is read from the JAR file, which has to be written first, since File.length
		// gives 0 for a missing file; MIDlet-Jar-URL is the bare file name, relative to the JAD.
		lines.add("MIDlet-Jar-Size: " + new File(fFolder, jar).length());
		Files.write(new File(fFolder, file).toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
	}

	private List<String> suite(String name, String version, String... attributes) {
		List<String> lines = new ArrayList<>();
		// A null name leaves out MIDlet-Name.
		if (name != null) {
			lines.add("MIDlet-Name: " + name);
		}
		lines.add("MIDlet-Vendor: Tests");
		lines.add("MIDlet-Version: " + version);
		lines.add("MIDlet-1: Hello, , hello.Hello");
		lines.add("MicroEdition-Profile: MIDP-2.0");
		lines.add("MicroEdition-Configuration: CLDC-1.0");
		// Both notify URLs point at this server, whose POST branch records the bodies in fPosts.
		lines.add("MIDlet-Install-Notify: " + fURL + "notify");
		lines.add("MIDlet-Delete-Notify: " + fURL + "notify");
		// Connect-URL is a socket to the HTTP server's port, which Hello's Connect command opens.
		lines.add("Connect-URL: socket://localhost:" + fServer.getAddress().getPort());
		// Extra attributes follow the common ones, so in a JAD they come before the JAR URL and
		// size.
		for (String attribute : attributes) {
			lines.add(attribute);
		}
		return lines;
	}

	/** The input lines that type the text, one key a character. */
	public static List<String> type(String text) {
		List<String> keys = new ArrayList<>();
		for (char c : text.toCharArray()) {
			// Each character, a space included, becomes one key line.
			keys.add("key " + c);
		}
		return keys;
	}

	/** The input lines that install from the URL on the list: Install, the URL typed, Install. */
	public static List<String> install(String url) {
		List<String> lines = new ArrayList<>();
		// The same menu item first opens the URL box and then installs what was typed.
		lines.add("menu Install");
		lines.addAll(type(url));
		lines.add("menu Install");
		return lines;
	}
}
