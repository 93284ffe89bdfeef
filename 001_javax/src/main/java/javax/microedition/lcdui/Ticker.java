/*
 * Keeps a ticker's raw text and a copy with each '\n' turned into a space, which is the copy an
 * attached TickerPeer displays. Reads and writes of the text hold Device.gLibraryLock.
 * fScrollOffset is shared with the peer, which advances it while animating.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

/**
 * Ticker class as defined by MIDP2.0
 */
public class Ticker {

	private String fText;
	private String fFormattedText;
	TickerPeer fPeer;
	/**
	 * Current horizontal draw position, changed by TickerPeer; 0 means scrolling has not started.
	 */
	int fScrollOffset;

	public Ticker(String text) {
		if (text == null)
			throw new NullPointerException();

		// no peer as yet - that will be created by the display when necessary
		// (init to 0)
		fScrollOffset = 0;
		setString(text);
	}

	public String getString() {
		synchronized (Device.gLibraryLock) {
			return fText;
		}
	}

	/**
	 * Returns the line-break-free copy used for display; this getter does not take the library
	 * lock.
	 */
	String getFormattedString() {
		return fFormattedText;
	}

	public void setString(String text) {
		synchronized (Device.gLibraryLock) {
			if (text == null) {
				throw new NullPointerException();
			}
			fText = text;
			fFormattedText = removeLineBreaks(fText);
			if (fPeer != null) {
				fPeer.setString(fFormattedText);
			}
		}
	}

	private String removeLineBreaks(String text) {
		StringBuffer buf = new StringBuffer(text);
		int len = buf.length();
		boolean foundLineBreak = false;
		for (int i = 0; i < len; i++) {
			char c = buf.charAt(i);
			if (c == '\n') {
				foundLineBreak = true;
				buf.setCharAt(i, ' ');
			}
		}
		// Returns the original instance when there was no '\n', which avoids building a new
		// string.
		if (foundLineBreak) {
			return buf.toString();
		} else {
			return text;
		}
	}
}
