package com.ibm.oti.connection;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * The connection of a scheme, as Connector makes it: given the name after "scheme:", the mode
 * and whether to time out, it opens and answers the connection.
 */
public interface CreateConnection {
	public Connection setParameters2(String spec, int access, boolean timeout) throws IOException;
}
