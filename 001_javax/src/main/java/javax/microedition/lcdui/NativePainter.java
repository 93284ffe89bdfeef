package javax.microedition.lcdui;

/**
 * Paints the widgets that have the Palm look: the title tab, item labels, the ticker and the
 * date and time boxes of a DateField.
 */
class NativePainter {
	static final int TITLE_MIN_HEIGHT = TitleComponent.TITLE_MIN_HEIGHT;
	/** A title sharing the top row with a ticker takes at most half of the screen. */
	static final int TITLE_MAX_WIDTH = 80;

	/**
	 * The title in a tab with round upper corners, over a line across the whole width.
	 */
	static void paintTitle(Graphics g, TitleComponent title) {
		int height = title.fHeight;
		g.setColor(DisplayPeer.COLOR_TITLE_BACKGROUND_RGB);
		g.fillRoundRect(0, 0, title.fTitleWidth, height + TitleComponent.ARC_DIAMETER,
			TitleComponent.ARC_DIAMETER, TitleComponent.ARC_DIAMETER);
		g.fillRect(0, height - 2, title.fWidth, 2);
		g.setColor(DisplayPeer.COLOR_TITLE_FOREGROUND_RGB);
		drawString(g, title.fFormattedTitle, TitleComponent.TITLE_X, TitleComponent.TITLE_Y, Graphics.TOP_LEFT, Font.TITLE_FONT);
	}

	static void paintLabel(Graphics g, String text, Font font, int x, int y) {
		g.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);
		drawString(g, text, x, y, Graphics.TOP_LEFT, font);
	}

	/**
	 * The ticker text at its scroll offset, on the ticker colours.
	 */
	static void paintTicker(Graphics g, TickerPeer ticker) {
		g.setColor(DisplayPeer.COLOR_TICKER_BACKGROUND);
		g.fillRect(0, 0, ticker.fWidth, ticker.fHeight);
		g.setColor(DisplayPeer.COLOR_TICKER_FOREGROUND);
		drawString(g, ticker.fText, ticker.fTicker.fScrollOffset, TickerPeer.STRING_Y, Graphics.TOP_LEFT, Component.gFont);
	}

	/**
	 * The date box and the time box that the input mode shows, a highlighted box inverted.
	 */
	static void paintDateField(Graphics g, String dateString, String timeString,
			boolean dateHighlighted, boolean timeHighlighted, int height, int inputMode) {
		int boxHeight = height - DateFieldPeer.V_BOX_PADDING;
		if (inputMode != DateField.TIME) {
			paintBox(g, dateString, 0, DateFieldPeer.DATE_WIDTH, boxHeight, dateHighlighted);
		}
		if (inputMode != DateField.DATE) {
			int x = inputMode == DateField.TIME ? 0 : DateFieldPeer.TIME_BOX_OFFSET;
			paintBox(g, timeString, x, DateFieldPeer.TIME_WIDTH, boxHeight, timeHighlighted);
		}
	}

	private static void paintBox(Graphics g, String text, int x, int width, int height, boolean highlighted) {
		g.setColor(highlighted ? DisplayPeer.COLOR_HIGHLIGHTED_BACKGROUND_RGB : DisplayPeer.COLOR_BACKGROUND_RGB);
		g.fillRect(x, 0, width, height);
		g.setColor(DisplayPeer.COLOR_BORDER_RGB);
		g.drawRect(x, 0, width - 1, height - 1);
		g.setColor(highlighted ? DisplayPeer.COLOR_HIGHLIGHTED_FOREGROUND_RGB : DisplayPeer.COLOR_FOREGROUND_RGB);
		drawString(g, text, x + width / 2, DateFieldPeer.V_PADDING, Graphics.TOP | Graphics.HCENTER, Component.gFont);
	}

	/**
	 * Draws in the font given, leaving the font of the Graphics as it is.
	 */
	private static void drawString(Graphics g, String text, int x, int y, int anchor, Font font) {
		if (text != null && text.length() > 0) {
			g.drawStringImpl(text, x, y, anchor, font.fHandle, false);
		}
	}
}
