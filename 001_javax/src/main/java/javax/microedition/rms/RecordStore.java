package javax.microedition.rms;

import com.ibm.oti.midlet.help.MidletLoader;
import com.ibm.oti.util.Msg;
import com.ibm.oti.vm.VM;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>
 * This class provides the implementation interface to the persistent native database
 * according to the CLDC specification for a record store. This class serves as
 * the palm implementation.
 * </p>
 * 
 */
public class RecordStore {
	// Shutdown the classes cleanly
	private static Runnable shutdownClass() {
		return new Runnable() {
			public void run() {
				Enumeration e = openStores.elements();
				while(e.hasMoreElements()) {
					RecordStore rs = (RecordStore)e.nextElement();
					try {
						// Each store is closed as often as it was opened, and close failures are
						// ignored so the rest are still processed.
						while (rs.openCount > 0) {
							rs.closeRecordStore();
						}
					} catch (RecordStoreException e1) {
						// Ignore exception caused by closing
					}
				}
			}
		};
	}
	private boolean writable = true;
	/** Whether the current suite owns this store */
	private boolean owner = true;

	public static final int AUTHMODE_PRIVATE = 0;

	public final static int AUTHMODE_ANY = 1;

	// Close open stores when the VM shuts down
	static {
		// The Runnable reads openStores only when it runs, so registering it before openStores is
		// initialized below is harmless.
		VM.addShutdownClass(shutdownClass());
		new RecordStoreFullException(); // Ensure it is initialized
	};
	// Records store instances currently open, keyed by midlet suite and record store
	static Hashtable openStores = new Hashtable();
	/**
	 * One lock guards every store instance and the openStores table.
	 */
	static Object lock = new Object(); // lock for synchronization
	Vector listeners = new Vector();
	/**
	 * Counts opens of the same suite and name; all of them share this one instance.
	 */
	short openCount = 0; // open count for multiple opens in one midlet suite
	String name;
	/** The suite whose store this is, which keys it in openStores */
	String suiteId;

	// Next record ID to be assigned
	int nextRecordID = 1;

	// these 2 values identify the native database
	private int databaseID;
	private int databasePtr;
	
	/** a counter that provides uniqueness for generated database names */
	private static short nameCount = 0;
	
	private RecordStore() {
		super();
	}

