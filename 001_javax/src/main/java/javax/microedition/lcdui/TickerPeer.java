/*
 * Draws and scrolls a ticker inside a displayable, driven by the display's Animator, which calls
 * run. Each run moves the shared scroll offset left and wraps it to the right edge once the whole
 * text has passed the left edge. The peer and its Ticker point at each other until dispose or
 * update moves the link.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

class TickerPeer extends DisplayableComponent implements Runnable {
	
	static final int TICKER_TOTAL_V_PADDING = 4;
	static final int TICKER_MIN_HEIGHT = TitleComponent.TITLE_MIN_HEIGHT;	

	/**
	 * Negative text width; once the offset drops below it, the text is fully off the left edge.
	 */
	int fThreshold;
	int fInc = 5;
	Ticker fTicker;
	Animator fAnimator;
	String fText;

	/* Drawing constants */
	static final int STRING_Y = 1;

	public TickerPeer(DisplayablePeer displayablePeer, Ticker ticker) {
		super(displayablePeer);
		fText = ticker.getFormattedString();
		fTicker = ticker;
		fAnimator = Animator.getAnimator(fDisplayablePeer.fDisplay);
		ticker.fPeer = this;
		computeThreshold();
		fAnimator.add(this);
	}

	public void run() {
		// With width 100 and text width 40, the offset starts at 100 and after 29 steps of 5
		// reaches -45, below -40, so it wraps back to 100.
		fTicker.fScrollOffset -= fInc;
		if (fTicker.fScrollOffset < fThreshold) {
			fTicker.fScrollOffset = fWidth;
		}

		synchronized (Device.gLibraryLock) {
		    repaint();
		}
	}

	private void computeThreshold() {
		fThreshold = -getTextWidth();
		// An offset of 0 is taken as not yet started, so the text enters from the right edge.
		if (fTicker.fScrollOffset == 0) {
			fTicker.fScrollOffset = fWidth; // start off cleanly
		}
	}

	int getTextWidth() {
		return Component.gFont.getStringWidth(fText);
	}

	/**
	 * A new width changes where the text re-enters, so the threshold and start position are
	 * recomputed.
	 */
	void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		computeThreshold();
	}

	void setString(String text) {
		// the scroll position is not rewound
		if (!text.equals(fText)) {
			fText = text;
			computeThreshold();
		}
	}

	void dispose() {
		fTicker.fPeer = null; // break link

		fAnimator.remove(this); // take off animation queue
	}

	int getMinimumHeight() {
		return TICKER_MIN_HEIGHT;
	}

	int getMinimumWidth() {
		return 0;
	}

	void paint(Graphics g) {		
		NativePainter.paintTicker(g, this);
	}

	void update(Ticker ticker) {
		// the link moves from the old ticker to the new one
		fTicker.fPeer = null;
		fTicker = ticker;
		ticker.fPeer = this;
		fText = ticker.getFormattedString();
		computeThreshold();
	}
}
