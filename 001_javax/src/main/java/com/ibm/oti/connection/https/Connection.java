package com.ibm.oti.connection.https;

import com.ibm.oti.vm.VM;

import java.io.IOException;

import javax.microedition.io.HttpsConnection;
import javax.microedition.io.SecurityInfo;
import javax.microedition.io.StreamConnection;

/**
 * HTTPS variant of the HTTP connection that replaces the plain socket with an SSL connection and
 * keeps that connection until close.
 */
public class Connection extends com.ibm.oti.connection.http.Connection implements HttpsConnection
{
  /** The SSL connection. Not null if a connection is open. */
  private com.ibm.oti.connection.ssl.Connection sslConnection = null;

  /**
   * Construct a HTTPS connection object. Only the system can call this method.
   * 
   * @throws SecurityException
   *           if called by non-bootstrap code
   */
  public Connection()
  {
    if (!VM.callerIsBootstrap())
      throw new SecurityException();
  }

  /**
   * Opens connection to server if not already opened by getInputStream() or
   * openDataInputStream().
   * 
   * @exception java.io.IOException
   *              Thrown if the connection attempt fails.
   */
  public SecurityInfo getSecurityInfo() throws IOException
  {
    if (isClosed())
      throw new IOException();
    // The SSL connection is created only in openSocket, so null here means no socket has been
    // opened yet for this object.
    if (sslConnection == null)
    {
      super.connect();
    }
    return sslConnection.getSecurityInfo();
  }

  public String getProtocol()
  {
    return "https";
  }

  /** getDefaultPort answers the default port for this connection. */
  protected int getDefaultPort()
  {
    return 443;
  }

  /**
   * Opens the SSL socket for this connection, reusing an already open one.
   * 
   * @param timeouts
   * @param socketOptions
   *          may be null
   * @return a client socket
   * @throws java.io.IOException
   */
  protected StreamConnection openSocket(boolean timeouts,
                                        String socketOptions)
      throws java.io.IOException
  {
    StreamConnection socket = null;

    // Repeated opens return the same SSL connection rather than opening a second one.
    if (sslConnection != null)
      return sslConnection;
    // use the info of the http implementation, with the socket options
    String name = "//" + super.getHost() + ":" + super.getPort() + (socketOptions == null ? "" : socketOptions);
    sslConnection = new com.ibm.oti.connection.ssl.Connection();
    sslConnection.setParameters(name, 3, timeouts);
    socket = sslConnection;
    return socket;
  }

  /**
   * Close the socket.
   */
  public void close() throws java.io.IOException
  {
    if (sslConnection != null)
    {
      sslConnection.close();
      // Cleared so that a later openSocket creates a new SSL connection instead of returning the
      // closed one.
      sslConnection = null;
    }
    // The SSL connection is closed before the HTTP state is closed.
    super.close();
  }
}
