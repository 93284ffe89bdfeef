package com.ibm.oti.connection.socket;

import com.ibm.oti.util.Msg;
import com.ibm.oti.util.NetworkActivityHook;
import com.ibm.oti.vm.VM;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This is the base class for a socket. A socket is an endpoint for
 * communication using TCP or an endpoint for sending or receiving datagrams
 * using UDP.
 * 
 */
public abstract class Socket
{
  /**
   * -1 means no descriptor is held.
   */
  private int descriptor = -1;
  protected int address; // set by native code
  protected int localport; // set by native code
  
  /** A collection of all sockets open */
  private static Hashtable openSockets = new Hashtable(15);

  /*
   * Common field constants
   */
  public static final int SO_KEEPALIVE = 0x0008;

  /*
   * UDP field constants
   */
  public static final int SO_REUSEADDR = 0x0004; // Same as TCP

  /*
   * TCP field constants
   */
  public static final int TCP_NODELAY = 0x0001;

  public static final int SO_LINGER = 0x0080;

  public static final int SO_TIMEOUT = 0x1006;

  /*
   * Socket Buffer flags
   */
  public static final int SO_SNDBUF = 0x1001;

  public static final int SO_RCVBUF = 0x1002;

  public static final int FLAG_BROKEN_TCP_NODELAY = 0x0004;

  public static final int FLAG_BROKEN_SO_LINGER_SHUTDOWN = 0x0008;
  /**
   * Handle for IPv4 loopback address (127.0.0.1).
   */
  public static final int LOOPBACK = 0x7F000001;

  /**
   * Runs once when the class loads, before any socket of this class can be opened.
   */
  static
  {
    // Ask the vm to close all the sockets.
    VM.closeSockets();
  }

  /**
   * Closes this socket.
   * <p>
   * This implementation does not perform any argument checks
   */
  private native void socketCloseImpl();

  /**
   * Sets the socket options for this socket. Values should be one of the TCP
   * or UDP field constants declared in order to enable the option and 0 to
   * disable the option.
   * 
   * @param socketOptionNumber
   *          One of the TCP or UDP field constants.
   * @param value
   *          The field value.
   * @exception java.io.IOException
   *              Thrown if the socket option cannot be set.
   */
  public native void setSocketOptionImpl(int socketOptionNumber, int value)
      throws IOException;

  /**
   * Returns the value of the socket option as an int. Valid options include:
   * SO_RCVBUF, SO_SNDBUF, SO_LINGER, TCP_NODELAY, and SO_TIMEOUT.
   * 
   * @param socketOptionNumber
   *          One of the TCP field constants.
   * @exception java.io.IOException
   *              Thrown if the socket option cannot be retrieved.
   */
  public native int getSocketOptionImpl(int socketOptionNumber)
      throws IOException;

  /**
   * Returns socket flags that are specific to the operating system the
   * platform software is running upon.
   * 
   */
  public native int getSocketFlags();

  /**
   * Returns an IP address based on the hostname argument.
   * 
   * @param hostName
   *          Host name of target machine.
   * @exception java.io.IOException
   *              Thrown if the host name cannot be resolved.
   */
  public static native int getHostByNameImpl(String hostName)
      throws IOException;

  /**
   * Return the 4 byte representation for the input string. The string must be
   * of the form NN.NN.NN.NN with no leading or trailing spaces. An exception is
   * thrown if any element of the address is out of bounds, of if there are no
   * periods to delimit octets.
   * 
   * @param host_address_string
   *          String IPv4 address.
   * @return the 4 byte representation as an integer.
   * @exception java.lang.IllegalArgumentException
   *              Thrown if the original input string cannot be parsed.
   */
  public static native int getIPImpl(String host_address_string);

