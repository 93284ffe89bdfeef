/*
 * Three MIDlets built on Job exercise RecordStore inside MIDlets started through MidletRun:
 * records with their listener calls, filtered and sorted enumerations, and stores kept per suite
 * and shared between suites. Each job prints what it observes, and the tests look for those lines
 * in the run's output. The last test runs two suites, named by jad lines, against one folder, so
 * the stores made by the first run are still there for the later runs.
 */
package javax.microedition.rms;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.MidletRun;
import javax.microedition.midlet.MIDlet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Record stores used by MIDlets started by AppManager; the stores live in the run's folder.
 */
public class RecordStoreJobTest {
	/**
	 * The record stores are created inside this per-test folder.
	 */
	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	/** A MIDlet that runs its job once, prints what it sees and ends. */
	public abstract static class Job extends MIDlet {
		protected void startApp() {
			try {
				// An exception from the job turns into an "exception <class name>" line, which
				// lets a test expect a failure as ordinary output.
				run();
			} catch (Exception e) {
				System.out.println("exception " + e.getClass().getName());
			}
			// This is reached after a failure too, so the MIDlet always ends and the run can
			// return.
			notifyDestroyed();
		}

		abstract void run() throws Exception;

		static void print(String line) {
			System.out.println(line);
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	public static class Records extends Job implements RecordListener {
		void run() throws Exception {
			RecordStore store = RecordStore.openRecordStore("notes", true);
			// Opening an open store again hands back the same object, and this counts as a second
			// open.
			print("same " + (store == RecordStore.openRecordStore("notes", false)) + " " + store.getName());
			store.addRecordListener(this);
			// Record IDs start at 1 and grow, so the two adds get IDs 1 and 2 and notify the
			// listener in that order.
			int first = store.addRecord("one".getBytes(), 0, 3);
			// Offset 1 and length 3 store only "two".
			int second = store.addRecord("xtwox".getBytes(), 1, 3);
			store.setRecord(first, "uno".getBytes(), 0, 3);
			byte[] buffer = new byte[8];
			// The record is copied into the buffer from offset 4, and its length, 3, comes back,
			// so bytes 4..6 read "two".
			int length = store.getRecord(second, buffer, 4);
			// The expected line is "records uno two 2 3 3 4 true true true": two records, 3 bytes
			// in the second, next ID 3, and version 4 after two adds and one set.
			print("records " + new String(store.getRecord(first)) + " " + new String(buffer, 4, length)
				+ " " + store.getNumRecords() + " " + store.getRecordSize(second) + " " + store.getNextRecordID()
				+ " " + store.getVersion() + " " + (store.getSize() > 6) + " " + (store.getSizeAvailable() > 0)
				+ " " + (store.getLastModified() > 0));
			store.deleteRecord(first);
			// an empty record read as usual
			store.setRecord(second, new byte[0], 0, 0);
			// A zero-size record copies into a zero-length array and returns 0.
			print("empty " + store.getRecord(second, new byte[store.getRecordSize(second)], 0));
			try {
				// Record 1 was deleted above, so reading it throws.
				store.getRecord(first);
			} catch (InvalidRecordIDException e) {
				print("invalid id");
			}
			try {
				RecordStore.openRecordStore("missing", false);
			} catch (RecordStoreNotFoundException e) {
				print("not found");
			}
			try {
				// This name is longer than the 32 characters a store name may have.
				RecordStore.openRecordStore("a name longer than thirty-two chars", true);
			} catch (IllegalArgumentException e) {
				print("too long");
			}
			// The store was opened twice, so the first close leaves it open and it still counts 1
			// record.
			store.closeRecordStore();
			print("still open " + store.getNumRecords());
			store.closeRecordStore();
			// The second close really closes the store, so this call throws
			// RecordStoreNotOpenException, which Job prints.
			store.getNumRecords();
		}

		public void recordAdded(RecordStore store, int id) {
			print("added " + id);
		}

		public void recordChanged(RecordStore store, int id) {
			print("changed " + id);
		}

		public void recordDeleted(RecordStore store, int id) {
			print("deleted " + id);
		}
	}

	@Test
	public void recordsAreStoredChangedAndCounted() throws Exception {
		MidletRun run = new MidletRun(fFolder.getRoot()).run(Records.class);
		run.shows("same true notes");
		run.shows("added 1");
		run.shows("added 2");
		run.shows("changed 1");
		run.shows("records uno two 2 3 3 4 true true true");
		run.shows("deleted 1");
		run.shows("empty 0");
		run.shows("invalid id");
		run.shows("not found");
		run.shows("too long");
		run.shows("still open 1");
		run.shows("exception javax.microedition.rms.RecordStoreNotOpenException");
	}

	public static class Enumeration extends Job {
		void run() throws Exception {
			RecordStore store = RecordStore.openRecordStore("fruit", true);
			String[] fruit = {"cherry", "apple", "xigua", "banana"};
			// The fruits get IDs 1 to 4 in array order: cherry 1, apple 2, xigua 3, banana 4.
			for (int i = 0; i < fruit.length; i++) {
				store.addRecord(fruit[i].getBytes(), 0, fruit[i].length());
			}
			RecordEnumeration all = store.enumerateRecords(new RecordFilter() {
				public boolean matches(byte[] record) {
					return record[0] != 'x';
				}
			}, new RecordComparator() {
				public int compare(byte[] a, byte[] b) {
					int order = new String(a).compareTo(new String(b));
					return order < 0 ? PRECEDES : order > 0 ? FOLLOWS : EQUIVALENT;
				}
			}, true);
			// nextRecord gives apple, nextRecordId then moves on to banana, which is 4, and three
			// records match.
			print("first " + new String(all.nextRecord()) + " " + all.nextRecordId() + " " + all.numRecords());
			// Stepping back returns apple, the first element, so nothing precedes it.
			print("back " + new String(all.previousRecord()) + " " + all.hasPreviousElement());
			store.addRecord("avocado".getBytes(), 0, 7);
			// The new avocado is ID 5, and cherry, ID 1, goes away. The updated order becomes
			// apple 2, avocado 5, banana 4, which prints as "2 5 4".
			store.deleteRecord(1);
			StringBuffer ids = new StringBuffer();
			all.reset();
			while (all.hasNextElement()) {
				ids.append(all.nextRecordId()).append(' ');
			}
			print("kept updated " + ids + all.hasNextElement());
			// Without a filter, a comparator or updating, this enumeration holds only the 4
			// records of this moment, so the add below leaves its count at 4.
			RecordEnumeration plain = store.enumerateRecords(null, null, false);
			store.addRecord("date".getBytes(), 0, 4);
			print("not updated " + plain.numRecords());
			plain.rebuild();
			// rebuild also picks up date, ID 6, giving 5 records, and the expected line shows date
			// from previousRecord.
			print("rebuilt " + plain.numRecords() + " last " + new String(plain.previousRecord()));
			plain.destroy();
			// After destroy, any use throws IllegalStateException, which Job prints.
			plain.hasNextElement();
		}
	}

	@Test
	public void enumerationFiltersSortsAndFollowsChanges() throws Exception {
		MidletRun run = new MidletRun(fFolder.getRoot()).run(Enumeration.class);
		run.shows("first apple 4 3");
		run.shows("back apple false");
		run.shows("kept updated 2 5 4 false");
		run.shows("not updated 4");
		run.shows("rebuilt 5 last date");
		run.shows("exception java.lang.IllegalStateException");
	}

	public static class Owner extends Job {
		void run() throws Exception {
			String[] stores = RecordStore.listRecordStores();
			// A suite without stores gets null, not an empty array, so the first run creates the
			// stores and returns.
			if (stores == null) {
				RecordStore.openRecordStore("kept", true).addRecord("saved".getBytes(), 0, 5);
				RecordStore.openRecordStore("gone", true).closeRecordStore();
				// The store starts private but writable, then is opened to every suite for reading
				// only. gone is closed, while the other three stay open until the MIDlet ends.
				RecordStore shared = RecordStore.openRecordStore("shared", true, RecordStore.AUTHMODE_PRIVATE, true);
				shared.addRecord(new byte[] {7}, 0, 1);
				shared.setMode(RecordStore.AUTHMODE_ANY, false);
				RecordStore.openRecordStore("private", true);
				print("created");
				return;
			}
			// The second run finds all four stores, and the expected line names gone and kept
			// first, which fits name order.
			print("stores " + stores.length + " " + stores[0] + " " + stores[1]);
			RecordStore kept = RecordStore.openRecordStore("kept", false);
			print("kept " + new String(kept.getRecord(1)));
			try {
				// kept was opened just above, so deleting it fails.
				RecordStore.deleteRecordStore("kept");
			} catch (RecordStoreException e) {
				print("open, not deleted");
			}
			// gone is not open, so it is deleted, leaving 3 stores.
			RecordStore.deleteRecordStore("gone");
			print("stores " + RecordStore.listRecordStores().length);
		}
	}

	public static class Other extends Job {
		void run() throws Exception {
			// This suite has no stores of its own, so this prints null.
			print("own stores " + RecordStore.listRecordStores());
			// The store is opened by name, vendor and suite of its owner. It is closed and opened
			// again to show that reopening works.
			RecordStore shared = RecordStore.openRecordStore("shared", "Tests", "Owner");
			shared.closeRecordStore();
			shared = RecordStore.openRecordStore("shared", "Tests", "Owner");
			print("shared " + shared.getRecord(1)[0]);
			try {
				// The owner set writable to false, so other suites get SecurityException on
				// writes.
				shared.addRecord(new byte[1], 0, 1);
			} catch (SecurityException e) {
				print("read only");
			}
			try {
				// private kept its default private mode, so other suites cannot open it.
				RecordStore.openRecordStore("private", "Tests", "Owner");
			} catch (SecurityException e) {
				print("private refused");
			}
		}
	}

	@Test
	public void storesLastArePerSuiteAndSharedAsTheirOwnerSays() throws Exception {
		// The jad lines name the suite and its vendor. The same run object, and with it the same
		// folder, serves each later run.
		MidletRun run = new MidletRun(fFolder.getRoot()).jad("MIDlet-Name: Owner", "MIDlet-Vendor: Tests");
		run.run(Owner.class);
		run.shows("created");
		run.run(Owner.class);
		run.shows("stores 4 gone kept");
		run.shows("kept saved");
		run.shows("open, not deleted");
		run.shows("stores 3");
		// The same vendor under another suite name makes a second suite.
		run.jad("MIDlet-Name: Other", "MIDlet-Vendor: Tests").run(Other.class);
		run.shows("own stores null");
		run.shows("shared 7");
		run.shows("read only");
		run.shows("private refused");
		// This is the exit status of the last run.
		assertEquals(0, run.fStatus);
	}
}
