/*
 * Part of the Palm device stand-in (stubs/): not the project's code. The class loader of a
 * suite launched from its PRC: the system class loader of the launched program.
 */
package palmdevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the runtime and the device from the class path, as the handheld's VM has them, and the
 * suite's classes from the Clas and Clat resources of the PRC named by the system property
 * com.ibm.oti.palmappdbname, its resources from the Rsrc ones ahead of the class path's.
 */
public class PrcLoader extends URLClassLoader {
	private final String fPrc = System.getProperty("com.ibm.oti.palmappdbname");
	private Map<String, byte[]> fClasses;
	private Map<String, byte[]> fResources;

	public PrcLoader(ClassLoader parent) throws MalformedURLException {
		super(new URL[0], ClassLoader.getPlatformClassLoader());
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			addURL(new File(entry).toURI().toURL());
		}
	}

	/** Where the agent's jar joins the class path. */
	void appendToClassPathForInstrumentation(String path) throws MalformedURLException {
		addURL(new File(path).toURI().toURL());
	}

	protected Class<?> findClass(String name) throws ClassNotFoundException {
		try {
			return super.findClass(name);
		} catch (ClassNotFoundException e) {
			byte[] bytes = suite().get(name.replace('.', '/'));
			if (bytes == null) {
				throw e;
			}
			try {
				CodeSource source = new CodeSource(Prc.file(fPrc).toURI().toURL(), (Certificate[]) null);
				return defineClass(name, bytes, 0, bytes.length, source);
			} catch (MalformedURLException bad) {
				throw e;
			}
		}
	}

	public InputStream getResourceAsStream(String name) {
		suite();
		byte[] bytes = fResources.get(name);
		return bytes != null ? new ByteArrayInputStream(bytes) : super.getResourceAsStream(name);
	}

	/**
	 * Reads the PRC: "name\0" and the data of each Rsrc; "name\0\0\0\0\0" and the class of each
	 * Clas, a full one continued in the chain of Clat resources that starts at its id.
	 */
	private synchronized Map<String, byte[]> suite() {
		if (fClasses != null) {
			return fClasses;
		}
		fClasses = new HashMap<>();
		fResources = new HashMap<>();
		try {
			List<Prc.Resource> all = Prc.read(fPrc);
			Map<Integer, byte[]> parts = new HashMap<>();
			for (Prc.Resource r : all) {
				if (r.type == Prc.type("Clat")) {
					parts.put(r.id, r.bytes);
				}
			}
			for (Prc.Resource r : all) {
				int end = 0;
				while (end < r.bytes.length && r.bytes[end] != 0) {
					end++;
				}
				String name = new String(r.bytes, 0, end, "UTF-8");
				if (r.type == Prc.type("Rsrc")) {
					fResources.put(name, Arrays.copyOfRange(r.bytes, end + 1, r.bytes.length));
				} else if (r.type == Prc.type("Clas")) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					bytes.write(r.bytes, end + 5, r.bytes.length - end - 5);
					if (r.bytes.length == 65536 - 31) {
						int id = r.id;
						byte[] part;
						while ((part = parts.get(id)) != null) {
							bytes.write(part, 2, part.length - 2);
							int next = (part[0] & 0xff) << 8 | part[1] & 0xff;
							if (next == id) {
								break;
							}
							id = next;
						}
					}
					fClasses.put(name, bytes.toByteArray());
				}
			}
		} catch (IOException e) {
			System.err.println("PRC " + fPrc + ": " + e.getMessage());
		}
		return fClasses;
	}
}