  /**
   * Returns an IP address based on the hostname argument. If the host name
   * begins with a digit, the name is assumed to be a 4-byte IP address and will
   * be passed to getIPImpl. All valid host names must have at least one non
   * digit character in order for getByName to forward host string to the
   * underlying VM.
   * 
   * @param host
   *          Host name of target machine.
   * @exception java.io.IOException
   *              Thrown if the host name cannot be resolved.
   */
  public static int resolveHost(String host) throws IOException
  {
    int address;
    IOException e2;

    // Only the first character decides the branch. An empty string goes to the name branch, where
    // isValidHost rejects it.
    if (host.length() > 0 && host.charAt(0) >= '0' && host.charAt(0) <= '9')
    {
      // begins with a digit, doing getIPImpl
      // check validity
      try
      {
        address = getIPImpl(host);
      }
      catch (IllegalArgumentException e1)
      {
        // The parse failure is replaced by an exception whose message carries the host string.
        throw new IllegalArgumentException(Msg.getString("K01cd", host));
      }
    }
    else
    {
      // begins with alpha, try to get host by name
      // need to check validity first, in order to prevent any error from
      // underlying vm caused by invalid host
      if (!isValidHost(host))
      {
        throw new IllegalArgumentException(Msg.getString("K01cd", host));
      }

      try
      {
        // Every started LOOKUP is matched by the complete call in the finally block, whether the
        // lookup returns, falls back or throws.
        NetworkActivityHook.getListener().networkActivityStarted("LOOKUP"); //$NON-NLS-1$	
        try
        {
          return getHostByNameImpl(host);
        }
        catch (IOException e)
        {
          e2 = e;
        }

        // "localhost" maps to LOOPBACK only after the native lookup has failed. Any other name
        // rethrows the lookup error.
        if (host.equals("localhost"))
        { //$NON-NLS-1$
          return LOOPBACK;
        }
        else
        {
          throw e2;
        }
      }
      finally
      {
        // the lookup is reported as complete on every path
        NetworkActivityHook.getListener().networkActivityComplete("LOOKUP"); //$NON-NLS-1$	
      }

    }

    return address;
  }

  /**
   * Attempt to validate the host name before passing it to the underlying VM.
   * Return true if it's valid, return false otherwise. This routine has been
   * optimized not to use regular expression.
   * 
   * @param host
   *          Host name used to resolve IP address.
   */
  private static boolean isValidHost(String host)
  {
    // 
    // Rule: the host name must be a valid DNS name
    // 
    // Valid DNS names contain only alpha-numeric characters, dash,
    // and dot signs.
    //
    // In this method we check for for following syntax errors that are
    // most likely:
    // (1)first letter of a label in DNS is a digit or dash.
    // (2)there is dot sign at the beginning or end of a DNS name
    // (3)there are two dot signs together, means there is an empty label
    // between
    //
    int i;
    char c;
    boolean newLabel = true;
    // A label may not start with a digit or a dash, but may end with one. For example, "a-1.b"
    // passes, while "1a", "a..b", ".a", "a." and "" fail. Any character outside letters, digits,
    // '-' and '.' fails.
    for (i = 0; i < host.length(); i++)
    {
      c = host.charAt(i);
      if (c == '.')
      {
        if (newLabel)
        {
          return false;
        }
        newLabel = true;
      }
      else if (c >= '0' && c <= '9' || c == '-')
      {
        if (newLabel)
        {
          return false;
        }
        newLabel = false;
      }
      else if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z')
      {
        newLabel = false;
      }
      else
      {
        return false;
      }
    }
    // True here means the name was empty or ended with a dot.
    if (newLabel)
    {
      return false;
    }
    return true;
  }

  /**
   * Answers the hostname by address.
   * 
   * @param addr
   *          int The address to resolve.
   * @return java.lang.String The resolved host name.
   */
  public static native String getHostByAddrImpl(int addr);

