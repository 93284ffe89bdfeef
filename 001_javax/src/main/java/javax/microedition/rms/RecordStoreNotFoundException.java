package javax.microedition.rms;

/**
 * No record store has that name.
 */
public class RecordStoreNotFoundException extends RecordStoreException {
	public RecordStoreNotFoundException() {
		super();
	}

	public RecordStoreNotFoundException(String message) {
		super(message);
	}
}
