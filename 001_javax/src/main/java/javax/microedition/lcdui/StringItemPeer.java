/*
 * Lays out and draws a StringItem's text in one of three styles: plain text, a hyperlink, or a
 * one-line button. It also turns key and pointer input into the item's default command. Changes to
 * text, font or commands reset the cached widths and mark the wrapped lines stale. sizeChanged
 * then rewraps the text into fFormattedText through parseStrings and sets the hit widths that
 * contains uses, and paint draws from those lines. An item is interactive only when it has both a
 * command listener and a default command, and that flag picks the margins, row counts, painting
 * style and whether input does anything.
 */
package javax.microedition.lcdui;

/**
 * This class provides an implementation of a StringItem.
 *
 */
class StringItemPeer extends ItemPeer {

	static final int DEFAULT_TEXT_STORE_SIZE = 4;
	/**
	 * Wrapped display rows. Only the first fFormattedTextLength slots are filled, and addString
	 * doubles the array when it is full.
	 */
	String fFormattedText[] = new String[DEFAULT_TEXT_STORE_SIZE];
	int fFormattedTextLength = 0;
	/**
	 * Row limit that parseStrings derives from the item height; it is one at most for buttons and
	 * interactive plain items.
	 */
	int fMaxDisplayableRows = 0;
	
	/** horizontal space added to the text width for buttons and hyperlinks **/
	static final int BUTTON_MARGIN_WIDTH = 8;
	static final int HYPERLINK_MARGIN_WIDTH = 4;
	static final int MARGIN_HEIGHT = 2;
	
	StringItem fStringItem;
	String fStrippedText;
	/**
	 * -1 means not yet computed; getDrawnRowHeight fills it lazily.
	 */
	int fTotalMarginHeight;
	
	/**
	 * Cached preferred width; -1 means it is recomputed on the next getPrefContentWidth call.
	 */
	int fPrefContentWidth;
	/**
	 * Hit widths set by sizeChanged for the button and hyperlink modes. They stay 0 until it runs,
	 * so contains rejects every point in those modes before then.
	 */
	int fButtonWidth;
	int fHyperlinkWidth;
	/**
	 * Last size passed to sizeChanged, kept so that an unchanged size does not force a rewrap.
	 */
	int fCachedWidth;
	int fCachedHeight;
	Font fFont = gFont;
	boolean fPressed = false;
	/**
	 * Set whenever text, font, size or commands change; parseStrings rewraps only while it is
	 * true.
	 */
	boolean fInvalidParsedStrings = false;
	/**
	 * True only when the item has both a command listener and a default command; updateCommands
	 * recomputes it.
	 */
	private boolean fInteractive;
	
	
	StringItemPeer(StringItem stringItem) {
		super(stringItem);
		fStringItem = stringItem;
		// Links the item back to this peer; dispose clears the link.
		fStringItem.fPeer = this;
		fFont = stringItem.getFont();
		setText(stringItem.getText());
		fInteractive = fStringItem.fCommandListener != null && fStringItem.fDefaultCommand != null;
	}
	
	void dispose() {
		fStringItem.fPeer = null;
	}
	
	int getPrefContentHeight() {
		// Number of rows times the per-row height; calculateLines counts a button or interactive
		// plain item as one row at most.
		return calculateLines(fStrippedText, fFont, getPrefContentWidth(), fStringItem.getAppearanceMode())
								* getDrawnRowHeight();
	}
	
	int getPrefContentWidth() {
		// Text that still holds a newline takes the full width. Otherwise, for example, 50-pixel
		// hyperlink text gives 54, which is then capped at the maximum content width.
		if (fPrefContentWidth == -1) {
			int maxDisplayableWidth = fItemComponent.getMaxContentWidth();
			
			if (fStrippedText == null) fPrefContentWidth = 0;
			else if (fStrippedText.indexOf("\n") != -1) { //$NON-NLS-1$
				fPrefContentWidth = maxDisplayableWidth;
			}
			else {
				fPrefContentWidth = fFont.getStringWidth(fStrippedText);
				if (fStringItem.getAppearanceMode() == Item.HYPERLINK) {
					fPrefContentWidth += HYPERLINK_MARGIN_WIDTH;
				}
				else if (fInteractive) {
					fPrefContentWidth += BUTTON_MARGIN_WIDTH;
				}
				if (fPrefContentWidth > maxDisplayableWidth)
					fPrefContentWidth = maxDisplayableWidth;
			}
		}
		
		return fPrefContentWidth;
	}
	