  /**
   * Utility method to extract the host name and port number from a combined
   * string.
   * 
   * @param address
   *          String containing host address and port number; in the format
   *          '//host:portNum'.
   * @param fill
   *          one element array used to store the port number extracted from
   *          the address parameter.
   * @param serverPort
   *          Flag which if true means that the port number is required in the
   *          address parameter and an exception will be thrown if a port
   *          number is not provided. If false, a port number may or may not be
   *          included. If a port is found, the value will be stored in
   *          element 0 of fill.
   * @param wildcardPort
   *          will allow no port specified which will return as 0
   * @return String host name which was extracted from the address parameter.
   * @exception java.lang.IllegalArgumentException
   *              Thrown if a port is required and the port value was not found
   *              in the address parameter, or if the port is invalid.
   */
  public static String parseURL(String address,
                                int fill[],
                                boolean serverPort,
                                boolean wildcardPort)
  {

    // Strips an optional leading "//". The last colon is used, so "//h:8080" returns "h" with
    // fill[0] = 8080.
    if (address.startsWith("//"))
    { //$NON-NLS-1$
      address = address.substring(2);
    }

    int colon = address.lastIndexOf(':');

    // With no colon, fill is left untouched, and the port is rejected only when serverPort
    // requires one.
    if (colon == -1)
    {
      if (serverPort)
        throw new IllegalArgumentException(Msg.getString("K00a6")); //$NON-NLS-1$
      return address;
    }
    // check if there is a port number Attached
    String portAddress_s = address.substring(colon + 1, address.length());
    int portNum;

    // "h:" gives port 0 only when wildcardPort is set. Otherwise the empty text fails parseInt and
    // is reported as an invalid port.
    if (wildcardPort && portAddress_s.equals(""))
    { //$NON-NLS-1$
      portNum = 0;
    }
    else
    {
      try
      {
        portNum = Integer.parseInt(portAddress_s);
      }
      catch (NumberFormatException e)
      {
        throw new IllegalArgumentException(Msg.getString("K00a7", portAddress_s)); //$NON-NLS-1$
      }
    }

    // 0 passes this check, so an explicit ":0" is accepted even without wildcardPort.
    if (portNum < 0 || portNum > 65535)
    {
      throw new IllegalArgumentException(Msg.getString("K0031")); //$NON-NLS-1$
    }
    // fill must have at least one element. Only element 0 is written.
    fill[0] = portNum;
    return address.substring(0, colon);
  }

  /**
   * Adds this socket to the collection of open sockets.
   */
  public void socketOpen()
  {
    // Each socket is its own key, so opening it again leaves a single entry.
    openSockets.put(this, this);
    return;
  }

  /**
   * Closes this socket. Does an internal close and removes the socket from the
   * list of open sockets.
   */
  public void socketClose()
  {
    NetworkActivityHook.getListener().networkActivityStarted("CLOSE"); //$NON-NLS-1$	
    try
    {
      socketCloseImpl();
      // The entry is removed only if the native close returns normally. If it throws, the socket
      // stays counted as open.
      openSockets.remove(this);
    }
    finally
    {
      NetworkActivityHook.getListener().networkActivityComplete("CLOSE"); //$NON-NLS-1$	
    }
    return;
  }

  /**
   * Close all currently open sockets.
   */
  public static void closeOpenSockets()
  {
    // Only bootstrap code may close every socket at once.
    if (!VM.callerIsBootstrap())
    {
      throw new SecurityException();
    }
    Socket socket = null;
    Enumeration keys = openSockets.keys();
    while (keys.hasMoreElements())
    {
      socket = (Socket) keys.nextElement();
      // Entries are not removed here, so socketCount is unchanged after this loop.
      socket.socketCloseImpl();
    }
    return;
  }

  /**
   * Return a human readable <code>String</code> for the given IP address.
   * 
   * @param address
   *          the address to parse
   * @return a dot separated string representing the 4 fields contained in the
   *         address
   */
  public static String addressToString(int address)
  {
    return
    // unsign byte
    String.valueOf((address >> 24) & 0xFF) + "." + //$NON-NLS-1$
            // unsign byte
            String.valueOf((address >> 16) & 0xFF) + "." + //$NON-NLS-1$
            // unsign byte
            String.valueOf((address >> 8) & 0xFF) + "." + //$NON-NLS-1$
            // unsign byte
            String.valueOf((address) & 0xFF);
  }

  /**
   * Get current socket active sockets count.
   * 
   * @return socket count
   */
  public static int socketCount()
  {
    return openSockets.size();
  }
}
