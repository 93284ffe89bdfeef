package javax.microedition.io;

/**
 * A connection that data is read from and written to.
 */
public interface StreamConnection extends InputConnection, OutputConnection {
}
