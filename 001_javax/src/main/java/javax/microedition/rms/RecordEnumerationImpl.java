package javax.microedition.rms;

/**
 * The record ids of a store that the filter chooses, sorted by the comparator. The position is
 * that of the record returned last; -1 means none yet, so the next record is the first and the
 * previous record is the last. Kept updated, it listens to its store and is built again, on the
 * same record, after each change.
 */
class RecordEnumerationImpl implements RecordEnumeration, RecordListener {
	RecordStore fStore;
	RecordFilter fFilter;
	RecordComparator fComparator;
	boolean fKeepUpdated;
	/** null once destroyed */
	int[] fRecordIds;
	int fPosition = -1;

	RecordEnumerationImpl(RecordStore store, RecordFilter filter, RecordComparator comparator, boolean keepUpdated) {
		fStore = store;
		fFilter = filter;
		fComparator = comparator;
		fRecordIds = new int[0];
		rebuild();
		keepUpdated(keepUpdated);
	}

	public int numRecords() {
		checkDestroyed();
		return fRecordIds.length;
	}

	public byte[] nextRecord() throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException {
		return fStore.getRecord(nextRecordId());
	}

	public int nextRecordId() throws InvalidRecordIDException {
		return move(hasNextElement(), fPosition + 1);
	}

	public byte[] previousRecord() throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException {
		return fStore.getRecord(previousRecordId());
	}

	public int previousRecordId() throws InvalidRecordIDException {
		return move(hasPreviousElement(), fPosition == -1 ? fRecordIds.length - 1 : fPosition - 1);
	}

	private int move(boolean possible, int position) throws InvalidRecordIDException {
		checkDestroyed();
		if (!possible) {
			throw new InvalidRecordIDException();
		}
		fPosition = position;
		return fRecordIds[position];
	}

	public boolean hasNextElement() {
		checkDestroyed();
		return fPosition < fRecordIds.length - 1;
	}

	public boolean hasPreviousElement() {
		checkDestroyed();
		return fPosition == -1 ? fRecordIds.length > 0 : fPosition > 0;
	}

	public void reset() {
		checkDestroyed();
		fPosition = -1;
	}

	public void rebuild() {
		checkDestroyed();
		build();
		fPosition = -1;
	}

	/**
	 * Collects the ids of the records the filter chooses and sorts them with the comparator.
	 * The store is read at its positions, in the order of its records.
	 */
	private void build() {
		synchronized (RecordStore.lock) {
			try {
				int[] positions = new int[fStore.getNumRecords()];
				int count = fStore.collectIndices(positions, fFilter);
				int[] ids = fStore.collectRecordIDs(positions, count);
				if (fComparator != null) {
					byte[][] records = new byte[count][];
					for (int i = 0; i < count; i++) {
						records[i] = fStore.queryRecord(positions[i]);
					}
					// insertion sort, stable for equivalent records
					for (int i = 1; i < count; i++) {
						int id = ids[i];
						byte[] record = records[i];
						int j = i;
						for (; j > 0 && fComparator.compare(records[j - 1], record) == RecordComparator.FOLLOWS; j--) {
							ids[j] = ids[j - 1];
							records[j] = records[j - 1];
						}
						ids[j] = id;
						records[j] = record;
					}
				}
				fRecordIds = ids;
			} catch (RecordStoreException e) {
				// a store closed meanwhile enumerates nothing
				fRecordIds = new int[0];
			}
		}
	}

	public void keepUpdated(boolean keepUpdated) {
		checkDestroyed();
		fKeepUpdated = keepUpdated;
		if (keepUpdated) {
			fStore.addRecordListener(this);
			update();
		} else {
			fStore.removeRecordListener(this);
		}
	}

	public boolean isKeptUpdated() {
		checkDestroyed();
		return fKeepUpdated;
	}

	public void destroy() {
		checkDestroyed();
		fStore.removeRecordListener(this);
		fRecordIds = null;
	}

	private void checkDestroyed() {
		if (fRecordIds == null) {
			throw new IllegalStateException();
		}
	}

	/**
	 * Built again after a change, the position stays on the record returned last while it is
	 * still there.
	 */
	private void update() {
		int current = fPosition == -1 ? 0 : fRecordIds[fPosition];
		build();
		fPosition = -1;
		for (int i = 0; i < fRecordIds.length && current != 0; i++) {
			if (fRecordIds[i] == current) {
				fPosition = i;
			}
		}
	}

	public void recordAdded(RecordStore recordStore, int recordId) {
		update();
	}

	public void recordChanged(RecordStore recordStore, int recordId) {
		update();
	}

	public void recordDeleted(RecordStore recordStore, int recordId) {
		update();
	}
}
