package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.Rectangle;

class RepaintManager {
	IRepaintable fRepaint;

	private Rectangle fDirtyRectangle;

	/**
	 * Reused for every dirty area to avoid allocation; fDirtyRectangle only ever aliases it.
	 */
	private Rectangle fCachedRectangle = new Rectangle(0, 0, 0, 0);

	private Runnable fRepaintRunnable;

	final static int MIN_TIME_BETWEEN_PAINTS = 100;

	public RepaintManager(IRepaintable repaint) {
		fRepaint = repaint;
		fDirtyRectangle = null;
		fRepaintRunnable = new Runnable() {
			public void run() { performRepaint(); }
		};
	}

	/**
	 * Repaints the accumulated dirty area, if any, and clears it.
	 */
	private void performRepaint() {
		synchronized (this) {
			if (fDirtyRectangle == null)
				return;
			// Cleared before painting, so a request made during painting posts a new repaint.
			fDirtyRectangle = null;
			fRepaint.performRepaint(fCachedRectangle.x, fCachedRectangle.y,
					fCachedRectangle.width, fCachedRectangle.height);
		}
	}

	/**
	 * Tell the repaint manager that some or all of its component is dirty.
	 */
	public void scheduleRepaint(int x, int y, int w, int h) {
		synchronized (this) {
			if (fDirtyRectangle == null) {
				fCachedRectangle.x = x;
				fCachedRectangle.y = y;
				fCachedRectangle.width = w;
				fCachedRectangle.height = h;
				fDirtyRectangle = fCachedRectangle;
				// Post the repaint so that events already on the queue are processed
				// first; further requests until then are merged into the dirty area.
				Device.postRunnable(fRepaintRunnable);
			} else {
				fDirtyRectangle.add(x, y, w, h);
			}
		}

	}

	public void waitForRepaints() {
		synchronized (this) {
			if (fDirtyRectangle == null)
				return;
		}
		// Runs outside the lock because the posted runnable needs this lock.
		Device.flushRunnableQueue();
	}
}
