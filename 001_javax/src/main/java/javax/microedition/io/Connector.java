package javax.microedition.io;

import com.ibm.oti.connection.CreateConnection;
import com.ibm.oti.security.midp.PermissionManager;

import java.io.IOException;

/**
 * Opens connections by name: "scheme:rest". The connection of a scheme is the class
 * com.ibm.oti.connection.&lt;scheme&gt;.Connection, which is given the rest of the name.
 */
public class Connector {
	public static final int READ = 1;
	public static final int WRITE = 2;
	public static final int READ_WRITE = 3;

	private Connector() {
	}

	public static Connection open(String name) throws IOException {
		return open(name, READ_WRITE, false);
	}

	/**
	 * @throws IllegalArgumentException for a bad mode or a name without a scheme
	 * @throws ConnectionNotFoundException for a scheme that has no connection
	 * @throws SecurityException when the suite is not allowed the scheme
	 */
	public static Connection open(String name, int mode, boolean timeouts) throws IOException {
		if (mode != READ && mode != WRITE && mode != READ_WRITE) {
			throw new IllegalArgumentException();
		}
		int colon = name.indexOf(':');
		if (colon < 1) {
			throw new IllegalArgumentException(name);
		}
		String scheme = name.substring(0, colon);
		// the running suite must be allowed the scheme, where the security policy protects it
		PermissionManager.checkPermission("javax.microedition.io.Connector." + scheme);
		Object connection;
		try {
			connection = Class.forName("com.ibm.oti.connection." + scheme + ".Connection").newInstance();
		} catch (ClassNotFoundException e) {
			throw new ConnectionNotFoundException(scheme);
		} catch (InstantiationException e) {
			throw new ConnectionNotFoundException(scheme);
		} catch (IllegalAccessException e) {
			throw new ConnectionNotFoundException(scheme);
		}
		return ((CreateConnection) connection).setParameters2(name.substring(colon + 1), mode, timeouts);
	}
}