	public int getMinContentWidth() {
		// Half the maximum width is both the result for null text and the upper cap. With a
		// 200-pixel maximum and 60-pixel hyperlink text, the result is min(100, 64) = 64.
		int maxContentWidth = fItemComponent.getMaxContentWidth() / 2;
		if (fStrippedText == null) {
			return maxContentWidth;
		}
		else {
			int newMinContentWidth = fFont.getStringWidth(fStrippedText);
			if (fStringItem.getAppearanceMode() == Item.HYPERLINK) {
				newMinContentWidth += HYPERLINK_MARGIN_WIDTH;
			}
			else if (fInteractive) {
				newMinContentWidth += BUTTON_MARGIN_WIDTH;
			}
			return Math.min(maxContentWidth, newMinContentWidth);
		}
	}
	
	public int getMinContentHeight() {
		return getDrawnRowHeight();
	}
	
	public void setText(String text) {
		// Clears every cached layout value so that width, row height and wrapped lines are all
		// recomputed for the new text.
		fStrippedText = stripNewlines(text);
		fPrefContentWidth = -1;
		fTotalMarginHeight = -1;
		fInvalidParsedStrings = true;
		invalidate();
	}
	
	void setFont(Font font) {
		// Same reset as setText, because every cached width and height depends on the font
		// metrics.
		fFont = font;
		fPrefContentWidth = -1;
		fTotalMarginHeight = -1;
		fInvalidParsedStrings = true;
		invalidate();
	}
	
	void sizeChanged(int width, int height) {
		// Rewraps only when the size really changed, but still calls parseStrings so that lines
		// left stale by a text or font change get rebuilt.
		if (width != fCachedWidth || height != fCachedHeight) {
			fInvalidParsedStrings = true;
			fCachedWidth = width; fCachedHeight = height;
		}
		parseStrings();
		fButtonWidth = 0;
		fHyperlinkWidth = 0;
		// The hit area is the text width plus the margin, capped at the item width; with no text
		// the whole width counts.
		if (fStringItem.getAppearanceMode() == Item.HYPERLINK) {
			fHyperlinkWidth =
				fStrippedText == null
				? width : Math.min(width, fFont.getStringWidth(fStrippedText) + 4);
		} else if (fInteractive) {
			fButtonWidth =
				fStrippedText == null
				? width : Math.min(width, fFont.getStringWidth(fStrippedText) + 8);
		}
	}
	
	/**
	 * Compute the text as broken up into drawable lines and  contained in 
	 * fFormattedText.
	 */
	void parseStrings() {

		if (fInvalidParsedStrings) {	
			int usedChars = 0;

			// For example, a 40-pixel height with a total margin of 4 and a FONT_HEIGHT of 12
			// allows 3 rows.
			fMaxDisplayableRows = (fHeight - fTotalMarginHeight)/FONT_HEIGHT;

			if (fStringItem.fAppearanceMode == Item.BUTTON ||
			    (fStringItem.fAppearanceMode == Item.PLAIN && fInteractive))
				fMaxDisplayableRows = Math.min(1, fMaxDisplayableRows);

			// Cleared before wrapping, so the result is reused until something sets the flag
			// again.
			fInvalidParsedStrings = false;

			int rows = 0;
			String unusedLine;
			
			fFormattedText = new String[DEFAULT_TEXT_STORE_SIZE];
			fFormattedTextLength = 0;

			// Wraps within the item width minus the margin drawn around hyperlink or button text.
			int lineWidth = fWidth;
			if (fStringItem.getAppearanceMode() == Item.HYPERLINK) {
				lineWidth -= HYPERLINK_MARGIN_WIDTH;
			}
			else if (fInteractive) {
				lineWidth -= BUTTON_MARGIN_WIDTH;
			}

			while (true) {
				unusedLine = fFont.getNextLine(fStrippedText, usedChars, lineWidth);

				// getNextLine returns null once all the text has been consumed.
				if (unusedLine == null) break;
				rows++;
				// Counts the consumed characters before removing the trailing newline, so the next
				// call starts after it.
				usedChars += unusedLine.length();
				if (unusedLine.endsWith("\n")) { //$NON-NLS-1$
					unusedLine = unusedLine.substring(0, unusedLine.length()-1);
				}
				// Lines past the limit are dropped; with a limit of 0, not even the first row is
				// stored.
				if (rows > fMaxDisplayableRows) break;
				// On the last allowed row, when text is left over, the line is passed through
				// Component.format with the width of all but its last character.
				if (rows == fMaxDisplayableRows && usedChars < fStrippedText.length()) {
					unusedLine = Component.format(unusedLine, fFont.getStringWidth(unusedLine.substring(0, Math.max(0, unusedLine.length()-1))), fFont);
				}
				addString(unusedLine);
			}
		}
	}
	
