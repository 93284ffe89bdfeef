package javax.microedition.io;

import java.io.IOException;

/**
 * A socket connection over SSL.
 */
public interface SecureConnection extends SocketConnection {
	public SecurityInfo getSecurityInfo() throws IOException;
}
