package javax.microedition.rms;

/**
 * Chooses the records of an enumeration.
 */
public interface RecordFilter {
	public boolean matches(byte[] candidate);
}
