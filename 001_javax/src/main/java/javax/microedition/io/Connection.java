package javax.microedition.io;

import java.io.IOException;

/**
 * A connection that Connector opened.
 */
public interface Connection {
	public void close() throws IOException;
}