	protected void paint(Graphics g2D) {
		int strY, strX, currentRow, baselineAdjust;
		Font oldFont;
		int oldColor;
		int oldStrokeStyle;
		// Offset from the top of a row to just below the baseline, where the hyperlink underline
		// is drawn.
		baselineAdjust = fFont.getBaselinePositionImpl() + 1;
		strX = 0;
		strY = 0;

		int anchorPoint = 0;

		oldFont = g2D.getFont();
		oldColor = g2D.getColor();
		oldStrokeStyle = g2D.getStrokeStyle();
		g2D.setFont(fFont);
		
		g2D.setColor(DisplayPeer.COLOR_DISPLAYABLE_BACKGROUND_RGB);
		// Clears the whole item area first, so a narrower button or shorter text leaves no old
		// pixels behind.
		g2D.fillRect(0, 0, fWidth, fHeight);
		boolean hasFocus = hasFocus();
		if (fStringItem.getAppearanceMode() == Item.HYPERLINK) {
			// A focused hyperlink gets a dotted frame around the item. The stroke is set back to
			// solid so the underline is not dotted.
			if (hasFocus) {
				g2D.setStrokeStyle(Graphics.DOTTED);
				g2D.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);
				g2D.drawRect(0, 0, fWidth - 1, fHeight - 1);
				g2D.setStrokeStyle(Graphics.SOLID);
			}
			if (fPressed) 
				g2D.setColor(DisplayPeer.COLOR_HIGHLIGHTED_HYPERLINK_RGB);
			else 
				g2D.setColor(DisplayPeer.COLOR_HYPERLINK_RGB);
		}
		else {
			// Interactive non-hyperlink items are drawn as a framed button fButtonWidth wide,
			// showing only the first wrapped row, then the graphics state is restored and the
			// method returns early.
			if (fInteractive) {
				if (!hasFocus && !fPressed) {
					g2D.setColor(DisplayPeer.COLOR_BACKGROUND_RGB);
					g2D.fillRect(1, 1, fButtonWidth - 2, fHeight - 2);
				} 
				else {
					g2D.setColor(DisplayPeer.COLOR_HIGHLIGHTED_BACKGROUND_RGB);
					g2D.fillRect(1, 1, fButtonWidth - 2, fHeight - 2);
				}
				g2D.setColor(DisplayPeer.COLOR_BORDER_RGB);
				g2D.setStrokeStyle(Graphics.DOTTED);
				g2D.drawRect(0, 0, fButtonWidth - 1, fHeight - 1);
				if (!hasFocus && !fPressed)
					g2D.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);
				else
					g2D.setColor(DisplayPeer.COLOR_HIGHLIGHTED_FOREGROUND_RGB);
				g2D.drawStringWithTabExpansion(fFormattedText[0], 4, MARGIN_HEIGHT, 0);
				g2D.setFont(oldFont);
				g2D.setColor(oldColor);
				g2D.setStrokeStyle(oldStrokeStyle);
				return;
			}
			else
				g2D.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);
		}
		
		if (fFormattedText != null) {
			// Adds a top margin only when the label does not break onto its own line before the
			// text.
			if (!fItemComponent.willBreakAfterLabel())
				strY += MARGIN_HEIGHT;
			// a hyperlink keeps half of its horizontal margin on each side
			int marginX = (fStringItem.getAppearanceMode() == Item.HYPERLINK) ? HYPERLINK_MARGIN_WIDTH / 2 : 0;
			for (currentRow = 0; currentRow < fFormattedTextLength; currentRow++) {
				if  ((fStringItem.getLayout() & Item.LAYOUT_CENTER) ==	Item.LAYOUT_CENTER) {
					// For example, with fWidth 100, a 40-pixel row and a hyperlink margin of 2 on
					// each side, strX is (100 - 44) / 2 = 28.
					strX = (fWidth - (fFont.getStringWidth(fFormattedText[currentRow]) + 2 * marginX)) / 2;
				} 
				else if ((fStringItem.getLayout() & Item.LAYOUT_RIGHT)== Item.LAYOUT_RIGHT) {
					strX = fWidth - (fFont.getStringWidth(fFormattedText[currentRow]) + 2 * marginX);
				} 		
				else
					strX = marginX;
				
				g2D.drawStringWithTabExpansion(fFormattedText[currentRow], strX, strY, anchorPoint);
				// Underlines non-empty hyperlink rows across the text width, just below the
				// baseline.
				if (fStringItem.getAppearanceMode() == Item.HYPERLINK && fFormattedText[currentRow].length() > 0)
					g2D.drawLine(strX, strY + baselineAdjust, 
							 strX + fFont.getStringWidth(fFormattedText[currentRow]), strY + baselineAdjust);
				strY += FONT_HEIGHT + MARGIN_HEIGHT;
			}
		}
		// Restores the caller's font, color and stroke.
		g2D.setFont(oldFont);
		g2D.setColor(oldColor);
		g2D.setStrokeStyle(oldStrokeStyle);
	}
	
	private int calculateLines(String underlyingText, Font currentFont, int underlyingConstraints, int appearanceMode) {
		int usedChars = 0;
		int rowsCounted = 0;
		
		// Button-like items have one row, or none when the text is null or empty.
		if (appearanceMode == Item.BUTTON || 
		  (appearanceMode == Item.PLAIN && fInteractive)) {
		  	if (underlyingText == null || underlyingText.length() <= 0)
		  		return 0;
		  	else return 1;
		}
		// Only the hyperlink margin is subtracted here, because interactive plain and button items
		// have already returned above.
		int lineWidth = underlyingConstraints - (appearanceMode == Item.HYPERLINK ? HYPERLINK_MARGIN_WIDTH : 0);
		while (true) {
			String nextLine = currentFont.getNextLine(underlyingText, usedChars, lineWidth);
			if (nextLine == null)
			    break;
			rowsCounted++;
			usedChars += nextLine.length();
		}
		return rowsCounted;
	}
	
	boolean traverse(int dir, int viewportWidth, int viewportHeight,
			int[] visibleAfterwards, int travDirX, int travDirY) {
		// visibleAfterwards holds the x, y, width and height of the visible part. When the whole
		// item is visible, a non-interactive or already focused item lets focus move on, and an
		// unfocused interactive item takes focus and repaints.
		if (visibleAfterwards[2] == fWidth && visibleAfterwards[3] == fHeight)
			if (hasFocus() || !fInteractive)
				return false;
			else {
				repaint();
				return true;
			}
		else {
			// Entering an item larger than the visible part: moving down, right or with no
			// direction shows the top-left corner, moving up or left shows the bottom-right, and
			// the rectangle grows to at least the viewport.
			if (!hasFocus()) {
				switch (dir) {
					case CustomItem.NONE :
					case Canvas.RIGHT :
					case Canvas.DOWN :
					 	if (visibleAfterwards[2] < viewportWidth)
						 	visibleAfterwards[2] = viewportWidth;
						if (visibleAfterwards[3] < viewportHeight)
							visibleAfterwards[3] = viewportHeight;
						visibleAfterwards[0] = 0;
						visibleAfterwards[1] = 0;
						return true;
					case Canvas.UP :
					case Canvas.LEFT :
						if (visibleAfterwards[2] < viewportWidth)
							visibleAfterwards[2] = viewportWidth;
						if (visibleAfterwards[3] < viewportHeight)
							visibleAfterwards[3] = viewportHeight;
						visibleAfterwards[0] = fWidth - viewportWidth;
						visibleAfterwards[1] = fHeight - viewportHeight;
						return true;
				}
			}
			// Once focused, each step scrolls by half a viewport and gives up focus at the bottom
			// or top edge. For example, with a viewport of 100 and an item of 300, moving down
			// from y 0 gives y = min(50, 200) = 50; at y 200 the bottom is reached and false is
			// returned.
			switch (dir) {
				case CustomItem.NONE :
					return true;
				case Canvas.DOWN : 
				case Canvas.RIGHT : {
					if (visibleAfterwards[1] + visibleAfterwards[3] == fHeight)
						return false;
					else {
						visibleAfterwards[1] = Math.min(visibleAfterwards[1] + viewportHeight/2, fHeight - viewportHeight);
						visibleAfterwards[3] = viewportHeight;
						return true;
					}
				}
				case Canvas.UP :
				case Canvas.LEFT :
					if (visibleAfterwards[1] == 0) return false;
					else {
						visibleAfterwards[1] = Math.max(visibleAfterwards[1] - viewportHeight/2, 0);
						visibleAfterwards[3] = viewportHeight;
						return true;
					}
			}
			return false;
		}
	}
	
	void traverseOut() {
		repaint();
	}
	
	int getDrawnRowHeight() {
		// Framed styles use a row height of the margin plus one plus the font height. Plain text
		// uses FONT_HEIGHT plus a margin computed once: 2 when the label breaks before the text, 4
		// otherwise.
		if (fStringItem.getAppearanceMode() == Item.BUTTON 
				|| fStringItem.getAppearanceMode() == Item.HYPERLINK
				|| fInteractive)
			return MARGIN_HEIGHT + 1 + fFont.getHeightImpl();
		else {
			if (fTotalMarginHeight == -1)
				fTotalMarginHeight = fItemComponent.willBreakAfterLabel()
						? MARGIN_HEIGHT : 2 * MARGIN_HEIGHT;
			return FONT_HEIGHT + fTotalMarginHeight;
		}
	}
	
	void keyPressed(int keyCode) {
		if (fInteractive) {
			// -5 is the select key
			if (keyCode == -5) {
				fPressed = true;
				repaint();
				// The command fires on the key press, not on release.
				fItem.fireCommand(fItem.fDefaultCommand);
			}
		}
	}
	
	void keyReleased(int keyCode) {
		if (fInteractive) {
			if (keyCode == -5) { 
				fPressed = false; repaint(); 
			}
		}
	}
	
	void pointerPressed(int parX, int parY) {
		if (fInteractive) {
			if (contains(parX, parY)) { 
				fPressed = true; 
				repaint(); 
			}
		}
	}
	
	void pointerDragged(int parX, int parY) {
		if (fInteractive) {
			// Toggles the pressed look as the pointer leaves or re-enters the hit area.
			if (fPressed != contains(parX, parY)) {
				fPressed = !fPressed;
				repaint();
			}
		}
	}
	
	void pointerReleased(int parX, int parY) {
		// fPressed is set only while the item is interactive, and dragging outside clears it, so a
		// release fires the command only when the pointer ends inside.
		if (fPressed) {
			fItem.fireCommand(fItem.fDefaultCommand);
			fPressed = false;
			repaint();
		}
	}
	
	void updateCommands() {
		boolean newInteractive = fStringItem.fCommandListener != null && fStringItem.fDefaultCommand != null;
		// Cached widths and wrapped lines are reset only for plain items; for other modes only the
		// flag is updated below.
		if (newInteractive != fInteractive && fStringItem.fAppearanceMode == Item.PLAIN) {
			// The button margin comes or goes with the new state.
			fInteractive = newInteractive;
			fPrefContentWidth = -1;
			fInvalidParsedStrings = true;
			invalidate();
		}
		fInteractive = newInteractive;
	}
	
	void addString(String textToAdd) {
		// Grows by doubling: 4, then 8, then 16 slots, and so on.
		if (fFormattedTextLength == fFormattedText.length) {
			String[] newBlock = new String[fFormattedText.length * 2];
			System.arraycopy(fFormattedText, 0, newBlock, 0, fFormattedText.length);
			fFormattedText = newBlock;
		}
		fFormattedText[fFormattedTextLength] = textToAdd;
		fFormattedTextLength++;
	}
	
	boolean contains(int parX, int parY) {
		// Hyperlinks and interactive items accept hits only inside the hit width set by
		// sizeChanged; other items use the ItemPeer test.
		if (fStringItem.getAppearanceMode() == Item.HYPERLINK) 
			if (parX >= 0 && parX < fHyperlinkWidth && parY >= 0 && parY < fHeight)
				return true;
			else return false;
		else if (!fInteractive)
			return super.contains(parX, parY);
		else if (parX >= 0 && parX < fButtonWidth && parY >= 0 && parY < fHeight)
			return true;
		else return false;
	}
	
	boolean isEditable() {
		return fInteractive;
	}
}
