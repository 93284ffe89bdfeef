package javax.microedition.lcdui;

/**
 * The scroll bar component. This shows scroll arrows.
 */
class ScrollBarComponent extends DisplayableComponent {
	static final int MARGIN = 2;
	static final Font gScrollBarFont = new Font(5);

	static final int FONT_HEIGHT = gScrollBarFont.getHeightImpl();
	static final int TOTAL_HEIGHT = 2 * FONT_HEIGHT;

	static final int GRAFFITI_WIDTH = 15;

	static final String gUp = String.valueOf('\u0001');
	static final String gDown = String.valueOf('\u0002');
	static final String gUpDisabled = String.valueOf('\u0003');
	static final String gDownDisabled = String.valueOf('\u0004');
	static final int TOTAL_WIDTH = GRAFFITI_WIDTH + gScrollBarFont.getStringWidth(gUp);
	static final int fCharX = 2;

	int fCharY1, fCharY2;

	static final int SCROLL_UP = 0;
	static final int SCROLL_DOWN = 1;

	int fSelectedArrow;

	/*
	 * Scroll amount in pixels for a single scroll action.
	 */
	int fScrollAmount;
	
	static boolean gGsiEnabledState =        false;
	static int     gGsiXPosition;
	static int     gGsiYPosition;
	
	public ScrollBarComponent(DisplayablePeer peer) {
		super(peer);

		/* Alert panes don't want onscreen keyboards. */
		ScrollBarComponent.gGsiEnabledState = !(peer instanceof PalmAlertPeer);

	}

	/************************************************************************************
	 * Overriden methods
	  ************************************************************************************/
	
	/**
	 * Is the scrollbar always visible. This is either not visible, or always visisble and
	 * disabled.
	 */
	static boolean isAlwaysVisible() {
		return true;
	}
	
	/**
	* Reset the gsi
	*/
	void dispose(){
        super.dispose();
        gGsiEnabledState = false;
        DisplayPeer.enableGSI(gGsiEnabledState);
	}

	
	int getMinimumHeight() {
		return CommandComponent.MIN_HEIGHT;
	}

	int getMinimumWidth() {
		return TOTAL_WIDTH;
	}

	void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		
		// Position the GSI
		gGsiXPosition = x + MARGIN;
		gGsiYPosition = y + h - 10;
		DisplayPeer.setGSILocation(gGsiXPosition, gGsiYPosition);
		
		int yOffset = (fHeight - TOTAL_HEIGHT) / 2;
		fCharY1 = yOffset;
		fCharY2 = yOffset + FONT_HEIGHT;

		fScrollAmount = 40;
	}

	void paint(Graphics g) {
		if (fDisplayablePeer.isScrollable()) {
			Font font = g.getFont();
			g.setFont(gScrollBarFont);
			g.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);

			if (fDisplayablePeer.canScrollUp()) {
				g.drawStringWithTabExpansion(gUp, GRAFFITI_WIDTH, fCharY1, 0);
			} else {
				g.drawStringWithTabExpansion(gUpDisabled, GRAFFITI_WIDTH, fCharY1, 0);
			}
			if (fDisplayablePeer.canScrollDown()) {
				g.drawStringWithTabExpansion(gDown, GRAFFITI_WIDTH, fCharY2, 0);
			} else {
				g.drawStringWithTabExpansion(gDownDisabled, GRAFFITI_WIDTH, fCharY2, 0);
			}
			g.setFont(font);
		}

		/* Enable onscreen keyboard. */
        if (ScrollBarComponent.gGsiEnabledState && !g.fDoubleBuffered) {
            DisplayPeer.setGSILocation(gGsiXPosition, gGsiYPosition);
            DisplayPeer.enableGSI(gGsiEnabledState);
        }
	}

	/*
	 * Overriden to not do anything.
	 */
	void traverseOut() {
		
	}

	/*
	 * Determine which scroll arrow is selected. We assume that x and y are 
	 * less than the total width/height of the scroll bar.
	 */
	int getSelectedArrow(int x, int y) {
		/*
		 * If x is within the x margin
		 * and y is closer to the Up arrows height than the Down arrows 
		 * height then the up arrow is selected. We assume that if the 
		 * point isn't in the top half, it's in the bottom half. We
		 * must not allow scrolling if the scroll direction is disabled.
		 */
		if (x >= GRAFFITI_WIDTH && x <= fWidth) {
			if (y <= (fCharY2 - 2) && 
				fDisplayablePeer.canScrollUp()) 
				return SCROLL_UP;
			else if (y >= fCharY2 && 
					fDisplayablePeer.canScrollDown()) 
					return SCROLL_DOWN;
		} 
		return -1;
	}

	/*
	 * Determine which arrow if any was pressed.
	 */
	void pointerPressed(int x, int y) {
		if (!fDisplayablePeer.isScrollable()) {
			return;
		}
		fSelectedArrow = getSelectedArrow(x, y);
		/* If the point is inside an appropriate region, scroll. */
		if (fSelectedArrow == SCROLL_UP) {
			fDisplayablePeer.scroll(0, -fScrollAmount);
		} else if (fSelectedArrow == SCROLL_DOWN) {
			fDisplayablePeer.scroll(0, fScrollAmount);
		}
	}

	/***********************************************************************
	 * Traversal
	 ***********************************************************************/
	boolean traverse(
		int direction,
		int viewWidth,
		int viewHeight,
		int[] visibleRectangle,
		int x,
		int y) {
		if (direction == CustomItem.NONE) {
			return true;
		}
		return false;
	}

}
