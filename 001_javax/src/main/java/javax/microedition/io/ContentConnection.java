package javax.microedition.io;

/**
 * A stream connection whose content has a type and a length.
 */
public interface ContentConnection extends StreamConnection {
	public String getType();

	/** The length of the content, or -1 when it is not known. */
	public long getLength();
}
