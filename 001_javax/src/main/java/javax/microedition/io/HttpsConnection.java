package javax.microedition.io;

import java.io.IOException;

/**
 * An HTTP connection over SSL.
 */
public interface HttpsConnection extends HttpConnection {
	public SecurityInfo getSecurityInfo() throws IOException;

	public int getPort();
}
