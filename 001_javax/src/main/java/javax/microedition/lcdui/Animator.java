/*
 * Runs registered Runnables on a background thread, with one Animator per Display. getAnimator
 * finds or creates the Animator for a Display in two parallel static arrays. add appends a
 * runnable and starts the thread when the list was empty, and the thread then calls every runnable
 * about every 200 ms until none remain. remove drops one runnable; shutdown stops the thread and
 * removes the Display's entry.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

final class Animator implements Runnable {

	/**
	 * Pause in milliseconds after each tick, once all runnables have run.
	 */
	private static final int TIMEOUT = 200;

	private Runnable[] fRunnables = new Runnable[10];
	/**
	 * Count of used slots in fRunnables; entries at or beyond it are not run.
	 */
	private int fRunnablesLength;
	private boolean fRunning;
	private Thread fThread;
	private Object fSyncObject;

	////////////////////////////////////////////////////////////////////////////////

	static Animator[] gAnimators = new Animator[10];
	/**
	 * Parallel to gAnimators: gAnimators[i] belongs to gDisplays[i] for each i below
	 * gDisplaysLength.
	 */
	static Display[] gDisplays = new Display[gAnimators.length];
	static int gDisplaysLength;

	////////////////////////////////////////////////////////////////////////////////

	private Animator(){
		fSyncObject = this;
		fRunnablesLength = 0;
	}

	////////////////////////////////////////////////////////////////////////////////
 	public void run() {
		waitForRunnables();
		while (fRunning) {
			// The thread ends when no runnables remain; add then starts a new one. Both decide
			// under fSyncObject, so no runnable is added between the check and the end.
			synchronized (fSyncObject) {
				if (fRunnablesLength == 0) {
					fRunning = false;
					break;
				}
			}

			// Device.gLibraryLock is taken before fSyncObject on every tick, so runnables run
			// under both and add or remove wait until the tick ends.
			synchronized (Device.gLibraryLock) {
				synchronized (fSyncObject) {
				
					int oldRunnableSize = fRunnablesLength;
					for (int i = 0; i < oldRunnableSize; i++) {
						fRunnables[i].run();
					}
				}
				
			}

			try {
				Thread.sleep(TIMEOUT);
			} catch (InterruptedException e) {
			}
		}
	}

	private void start(){
		if (fRunning) {
			return;
		}

		fThread = new Thread(this);
		fRunning = true;
		fThread.start();
	}
	
	private void stop(){
		synchronized (fSyncObject) {
			fRunning = false;
			fThread = null;
			fRunnables = null;
			fSyncObject.notifyAll();
		}
	}

	private void waitForRunnables(){
		synchronized (fSyncObject) {
			while ((fRunnables == null) || (fRunnablesLength == 0)) {
				try {
					fSyncObject.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}
	
	void add(Runnable runnable){
		boolean start = false;

		synchronized (fSyncObject) {
			if(fRunnablesLength== 0){
				start =true;
			}
			// A full array doubles: with the initial 10 slots, adding an 11th runnable copies them
			// into 20 slots.
			if (fRunnablesLength == fRunnables.length) {
				Runnable[] newRunnables = new Runnable[fRunnables.length * 2];
				System.arraycopy(fRunnables, 0, newRunnables, 0, fRunnables.length);
				fRunnables = newRunnables;
			}
			fRunnables[fRunnablesLength++] = runnable;
			// Wakes a thread blocked in waitForRunnables.
			fSyncObject.notifyAll();
	
			// start is true only when the list was empty before this add; if fRunning is still
			// set, the running thread picks up the new entry instead.
			if (start && !fRunning) {
				start();
			}
		}
	}

	void remove(Runnable runnable){
		if (fRunnablesLength == 0) {
			return;
		}

		synchronized (fSyncObject) {
			for (int i = 0; i < fRunnablesLength; i++) {
				if (fRunnables[i] == runnable) {
					// Shifts later entries down one slot and lowers the count, keeping their
					// order; only the first match goes. Removing B from A,B,C leaves A,C with a
					// count of 2.
					for (int j = --fRunnablesLength; i < j; i++) {
						fRunnables[i] = fRunnables[i + 1];
					}
					break;
				}
			}
		}
	}
	void shutdown(Display display){
		stop();
		fRunnables = null;
		for (int i = 0; i < gDisplaysLength; i++) {
			if (gDisplays[i] == display) {
				// The same shift on both arrays keeps each Display paired with its Animator.
				for (int j = --gDisplaysLength; i < j; i++) {
					gDisplays[i] = gDisplays[i + 1];
					gAnimators[i] = gAnimators[i + 1];
				}
				return;
			}
		}
	}
	
	static Animator getAnimator(Display d){
		int length = gDisplaysLength;
		for(int i = 0; i < length; i++){
			if(gDisplays[i] == d){
				return gAnimators[i];
			}
		}
		Animator newA = new Animator();
		// Both arrays grow together, doubling from 10 to 20 when an 11th Display is registered.
		if (length == gDisplays.length)  {
			Display[] newScreens = new Display[gDisplays.length * 2];
			System.arraycopy(gDisplays, 0, newScreens, 0, gDisplays.length);
			gDisplays = newScreens;

			Animator [] newA2 = new Animator[gAnimators.length * 2];
			System.arraycopy(gAnimators, 0, newA2, 0, gAnimators.length);
			gAnimators = newA2;
		}
		gDisplays[gDisplaysLength] = d;
		gAnimators[gDisplaysLength] = newA;
		gDisplaysLength++;
		
		return newA;
	}
}
