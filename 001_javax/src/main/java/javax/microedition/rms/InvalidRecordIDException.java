package javax.microedition.rms;

/**
 * No record has that id.
 */
public class InvalidRecordIDException extends RecordStoreException {
	public InvalidRecordIDException() {
		super();
	}
}
