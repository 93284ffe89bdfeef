package javax.microedition.lcdui;

/**
 * The peer of an Alert. Its displayable part can be rebuilt alone, when the size changes.
 */
class PalmAlertPeer extends AlertPeer {
	boolean fSizeInitialized = false;

	PalmAlertPeer(Display display, Alert alert, int x, int y, int width, int height) {
		super(display, alert, x, y, width, height);
	}

	void changeType() {
		repaint();
	}

	void createDisplayablePeerOnly() {
		create();
		fSizeInitialized = true;
	}

	void disposeDisplayablePeerOnly() {
		dispose();
	}
}
