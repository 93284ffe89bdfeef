package javax.microedition.lcdui;

/**
 * This component contains the item label.
 * 
 */

class LabelComponent extends DisplayableComponent {

	/** The label font */
	static final Font BOLD_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	/** Some vertical margins to give air */
	static final int V_MARGIN = 2;
	
	/** Minimum height */
	static final int MIN_HEIGHT = 
		BOLD_FONT.getHeightImpl() + V_MARGIN * 2;

	/** The formatted label for the item */
	String fFormattedText;

	/** The item whose label is shown */
	Item fItem;
		
	/*
	 * Constructor
	 */
	public LabelComponent(DisplayablePeer parent, Item item) {
		super(parent);
		fItem = item;
	
		int maxWidth = fDisplayablePeer.getMaxWidth(this); 
		// Line breaks are removed before the label is formatted to the displayable's maximum
		// width. Both sizes come from the formatted text.
		fFormattedText = format(removeLineBreaks(item.getLabel()), maxWidth, BOLD_FONT);
		fHeight = getMinimumHeight();
		fWidth = getMinimumWidth();
	}

	/**
	 * Paint the label.
	 */
	void paint(Graphics g) {
		// Center it vertically in the allocated space
		int y = V_MARGIN + (fHeight - MIN_HEIGHT) / 2;
		// y = V_MARGIN + (fHeight - MIN_HEIGHT) / 2, plus one when fHeight is even. E.g.
		// MIN_HEIGHT 16 and fHeight 20 give 2 + 2 + 1 = 5.
		if ((fHeight & 0x1) == 0) y++;
		NativePainter.paintLabel(g, fFormattedText, BOLD_FONT, 0, y);
	}
	
	/**
	 * Return the minimum component height.
	 */	
	int getMinimumHeight() {
		// An empty label takes no height, though its width is still measured.
		if (fFormattedText == null || fFormattedText.length() == 0)
			return 0;
		return MIN_HEIGHT;		
	}
	
	/**
	 * Return minimum component width.
	 * This is the complete string width if it were to be one line.
	 */	
	int getMinimumWidth() {
		if (fFormattedText == null)
			return 0;
		return BOLD_FONT.getStringWidth(fFormattedText);
	}
	
	/** 
	 * Return false if the whole view is already visible, otherwise
	 * make the whole view visible and return true.
	 */
	boolean traverse(
		int direction,
		int viewWidth,
		int viewHeight,
		int[] visibleRectangle,
		int x,
		int y) {

		// Returns false when the whole view already fits. Otherwise it asks once for the whole
		// view.
		if (visibleRectangle[2] >= viewWidth &&
			visibleRectangle[3] >= viewHeight)
			return false;

		visibleRectangle[0] = 0;
		visibleRectangle[1] = 0;
		visibleRectangle[2] = viewWidth;
		visibleRectangle[3] = viewHeight;
		return true;
	}	
}
