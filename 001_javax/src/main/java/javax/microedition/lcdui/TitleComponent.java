/*
 * Lays out and paints a displayable's title bar. The preferred width is cached, with -1 marking it
 * stale. setBounds re-runs setTitle so the title is fitted again to the new width. fTitleWidth is
 * the smaller of that preferred width and the bar width.
 */
package javax.microedition.lcdui;

class TitleComponent extends DisplayableComponent {
	static final int TITLE_TOTAL_V_PADDING = 4; // 2 pixels on top and on bottom
	static final int TITLE_TOTAL_H_PADDING = 6;		
	static final int TITLE_MIN_HEIGHT = Font.TITLE_FONT.getHeightImpl() + TITLE_TOTAL_V_PADDING;
	static final int ARC_DIAMETER = 8;
	/**
	 * Room for one letter and an ellipsis, plus padding.
	 */
	static final int MIN_WIDTH = TITLE_TOTAL_H_PADDING + Font.TITLE_FONT.getStringWidth("W...");

	/* Drawing constants */
	static final int TITLE_X = 3;
	static final int TITLE_Y = 2;
	
	String fFormattedTitle;
	int fPreferredWidth = -1;
	int fTitleWidth;

	TitleComponent(DisplayablePeer peer) {
		super(peer);
	}
	
	int getMinimumWidth() {
		return MIN_WIDTH;
	}

	int getPreferredWidth() {
	    if (fPreferredWidth == -1) {
		    fPreferredWidth = Font.TITLE_FONT.getStringWidth(fDisplayablePeer.fDisplayable.getTitle()) + TITLE_TOTAL_H_PADDING;
	    }

		return fPreferredWidth;
	}
	
	int getMinimumHeight() {
		return TITLE_MIN_HEIGHT;
	}	
	
	void setTitle(String title) {
	    fPreferredWidth = -1;
	    // The title is fitted to the bar width minus the horizontal padding.
	    int maxTitleStringWidth = fWidth - TITLE_TOTAL_H_PADDING;
		fFormattedTitle = Component.format(title, maxTitleStringWidth, Font.TITLE_FONT);
		// Runs after fPreferredWidth is reset, so the width is measured from the current title.
		fTitleWidth = Math.min(getPreferredWidth(), fWidth);

	}
	
	void paint(Graphics g) {
		NativePainter.paintTitle(g, this);
	}
	
	void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		setTitle(fDisplayablePeer.fDisplayable.getTitle());
	}

	boolean traverse(int dir, int viewportWidth, int viewportHeight,
		int[] visRect_inout, int x, int y) {
		// Only NONE is accepted; every other direction moves focus on.
		if (dir == CustomItem.NONE) {
			return true;
		}
		return false;
	}
	
	void pointerPressed(int x, int y) {
		fDisplayablePeer.displayCommandMenu();
	}
	
	
}
