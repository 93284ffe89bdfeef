package com.ibm.ive.midp;

/**
 * Palm OS has no key-up event: this thread makes one up. Device hands it the pressed key in
 * fCh and wakes it; the release is sent once no repeat (fReset) came for the key-repeat delay.
 */
class KeyReleasedThread extends Thread {
	boolean fRunning = true;
	boolean fReset = false;
	boolean fSleeping = false;
	int fCh = -1;

	KeyReleasedThread() {
		setDaemon(true);
	}

	public void run() {
		while (fRunning) {
			synchronized (this) {
				while (fCh == -1 && fRunning) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
			}
			synchronized (Device.gLibraryLock) {
				fSleeping = true;
			}
			while (fSleeping) {
				synchronized (this) {
					fReset = false;
					try {
						wait(Device.getKeyRepeatDelay());
					} catch (InterruptedException e) {
					}
				}
				synchronized (Device.gLibraryLock) {
					if (!fRunning) {
						return;
					}
					if (!fReset) {
						if (Device.gEventListener != null) {
							Device.dispatchKeyReleasedEvent(fCh);
						}
						fSleeping = false;
						fCh = -1;
					}
				}
			}
		}
	}
}
