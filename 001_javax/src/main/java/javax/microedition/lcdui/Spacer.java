/*
 * Keeps a spacer's minimum width and height, rejects negative sizes, and passes changes to its
 * peer once one exists. A spacer has no label or commands: the label and command setters it
 * overrides always throw IllegalStateException.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

/**
 * Blank space of a minimum size in a form.
 */
public class Spacer extends Item {
	int fMinWidth;
	int fMinHeight;
	SpacerPeer fPeer;

	public Spacer(int minWidth, int minHeight) {
		// Null label, since setLabel is refused below.
		super(null);
		checkSize(minWidth, minHeight);
		fMinWidth = minWidth;
		fMinHeight = minHeight;
	}

	public void setMinimumSize(int minWidth, int minHeight) {
		// The check, both fields and the peer are updated together under the library lock, so
		// another thread holding the lock never sees them half changed.
		synchronized (Device.gLibraryLock) {
			checkSize(minWidth, minHeight);
			fMinWidth = minWidth;
			fMinHeight = minHeight;
			if (fPeer != null) {
				fPeer.setMinimumSize(minWidth, minHeight);
			}
		}
	}

	/**
	 * Zero is allowed; only negatives throw, and the check runs before any field changes.
	 */
	private static void checkSize(int minWidth, int minHeight) {
		if (minWidth < 0 || minHeight < 0) {
			throw new IllegalArgumentException();
		}
	}

	public void addCommand(Command cmd) {
		throw new IllegalStateException();
	}

	public void setDefaultCommand(Command cmd) {
		throw new IllegalStateException();
	}

	public void setItemCommandListener(ItemCommandListener l) {
		throw new IllegalStateException();
	}

	public void setLabel(String label) {
		throw new IllegalStateException();
	}

	int getType() {
		return TYPE_SPACER;
	}

	ItemPeer getItemPeer() {
		return fPeer;
	}
}
