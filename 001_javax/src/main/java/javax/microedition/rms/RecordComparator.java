package javax.microedition.rms;

/**
 * Orders the records of an enumeration.
 */
public interface RecordComparator {
	public static final int EQUIVALENT = 0;
	public static final int FOLLOWS = 1;
	public static final int PRECEDES = -1;

	public int compare(byte[] rec1, byte[] rec2);
}
