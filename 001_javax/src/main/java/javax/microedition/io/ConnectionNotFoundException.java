package javax.microedition.io;

import java.io.IOException;

/**
 * Thrown when the target of a connection or a request cannot be found or is not supported.
 */
public class ConnectionNotFoundException extends IOException {
	public ConnectionNotFoundException() {
		super();
	}

	public ConnectionNotFoundException(String message) {
		super(message);
	}
}