	/**
	 * Implementation of the CLDC API.
	 */
	public int addRecord(byte[] data, int offset, int numBytes)
		throws RecordStoreException, RecordStoreNotOpenException,
		RecordStoreFullException {
		int id;
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			if (!writable)
				throw new SecurityException();
			id = addRecordImplement(data, offset, numBytes);

			// increment next id
			nextRecordID = id+1;
			
			// Listeners run while the global lock is held, and only after the native change has
			// succeeded. A listener that throws leaves the record stored.
			if (listeners.size() > 0) {
				Enumeration e = listeners.elements();
				while(e.hasMoreElements())
					((RecordListener)e.nextElement()).recordAdded(this, id);
			}
		}
		return id;
	}

	/**
	 * Implementation of the CLDC API.
	 */
	public void addRecordListener(RecordListener listener) {
		// Listener registration locks the vector, not the global lock. Adding the same listener
		// twice has no effect.
		synchronized (listeners) {
			if (!listeners.contains(listener))
				listeners.addElement(listener);
		}
	}

	/**
	 * Implementation of the CLDC API.
	 */
	public void closeRecordStore()
		throws RecordStoreNotOpenException, RecordStoreException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			// The last close removes the shared entry, closes the native database and drops all
			// listeners before the count reaches zero.
			if (openCount == 1) {
				OpenStoresKey tempKey = new OpenStoresKey(suiteId, name); 
				openStores.remove(tempKey);
				closeRecordStoreImplement();
				listeners.removeAllElements();
			}
			openCount--;
		}
	}

	/**
	 * Implementation of the CLDC API.
	 */
	public void deleteRecord(int recordId)
		throws RecordStoreNotOpenException,
			InvalidRecordIDException,
			RecordStoreException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			if (!writable)
				throw new SecurityException();
			deleteRecordImplement(recordId);


			if (listeners.size() > 0) {
				Enumeration e = listeners.elements();
				while(e.hasMoreElements())
					((RecordListener)e.nextElement()).recordDeleted(this, recordId);
			}
				
		}
	}

	/**
	 * Implementation of the CLDC API.
	 */
	public static void deleteRecordStore(String recordStoreName)
	throws RecordStoreException, RecordStoreNotFoundException {
		synchronized (lock) {
			RecordStore openStore=(RecordStore)openStores.get(new OpenStoresKey( MidletLoader.getMidletSuiteId(), recordStoreName ));
			// A store still open in the current suite cannot be deleted; that case throws
			// RecordStoreException instead.
			if (openStore != null) 
				throw new RecordStoreException();
			deleteRecordStoreImplement(recordStoreName);

		}
	}

	/**
	 * Implementation of the CLDC API.
	 */
	public RecordEnumeration enumerateRecords(
		RecordFilter filter,
		RecordComparator comparator,
		boolean keepUpdated)
		throws RecordStoreNotOpenException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			return new RecordEnumerationImpl(this, filter, comparator, keepUpdated);
		}
	}

	/**
	 * Implementation of the CLDC API.
	 */
	public long getLastModified() throws RecordStoreNotOpenException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			return getLastModifiedImplement();
		}
	}

	/**
	 * Implementation of the CLDC API.
	 */
	public String getName() throws RecordStoreNotOpenException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			return name;
		}
	}

	/**
	 * Implementation of the CLDC API.
	 */
	public int getNextRecordID()
		throws RecordStoreNotOpenException, RecordStoreException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			return nextRecordID;
		}
	}

	/**
	 * Implementation of the CLDC API.
	 */
	public int getNumRecords() throws RecordStoreNotOpenException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			return getNumRecordsImplement();
		}
	}

	/**
	 * Implementation of the CLDC API.
	 */
	public byte[] getRecord(int recordId)
		throws RecordStoreNotOpenException,
			InvalidRecordIDException,
			RecordStoreException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			return getRecordImplement(recordId);
		}
	}

	/**
	 * Implementation of the CLDC API.
	 */
	public int getRecord(int recordId, byte[] buffer, int offset)
		throws RecordStoreNotOpenException,
			InvalidRecordIDException,
			RecordStoreException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			return getRecordImplement(recordId, buffer, offset);
		}
	}

	/**
	 * Implementation of the CLDC API.
	 */
	public int getRecordSize(int recordId)
		throws RecordStoreNotOpenException,
			InvalidRecordIDException,
			RecordStoreException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException(name);
			return getRecordSizeImplement(recordId);
		}
	}

	/**
	 * Implementation of the CLDC API.
	 */
	public int getSize() throws RecordStoreNotOpenException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			return getSizeImplement();
		}
	}

	/**
	 * Implementation of the CLDC API.
	 */
	public int getSizeAvailable() throws RecordStoreNotOpenException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			return getSizeAvailableImplement();
		}
	}

	/**
	 * Implementation of the CLDC API.
	 */
	public int getVersion() throws RecordStoreNotOpenException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			return getVersionImplement();
		}
	}

	/**
	 * Implementation of the CLDC API.
	 */
	public static String[] listRecordStores() {
		synchronized (lock) {
			return listRecordStoresImplement();
		}
	}

	/**
	 * Implementation of the CLDC API.
	 */
	public static RecordStore openRecordStore(
		String recordStoreName,
		boolean createIfNecessary)
		throws
			RecordStoreException,
			RecordStoreFullException,
			RecordStoreNotFoundException {
		synchronized (lock) {
			// validate arguments
			if (recordStoreName.length() > 32) {
				throw new IllegalArgumentException(
					Msg.getString("K01a7", recordStoreName));
			}

			String midletSuiteId = MidletLoader.getMidletSuiteId();
			OpenStoresKey key = new OpenStoresKey(midletSuiteId, recordStoreName); 
			RecordStore openStore=(RecordStore)openStores.get(key);
			if (openStore != null) {
				// we have it already, increase open count
				openStore.openCount++;
				return openStore;
			} else {
				// open a new instance
				RecordStore store = new RecordStore();
				// The store is put in openStores only after the native open succeeds. If that open
				// throws, the new instance is dropped and no entry remains.
				store.openCount = 1;
				store.openRecordStoreImplement(recordStoreName, createIfNecessary, RecordStore.AUTHMODE_PRIVATE, false);
				openStores.put(key,  store);
				return store;
			}
		
		}
	}

	/**
	 * Implementation of the J2ME API.
	 * 
	 */
	public static RecordStore openRecordStore(
	    String recordStoreName,
	    boolean createIfNecessary,
	    int authmode,
	    boolean writable)
		throws
			RecordStoreException,
			RecordStoreFullException,
			RecordStoreNotFoundException {
		synchronized (lock) {
			// validate arguments
			if (recordStoreName.length() > 32)  {
				throw new IllegalArgumentException(Msg.getString("K01a7",recordStoreName));
			}
			// Only AUTHMODE_PRIVATE (0) and AUTHMODE_ANY (1) are accepted.
			if (authmode < RecordStore.AUTHMODE_PRIVATE || authmode > RecordStore.AUTHMODE_ANY) {
				throw new IllegalArgumentException(Msg.getString("K01ca")); 
			}
			String midletSuiteId = MidletLoader.getMidletSuiteId();
			OpenStoresKey key = new OpenStoresKey(midletSuiteId, recordStoreName); 
			RecordStore openStore=(RecordStore)openStores.get(key);
			if (openStore != null) {
				// we have it already, increase open count
				openStore.openCount++;
				return openStore;
			} else {
				// open a new instance
				RecordStore store = new RecordStore();
				store.openCount = 1;
				store.openRecordStoreImplement(recordStoreName, createIfNecessary, authmode, writable);
				openStores.put(key,  store);
				return store;
			}
		
		}

	}

	
	/**
	 * Open a RecordStore using the following parameters:
	 * 
	 * @param recordStoreName The name of the record store desired.
	 * @param vendorName The name of the application's vendor.
	 * @param appName The name of the application.
	 * @return RecordStore object opened.
	 * @throws RecordStoreException if an error occured while opening the record store.
	 * @throws SecurityException if the calling application does not have permission to read 
	 * or write the specified record store.
	 * @throws RecordStoreNotFoundException if the record store does not exist.
	 */
	public static RecordStore openRecordStore(String recordStoreName, String vendorName, String appName) throws RecordStoreException, RecordStoreNotFoundException {

		synchronized (lock) {
			// validate arguments
			if (recordStoreName.length() > 32) {
				throw new IllegalArgumentException(
					Msg.getString("K01a7", recordStoreName));
			}
			
			// Check for open RecordStore with same vendor and app name.
			String midletSuiteId = MidletLoader.getMidletSuiteId(appName, vendorName);

			RecordStore openStore=(RecordStore)openStores.get(new OpenStoresKey(midletSuiteId, recordStoreName));
			if (openStore != null) {
				// we have it already, increase open count
				openStore.openCount++;
				return openStore;
			}
			else {
				RecordStore store = new RecordStore();
				store.openCount = 1;
				// When the vendor and app names resolve to the caller's own suite, the store is
				// opened through the private path without creating it. The key below then equals
				// the one used by the other overloads, so both share one instance.
				if (midletSuiteId.equals(MidletLoader.getMidletSuiteId()))
					store.openRecordStoreImplement(recordStoreName, false, RecordStore.AUTHMODE_PRIVATE, false);
				else
					store.openRecordStoreImplement(vendorName, appName, recordStoreName);
				openStores.put(new OpenStoresKey(midletSuiteId,recordStoreName), store);
				return store;
			}
		}
	}


	/**
	 * Set the mode for the record store.
	 */
	public void setMode(int authmode, boolean writable) throws RecordStoreException {
		// Checks run in this order: argument range, then ownership, then open state. The open
		// state and the mode change are taken under the global lock, as a close is.
		if (authmode < RecordStore.AUTHMODE_PRIVATE || authmode > RecordStore.AUTHMODE_ANY ) {
			throw new IllegalArgumentException(Msg.getString("K01ca")); 
		} 
		if (!owner) 
			throw new SecurityException();

		synchronized (lock) {
			if (openCount == 0) {
				throw new RecordStoreNotOpenException();
			}
		
			setModeImplement(authmode, writable);
		}
	}
	/**
	 * Implementation of the CLDC API.
	 */
	public void removeRecordListener(RecordListener listener) {
		synchronized (listeners) {
			listeners.removeElement(listener);
		}
	}

	/**
	 * Implementation of the CLDC API.
	 */
	public void setRecord(
		int recordId,
		byte[] newData,
		int offset,
		int numBytes)
		throws
			RecordStoreNotOpenException,
			InvalidRecordIDException,
			RecordStoreException,
			RecordStoreFullException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			if (!writable)
				throw new SecurityException();
			setRecordImplement(recordId, newData, offset, numBytes);

			// Notify listeners of the change
			Enumeration e = listeners.elements();
			while(e.hasMoreElements())
				((RecordListener)e.nextElement()).recordChanged(this, recordId);
		}
	}

	private native int addRecordPalmImpl(byte[] data, int offset, int numBytes, int databasePtr, int nextRecordID) throws RecordStoreException;

	private native void closeRecordStorePalmImpl(int databasePtr) throws RecordStoreException;

	private native int collectRecordIdsPalmImpl(int db, int[] indexes, int[] record);

	private native void deleteRecordPalmImpl(int databasePtr, int recordId) throws RecordStoreException;

	private native static int deleteStorePalmImpl(String recordStoreName, int creator, String rmsAppDBName) throws RecordStoreException;

	private native long getLastModifiedPalmImpl(int databasePtr);

	private native int getNumRecordsPalmImpl(int databasePtr);

	private native byte[] getRecordPalmImpl(int databasePtr, int recordId, boolean fromEnumeration) throws RecordStoreException;

	private native int getRecordIntoPalmImpl(byte[] data, int offset, int databasePtr, int recordId) throws RecordStoreException;

	private native int getRecordSizePalmImpl(int databasePtr, int recordId) throws RecordStoreException;

	private native int getSizePalmImpl(int databaseID);

	private native int getSizeAvailablePalmImpl();

	private native int getVersionPalmImpl(int databaseID);

	private native static int listStoresPalmImpl(int creatorID, Object[] names, String rmsAppDBName);

	/**
	 * Opens a native palm recordstore.  It will create the database if createIfNecessary is true, and 
	 * it does not yet exist.
	 */ 
	private native int openStorePalmImpl(String recordStoreName, int creator, boolean createIfNecessary, String fakeName, int[] ids, String rmsAppDBName, String applicationDBName) throws RecordStoreException;

	private native void setRecordPalmImpl(byte[] newData, int offset, int numBytes, int databasePtr, int recordId) throws RecordStoreException;

	private native void setModePalmImpl(int databasePtr, int authMode) throws RecordStoreException;


	private int addRecordImplement(byte[] data, int offset, int numBytes) throws RecordStoreException, RecordStoreNotOpenException, RecordStoreFullException {
		// Bounds are checked only when numBytes is positive, so a zero-length add never touches
		// data. With data of length 10 and offset 4, numBytes 6 passes and numBytes 7 throws.
		if (numBytes > 0 && (offset > data.length || offset < 0 || numBytes > data.length-offset)) {
			throw new ArrayIndexOutOfBoundsException();
		}
		return addRecordPalmImpl(data, offset, numBytes, databasePtr, nextRecordID);
	}

	private void closeRecordStoreImplement() throws RecordStoreNotOpenException, RecordStoreException {
		closeRecordStorePalmImpl(databasePtr);
	}

	/** 
	 * Collects the indices of the records of the currently-open RecordStore that match the filter.  
	 * If no filter is indicated (null is passed), do not bother to query the record.
	 * @param indicies An array to be 'filled' 
	 * @param filter The filter used to enumerate this record store.
	 * @return the number of items collected
	 * @throws RecordStoreException
	 */
	/* package */ int collectIndices(int[] indicies, RecordFilter filter) throws RecordStoreException {
		int count=0;
		int max=getNumRecordsImplement();
		for (int i=0; i<max; i++) { 
			// The loop index is a position in the native database, not a record id. With a null
			// filter no record is read, and indicies must hold getNumRecords entries.
			if (filter == null || filter.matches(queryRecord(i))) {
				indicies[count++] = i;
			}
		}
		return count;
	}
	
	/**
	 * Collects the record IDs for the given record indices from the native store.
	 */
	/* package */ int[] collectRecordIDs(int[]indexList, int count) {
		int[] myRecordIds = new int[count];
		// A nonzero native status becomes a RuntimeException carrying the code.
		int err = collectRecordIdsPalmImpl(databasePtr, indexList, myRecordIds);
		if (err != 0) {
			throw new RuntimeException( "palm err "+err);
		}
		return myRecordIds;
	}

	private void deleteRecordImplement(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		deleteRecordPalmImpl(databasePtr, recordId);
	}

	/**
	 * Delete a Palm record store. If the native delete fails - throw a
	 * record store not found exception.
	 */
	private static void deleteRecordStoreImplement(String recordStoreName) throws RecordStoreException, RecordStoreNotFoundException {
		int id = MidletLoader.getPalmCreatorId();
		int ret = deleteStorePalmImpl(recordStoreName, id, MidletLoader.getRMSSuiteId(id));
		// Any nonzero native result becomes RecordStoreNotFoundException.
		if (ret != 0)
			throw new RecordStoreNotFoundException();
	}
	private long getLastModifiedImplement() throws RecordStoreNotOpenException {
		return getLastModifiedPalmImpl(databasePtr);
	}
	private int getNumRecordsImplement() {
		return getNumRecordsPalmImpl(databasePtr);
	}

	private byte[] getRecordImplement(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		return getRecordPalmImpl(databasePtr, recordId, false);
	}


	private int getRecordImplement(int recordId, byte[] buffer, int offset) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException, ArrayIndexOutOfBoundsException {
		// The offset may be at most the buffer's length, where an empty record still fits. Whether
		// the record fits after the offset is left to the native call.
		if (offset > buffer.length || offset < 0)
			throw new ArrayIndexOutOfBoundsException();

		return getRecordIntoPalmImpl(buffer, offset, databasePtr, recordId);
	}

	private int getRecordSizeImplement(int recordId) throws RecordStoreException, InvalidRecordIDException {
		return getRecordSizePalmImpl(databasePtr, recordId);
	}


	/**
	 * Get the record store size in bytes.
	 */
	private int getSizeImplement() throws RecordStoreNotOpenException {
		// Size and version are looked up by database id, while record operations use the native
		// pointer.
		return getSizePalmImpl(databaseID);
	}

	private int getSizeAvailableImplement() throws RecordStoreNotOpenException {
		return getSizeAvailablePalmImpl();
	}

	private int getVersionImplement() throws RecordStoreNotOpenException {
		return getVersionPalmImpl(databaseID);

	}

	/**
	 * Returns a array of registered record store names for this application suite. 
	 * @return an array of registered record store names, or null if there are none.
	 */
	private static String[] listRecordStoresImplement() {
		int id =MidletLoader.getPalmCreatorId(); 
		Object[] ret = new Object[10];
		int count = listStoresPalmImpl(id, ret, MidletLoader.getRMSSuiteId(id));
		// No stores gives null, not an empty array.
		if (count == 0)
			return null;

		String[] names = new String[count];
		int ind = 0;
		for (int i = 0; i < names.length; i++) {
			// the last slot links to the next chunk of names
			if (ind == ret.length-1) {
				// Each chunk holds ret.length-1 names plus a link. With chunks of 10 and 12 names,
				// names 0-8 come from the first chunk and names 9-11 from slots 0-2 of the second.
				ret = (Object[])ret[ind];
				ind = 0;
			}
			names[i] = (String)ret[ind++];
		}

		return names;
	}

	/**
	 * The writable parameter shadows the field. It is used only to pack the mode of a newly
	 * created store, so on this path the writable field keeps its default of true.
	 */
	private void openRecordStoreImplement(String recordStoreName, boolean createIfNecessary, int authMode, boolean writable) throws RecordStoreException, RecordStoreNotFoundException, RecordStoreFullException {
		int id = MidletLoader.getPalmCreatorId();
		String fakeName=null;
		int[] openData = new int[3];
		
		if (createIfNecessary) {
			// a unique database name passed to the native store when creating
			fakeName = "J9RMS "
				+ (System.currentTimeMillis()) + (nameCount++);
			// since this could be creating it, we should assign mode info here. 
			
			openData[0] = (authMode<<1) + (writable? 0x1 : 0x0);
		}

		int result = openStorePalmImpl(recordStoreName, id, createIfNecessary, fakeName, openData, MidletLoader.getRMSSuiteId(id), MidletLoader.getPalmAppDBName());
		
		if (result == 0) {
			// success
			name = recordStoreName;
			suiteId = MidletLoader.getMidletSuiteId();
			// On success the native call fills openData with the database id, the native pointer
			// and the next record id. Any nonzero result, including a failed create, is reported
			// as not found.
			databaseID = openData[0];
			databasePtr = openData[1];
			nextRecordID = openData[2];
			return;
		} else {
			throw new RecordStoreNotFoundException(recordStoreName);
		}
	}

	/**
	 * Open the RecordStore from the specified vendor and suite names.
	 * 
	 * @param vendorName The name of the application's vendor.
	 * @param appName The name of the application.
	 */
	private void openRecordStoreImplement(String vendorName, String appName, String recordStoreName) throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException {

		// A store opened through another suite's vendor and app names is never the owner, so
		// setMode always throws SecurityException for it.
		owner = false;
		
		int[] openData = new int[4];
		// Slot 1 is preset to 1 before the call and is replaced by the native pointer on success.
		// Slot 3 returns the writable flag for this store.
		openData[1] = 1;
	
		int result = openStorePalmImpl(recordStoreName, 0, false, null, openData, MidletLoader.getMidletSuiteId(appName, vendorName), null);
		
		if (result == 0) {
			// success
			name = recordStoreName;
			suiteId = MidletLoader.getMidletSuiteId(appName, vendorName);
			databaseID = openData[0];
			databasePtr = openData[1];
			nextRecordID = openData[2];
			writable = openData[3] != 0;
			return;
		} else if (result == 2) {
			throw new SecurityException(Msg.getString("K0223",recordStoreName));
		} else {
			throw new RecordStoreNotFoundException(recordStoreName);
		}
	}

	/* package */ byte[] queryRecord(int index) throws RecordStoreException {
		// Passes true so the native read treats index as a position, as collectIndices supplies.
		return getRecordPalmImpl(databasePtr, index, true);
	}

	/**
	 * A hash key on a unique record store name (midlet suite Id and record store name combination).
	 */
	private static final class OpenStoresKey {
		String suiteId;
		String recordStoreName;

		OpenStoresKey(String suiteId, String recordStoreName) {
			super();
			// The suffix is appended to every key, so all keys compare alike; a null suite id
			// becomes the text "null" plus the suffix, so hashCode and equals never need a null
			// check on suiteId.
			this.suiteId = suiteId+"KEN";
			this.recordStoreName = recordStoreName;
		}
		public int hashCode() {
			return suiteId.hashCode()+(recordStoreName!=null?recordStoreName.hashCode():0);
		}
		public boolean equals(Object other) {
			if (other == null)
				return false;
			if (this == other)
				return true;
			if (! (other instanceof OpenStoresKey))
				return false;
			OpenStoresKey obj = (OpenStoresKey)other;
			// A null store name matches only another key with a null name and the same suite id.
			if (recordStoreName == null) {
				if (!suiteId.equals(obj.suiteId) || obj.recordStoreName != null)
					return false;
			} else {
				if (!suiteId.equals(obj.suiteId) || !recordStoreName.equals( obj.recordStoreName) )
					return false;
			}
			return true;
		}

	}
	
	/**
	 * Sets the access mode of the native recordStore
	 * 
	 * @param authmode Access mode (AUTHMODE_PRIVATE | AUTHMODE_ANY).
	 * @param writable True if the recordstore should be writable by others.
	 * @throws RecordStoreException if an error occurred setting the mode.
	 */
	private void setModeImplement(int authmode, boolean writable) throws RecordStoreException {
		
		// Same packing as openRecordStoreImplement: mode in bit 1, writable in bit 0.
		setModePalmImpl(databasePtr, (authmode<<1) + (writable? 0x1 : 0x0));
	}

	private void setRecordImplement(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException, RecordStoreFullException {
		// Same bounds rule as addRecordImplement: zero or negative lengths skip the check.
		if (numBytes > 0 && (offset > newData.length || offset < 0 || numBytes > newData.length-offset)) {
			throw new ArrayIndexOutOfBoundsException();
		}
		setRecordPalmImpl(newData, offset, numBytes, databasePtr, recordId);
	}
}
