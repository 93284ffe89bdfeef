/*
 * Part of the Palm device stand-in (stubs/): not the project's code. Palm record databases as
 * files: a suite's record stores are the files of the folder rms/<suite id> under palm.storage,
 * one a store, written again after each change.
 */
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import palmdevice.Palm;

public class RecordStoreNatives {
	/** One open record database: its mode bits (authmode << 1 | writable) and records by id. */
	static class Database {
		File fFile;
		int fMode;
		int fVersion;
		long fModified;
		int fNextId = 1;
		TreeMap<Integer, byte[]> fRecords = new TreeMap<>();

		Database(File file) {
			fFile = file;
		}

		void load() throws IOException {
			try (DataInputStream in = new DataInputStream(new FileInputStream(fFile))) {
				fMode = in.readInt();
				fVersion = in.readInt();
				fModified = in.readLong();
				fNextId = in.readInt();
				for (int n = in.readInt(); n > 0; n--) {
					int id = in.readInt();
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					fRecords.put(id, data);
				}
			}
		}

		/** Writes the database out; changed says the records changed, for version and time. */
		void save(boolean changed) {
			if (changed) {
				fVersion++;
				fModified = System.currentTimeMillis();
			}
			fFile.getParentFile().mkdirs();
			try (DataOutputStream out = new DataOutputStream(new FileOutputStream(fFile))) {
				out.writeInt(fMode);
				out.writeInt(fVersion);
				out.writeLong(fModified);
				out.writeInt(fNextId);
				out.writeInt(fRecords.size());
				for (Map.Entry<Integer, byte[]> record : fRecords.entrySet()) {
					out.writeInt(record.getKey());
					out.writeInt(record.getValue().length);
					out.write(record.getValue());
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		byte[] record(int id) throws InvalidRecordIDException {
			byte[] data = fRecords.get(id);
			if (data == null) {
				throw new InvalidRecordIDException();
			}
			return data;
		}

		int idAt(int position) {
			return new ArrayList<>(fRecords.keySet()).get(position);
		}
	}

	/** The folder of a suite's record stores. */
	public static File suite(String suiteId) {
		return new File(new File(Palm.storage(), "rms"), Palm.encode(suiteId));
	}

	private static Database db(int handle) {
		return (Database) Palm.get(handle);
	}

	/**
	 * Opens (or makes) the store of the suite. The caller's own suite gives ids of length 3, with
	 * the mode of a new store in ids[0]; another suite's (no application database) gives length
	 * 4, and ids[3] returns whether it may write. 0 opened, 1 not found, 2 not shared.
	 */
	public static int openStorePalmImpl(RecordStore store, String name, int creator, boolean create, String fakeName,
			int[] ids, String rmsAppDBName, String appDBName) {
		Database db = new Database(new File(suite(rmsAppDBName), Palm.encode(name)));
		boolean own = ids.length == 3;
		if (db.fFile.exists()) {
			try {
				db.load();
			} catch (IOException e) {
				return 1;
			}
		} else if (own && create) {
			db.fMode = ids[0];
			db.save(true);
		} else {
			return 1;
		}
		if (!own) {
			if ((db.fMode >> 1) == RecordStore.AUTHMODE_PRIVATE) {
				return 2;
			}
			ids[3] = db.fMode & 1;
		}
		int handle = Palm.put(db);
		ids[0] = handle;
		ids[1] = handle;
		ids[2] = db.fNextId;
		return 0;
	}

	public static void closeRecordStorePalmImpl(RecordStore store, int ptr) {
		Palm.remove(ptr);
	}

	public static int addRecordPalmImpl(RecordStore store, byte[] data, int offset, int length, int ptr, int nextId) {
		Database db = db(ptr);
		byte[] record = new byte[length];
		if (length > 0) {
			System.arraycopy(data, offset, record, 0, length);
		}
		db.fRecords.put(nextId, record);
		db.fNextId = nextId + 1;
		db.save(true);
		return nextId;
	}

	public static void setRecordPalmImpl(RecordStore store, byte[] data, int offset, int length, int ptr, int id)
			throws InvalidRecordIDException {
		Database db = db(ptr);
		db.record(id);
		byte[] record = new byte[Math.max(0, length)];
		if (length > 0) {
			System.arraycopy(data, offset, record, 0, length);
		}
		db.fRecords.put(id, record);
		db.save(true);
	}

	public static void deleteRecordPalmImpl(RecordStore store, int ptr, int id) throws InvalidRecordIDException {
		Database db = db(ptr);
		db.record(id);
		db.fRecords.remove(id);
		db.save(true);
	}

	/** By id, an empty record is null; by position, for an enumeration, it is empty. */
	public static byte[] getRecordPalmImpl(RecordStore store, int ptr, int idOrPosition, boolean fromEnumeration)
			throws InvalidRecordIDException {
		Database db = db(ptr);
		byte[] data = db.record(fromEnumeration ? db.idAt(idOrPosition) : idOrPosition);
		return data.length == 0 && !fromEnumeration ? null : data.clone();
	}

	public static int getRecordIntoPalmImpl(RecordStore store, byte[] buffer, int offset, int ptr, int id)
			throws InvalidRecordIDException {
		byte[] data = db(ptr).record(id);
		System.arraycopy(data, 0, buffer, offset, data.length);
		return data.length;
	}

	public static int getRecordSizePalmImpl(RecordStore store, int ptr, int id) throws InvalidRecordIDException {
		return db(ptr).record(id).length;
	}

	public static int getNumRecordsPalmImpl(RecordStore store, int ptr) {
		return db(ptr).fRecords.size();
	}

	public static long getLastModifiedPalmImpl(RecordStore store, int ptr) {
		return db(ptr).fModified;
	}

	public static int getSizePalmImpl(RecordStore store, int databaseId) {
		return (int) db(databaseId).fFile.length();
	}

	public static int getVersionPalmImpl(RecordStore store, int databaseId) {
		return db(databaseId).fVersion;
	}

	public static int getSizeAvailablePalmImpl(RecordStore store) {
		return (int) Math.min(Integer.MAX_VALUE, Palm.storage().getUsableSpace());
	}

	public static int collectRecordIdsPalmImpl(RecordStore store, int ptr, int[] positions, int[] ids) {
		Database db = db(ptr);
		for (int i = 0; i < ids.length; i++) {
			ids[i] = db.idAt(positions[i]);
		}
		return 0;
	}

	public static void setModePalmImpl(RecordStore store, int ptr, int mode) {
		Database db = db(ptr);
		db.fMode = mode;
		db.save(false);
	}

	public static int deleteStorePalmImpl(String name, int creator, String rmsAppDBName) {
		return new File(suite(rmsAppDBName), Palm.encode(name)).delete() ? 0 : 1;
	}

	/** The names in chunks of 9, each chunk's last slot linking the next one. */
	public static int listStoresPalmImpl(int creator, Object[] names, String rmsAppDBName) {
		String[] files = suite(rmsAppDBName).list();
		List<String> stores = new ArrayList<>();
		if (files != null) {
			Arrays.sort(files);
			for (String file : files) {
				try {
					stores.add(URLDecoder.decode(file, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
			}
		}
		int slot = 0;
		for (String store : stores) {
			if (slot == names.length - 1) {
				Object[] next = new Object[names.length];
				names[slot] = next;
				names = next;
				slot = 0;
			}
			names[slot++] = store;
		}
		return stores.size();
	}
}
