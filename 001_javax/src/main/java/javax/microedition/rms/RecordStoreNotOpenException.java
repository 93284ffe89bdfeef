package javax.microedition.rms;

/**
 * The record store is not open.
 */
public class RecordStoreNotOpenException extends RecordStoreException {
	public RecordStoreNotOpenException() {
		super();
	}

	public RecordStoreNotOpenException(String message) {
		super(message);
	}
}
