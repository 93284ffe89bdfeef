/*
 * Drives Device.dispatchEvent with a shared Palm event structure and records the MIDP events that
 * reach a listener installed before each test. Each test fills the Palm event's fields, dispatches
 * it under the library lock and compares the recorded type:fields strings. The key-release thread
 * is stopped after each test.
 */
package com.ibm.ive.midp;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import palmdevice.Palm;

/**
 * Palm events in, MIDP events out: Device.dispatchEvent's translation.
 */
public class DeviceTest {
	private final Vector fEvents = new Vector();
	private Palm.Event fPalmEvent;

	@Before
	public void listen() {
		Device.setEventListener(new IEventListener() {
			public void dispatchEvent(Event e) {
				record(e);
			}
			public void dispatchPointerEvent(Event e) {
				record(e);
			}
			public boolean getAllowMenuEvents() {
				return false;
			}
		});
		// The Palm event that dispatch writes and Device reads, found through
		// Device.gPalmEventPtr.
		fPalmEvent = (Palm.Event) Palm.get(Device.gPalmEventPtr);
	}

	@After
	public void stop() {
		Device.stopKeyReleasedThread();
	}

	/** The event's type and the fields its type sets: the shared Event keeps the others. */
	private void record(Event e) {
		// Types 0 to 2 are key events, 3 to 5 pointer events, 8 a menu selection, and any other
		// type a handle; for example a pen-down at 10,20 records "3:10,20".
		String fields = e.fType <= 2 ? "" + e.fKeyCode : e.fType <= 5 ? e.fX + "," + e.fY : e.fType == 8 ? "" + e.fSelectionIndex : "" + e.fHandle;
		// Synchronized and notified because the key-release thread records from another thread
		// while a test waits on fEvents.
		synchronized (fEvents) {
			fEvents.addElement(e.fType + ":" + fields);
			fEvents.notifyAll();
		}
	}

	private void dispatch(int type, int chr, int x, int y) {
		fPalmEvent.type = type;
		fPalmEvent.chr = chr;
		// Start and end coordinates are set equal, so the result does not depend on which pair
		// Device reads.
		fPalmEvent.x = fPalmEvent.endX = x;
		fPalmEvent.y = fPalmEvent.endY = y;
		synchronized (Device.gLibraryLock) {
			Device.dispatchEvent(Device.gPalmEventPtr, type, chr);
		}
	}

	@Test
	public void penEventsBecomePointerEventsOnScreenOnly() {
		dispatch(Palm.PEN_DOWN, 0, 10, 20);
		dispatch(Palm.PEN_MOVE, 0, 12, 22);
		dispatch(Palm.PEN_UP, 0, 14, 24);
		// A pen-down below the display height yields no event, as the expected list of three
		// shows.
		dispatch(Palm.PEN_DOWN, 0, 10, Device.getDisplayHeight() + 1);
		assertEquals("[3:10,20, 5:12,22, 4:14,24]", fEvents.toString());
	}

	@Test
	public void menuAndWindowEvents() {
		fPalmEvent.itemId = 7001;
		dispatch(Palm.MENU, 0, 0, 0);
		fPalmEvent.window = 5;
		dispatch(Palm.WIN_ENTER, 0, 0, 0);
		assertEquals("[8:7001, 9:5]", fEvents.toString());
	}

	@Test
	public void keyPressIsReleasedAfterTheRepeatDelay() throws InterruptedException {
		Device.startKeyReleasedThread();
		Thread.sleep(100);
		dispatch(Palm.KEY_DOWN, 'a', 0, 0);
		synchronized (fEvents) {
			long end = System.currentTimeMillis() + 3000;
			// Waits up to three seconds for the press and its automatic release.
			while (fEvents.size() < 2 && System.currentTimeMillis() < end) {
				fEvents.wait(100);
			}
		}
		// 97 is the character code of 'a', recorded once for the press and once for the release.
		assertEquals("[0:97, 1:97]", fEvents.toString());
	}
}
