package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

class TextPeer extends ItemPeer {

	/**
	 * Values for the type argument of the constructor.
	 */
	final static int TEXTFIELD_TYPE = 0;
	final static int TEXTBOX_TYPE = 1;

	private final static int LEFT_MARGIN = 1;
	/**
	 * This is clamped at 0. With LEFT_MARGIN 1 the caret starts at x 0, one pixel left of the
	 * first glyph.
	 */
	private final static int CARET_LEFTMOST_POSITION = Math.max(0, LEFT_MARGIN - 1);
	private final static int MARGIN_HEIGHT = 1;
	private final static int MARGIN_HEIGHT_TOTAL = MARGIN_HEIGHT * 2;
	private final static int LINE_HEIGHT = Component.FONT_HEIGHT + MARGIN_HEIGHT;
	private final static int MINIMUM_HEIGHT = LINE_HEIGHT + MARGIN_HEIGHT;

	final static char PASSWORD_CHAR = '*';
	/**
	 * This is measured when the class loads, so Component.gFont must exist by then. It divides the
	 * wrap width for password text.
	 */
	final static int PASSWORD_CHAR_WIDTH = Component.gFont.getStringWidth(String.valueOf(PASSWORD_CHAR));
	
	static String[] allowedInputModes = {"MIDP_UPPERCASE_LATIN", "MIDP_LOWERCASE_LATIN"};

	/**
	 * Implementation instance for which this is the peer.
	 */
	TextImpl fTextImpl;
	TextField fTextField;

	/**
	 * Displays caret, using animation to make the cursor appear flashing.
	 */
	Cursor fCursor;

	static boolean gCapitalizationFieldInitialized = false;
	static int gFieldFocusCount = 0;

	/**
	 * Keycode of the last printable character typed. This value is useful
	 * for toggling the case of the last letter typed.
	 */
	int fLastKeyCode = -1;

	boolean fIsTextBox;

	/**
	 * Flag used to distinguish a call to {@link #setText} done in response
	 * to a key press from a call done under other circumstances.
	 */
	boolean fKeyPressedTextChange = false;

	/**
	 * If <code>true</code>, scrolling up goes to the top of the content
	 * instead of moving by the scroll bar's scroll amount.
	 */
	boolean fScrollToTop = false;

	/**
	 * Text displayed by the text field/box.
	 */
	String fRawText;

	/**
	 * The following fields represent this item's text after it has been word wrapped
	 * and broken into lines. String[] has one element per
	 * visual line, boolean[] specifies whether line ends in a newline.
	 */
	String[] fParsedText;
	boolean[] fParsedTextEndsInNewLine;
	
	int fParsedTextLength = 0;

	/**
	 * The line from which fRawText is parsed on the next call to setText().
	 */
	int fStartParsingFromLine = 0;

	/**
	 * The character before which the caret currently is located.
	 */
	int fCaretPosition = 0;

	/**
	 * The character before which the caret is located in the line
	 * of the text that the caret is on.
	 */
	int fCaretPositionInLine = 0;

	/**
	 * The offset of the caret from the left side of the peer.
	 */
	int fCaretXPosition = CARET_LEFTMOST_POSITION;

	/**
	 * Vertical position of the caret line.
	 */
	int fCaretY1 = MARGIN_HEIGHT + 1;
	/**
	 * The caret on line n runs from n*LINE_HEIGHT + MARGIN_HEIGHT + 1 to (n+1)*LINE_HEIGHT - 1.
	 */
	int fCaretY2 = LINE_HEIGHT - 1;

	/**
	 * Height of the contents of this text field, in pixels.
	 */
	int fContentHeight;

	int fDisplayableContentHeight;
	
	/**
	 * Start point for the text highlighted by a drag.
	 */
	int fHighlightStartLine;
	/**
	 * Equal start and end points mean nothing is highlighted.
	 */
	int fHighlightStartPosition = fCaretXPosition;
	
	/**
	 * End point for the text highlighted by a drag.
	 */
	int fHighlightEndLine;
	int fHighlightEndPosition = fCaretXPosition;
	
	/**
	 * Range for highlighted area: start of range is first element, end
	 * is second.
	 */
	int[] fHighlightRange = new int[2];

	/**
	 * Number of dotted lines to draw.
	 */
	int fDottedLineCount = 1;

	/**
	 * The line the caret is currently on.
	 */
	int fCurrentLine = 0;

	/**
	 * The x position of the end of the line.
	 */
	int fEndOfLine;

	/**
	 * X position where white space after the label ends.
	 */
	int fPixelAfterLabel = -1;

	/**
	 * Whether the caret is drawn.
	 */
	boolean fDrawCaret;

	/**
	 * If <code>true</code>, re-parse and calculate caret and highlighting
	 * positions on next call to {@link #setText(String)}.
	 */
	boolean fParseAndCalculate = true;

	/**
	 * Whether the text was parsed during getPrefContentHeight.
	 */
	boolean fParsedInGetPrefHeight = false;

	boolean fSetCursorToEnd = false;

	/**
	 * Whether the user pressed the mouse or pen device. Used for
	 * processing highlighting.
	 */
	boolean fPointerDepressed = false;

	/**
	 * Whether invalidate() should be called on the next text change.
	 * Set when a tab or space is typed.
	 */
	boolean fWhitespaceInvalidate = false;

	boolean fLabelCorrect = false;

	static native int widthToOffset(String result, int wrapWidth, boolean[] indentToNextLine, int[] lineWidth);
	static native int wordWrap(String str, int width);

	static native void setFormFocus(int form);
	static native void removeFocus(int form);
	static native boolean createDynamicCapitalizationField(int[] form, int width, int height);

	TextPeer(TextField textField, TextImpl textImpl, int type) {
		super(textField);
		fIsTextBox = (type == TEXTBOX_TYPE);
		this.fTextImpl = textImpl;
		this.fTextField = textField;
		this.fRawText = fTextImpl.getString();
		textImpl.fPeer = this;
	}

	/**
	 * Sets the text of the item. Parses the string before displaying it.
	 */
	void setText(String str) {
		// Line counts of 0 are treated as 1, so going from empty to one line counts as "same
		// length". Same length means repaint or scroll only; a different line count means
		// invalidate so the item is laid out again.
		boolean didScroll = false;
		int oldStringLength = fParsedTextLength;
		if (oldStringLength == 0) {
			oldStringLength = 1;
		}
		fRawText = str;
		// A text set by the application that ends before the caret puts the caret at its end.
		if (fCaretPosition > fRawText.length()) {
			fSetCursorToEnd = true;
		}

		// This moves the caret to the end and clears the highlight before parsing, so
		// calculatePositions below uses the new caret.
		if (fSetCursorToEnd) {
			resetPositions(true);
			fCaretPosition = fRawText.length();
			fSetCursorToEnd = false;
		}

		if (fParseAndCalculate) {
			parseRawText(fStartParsingFromLine);
			// The partial-parse start line is consumed once. Any later setText reparses the whole
			// text unless a new start line is set.
			fStartParsingFromLine = 0;
			calculatePositions();
		}
		// fParseAndCalculate is one-shot. Clearing it skips parsing for a single call, and it is
		// always set back to true here.
		fParseAndCalculate = true;

		int parsedTextLength = fParsedTextLength;
		if (fParsedTextLength == 0) {
			parsedTextLength = 1;
		}
		if (fWhitespaceInvalidate) {
			invalidate();
			// Caret coordinates are recomputed after invalidate() here and in the line-count
			// branch below.
			calculatePositions();
			fWhitespaceInvalidate = false;
		} else {
			// text from outside may be of the same length as that currently
			// here (for example, if start line was changed). So check to
			// see if same length when testing for invalidate vs repaint.
			if (parsedTextLength == oldStringLength) {
				if (!fKeyPressedTextChange) {
					// set to true so top of text field is used to scroll
					// if scroll is necessary
					fScrollToTop = true;
					didScroll = scrollIfNecessary();
					if (!didScroll) {
						if (fLabelCorrect) {
							invalidate();
							fLabelCorrect = false;
						} else {
							repaint();
						}
					}
					// fScrollToTop is only true for the duration of scrollIfNecessary calls made
					// from setText.
					fScrollToTop = false;
				} else if (fLabelCorrect) {
					invalidate();
					fLabelCorrect = false;
				} else {
					repaint();
				}
			} else {
				invalidate();
				if (!fKeyPressedTextChange) {
					fScrollToTop = true;
					scrollIfNecessary();
					fScrollToTop = false;
				}
				calculatePositions();
			}
		}
	}

	boolean changeText(String str, boolean invalidate) {
		// A lone "-" in a NUMERIC or DECIMAL item is displayed, but the model content is set to ""
		// without going through setString. getText and getCaretPosition report "" and 0 while it
		// is shown.
		if (isMinusSignInNumericOrDecimalField(str)) {
			fTextImpl.fContents = "";
			setText(str);
			return true;
		}
		String oldText = fTextImpl.getString();
		try {
			// A rejected string returns false, so callers can restore caret, parsing and highlight
			// state.
			fTextImpl.setString(str);
		} catch (IllegalArgumentException iae) {
			return false;
		}
		// The listener is notified only for a TextField, only when invalidate is true, and only
		// when the text actually changed.
		if (invalidate && !fIsTextBox && !oldText.equals(str)) {
			// Only a TextField notifies its state listener
			fTextField.notifyStateChanged();
		}
		return true;
	}

	boolean isMinusSignInNumericOrDecimalField(String str) {
		// The low 16 bits hold the constraint type. Flags such as PASSWORD and UNEDITABLE live
		// above them.
		int constraints = fTextImpl.getConstraints() & TextField.CONSTRAINT_MASK;
		if (str != null && (constraints == TextField.NUMERIC || constraints == TextField.DECIMAL)) {
			if (str.equals("-")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Word wraps fRawText into fParsedText, starting at the given line.
	 */
	void parseRawText(int startLine) {
		// A full parse starts from fresh one-slot arrays. A partial parse keeps lines before
		// startLine and overwrites from there, starting at the raw offset getOffset computes.
		if (startLine == 0) {
			fParsedText = new String[1];
			fParsedTextEndsInNewLine = new boolean[1];
			fParsedTextLength = 0;
		} else {
			fParsedTextLength = startLine;
		}
		// For empty text, slot 0 is set to "" but fParsedTextLength is not raised. An empty item
		// therefore has zero counted lines, which setText treats as one.
		if (fRawText.length() == 0) {
			fParsedText[0] = "";
			return;
		}
		
		final int width = getPixelsAvailableForText();
		
		// Password text is shown as full lines of '*', regardless of the raw text's newlines. With
		// width 100 and a star width of 6, a line holds 16 stars, so 40 characters give 2 full
		// lines plus a line of 8.
		if ((fTextImpl.getConstraints() & TextField.PASSWORD) != 0) {
			// The stars are laid out from the whole text, so no kept line is counted.
			fParsedTextLength = 0;
			int charsPerLine = width / PASSWORD_CHAR_WIDTH;
			char[] oneLine = new char[charsPerLine];
			for (int i = 0; i < oneLine.length; i++) {
				oneLine[i] = PASSWORD_CHAR;
			}
			int stringLength = fRawText.length();
			int numLinesWithPasswordChars = stringLength / charsPerLine;
			int numCharsInLastLine = stringLength % charsPerLine;
			for (int i = 0; i < numLinesWithPasswordChars; i++) {
				addString(oneLine, 0, oneLine.length, false);
			}
			if (numCharsInLastLine != 0) {
				addString(oneLine, 0, numCharsInLastLine, false);
			}
			return;
		}
		
		char[] chars = fRawText.toCharArray();
			
		int offset = 0;
		int breakPos = 0;
		
		if (startLine == 0) {
			offset = 0;
		} else {
			// this can be speedy because if set String method is used
			// to change a portion of the text, text only needs
			// to be parsed starting at the first new string change.
			offset = getOffset(startLine);
		}
		
		// wordWrap's result is used as the number of characters this line consumes, including a
		// trailing '\n'. That newline is left out of the stored line and recorded in
		// fParsedTextEndsInNewLine instead. getOffset and the caret code add it back as one
		// character.
		while (offset < chars.length) {
			breakPos = wordWrap(fRawText.substring(offset), width);
			// TODO: come up with a way to get rid of this
			// allocation. It makes really nasty garbage for
			// long fields
			boolean endsInNewLine = (chars[offset+breakPos-1] == '\n');
			addString(chars, offset, breakPos - (endsInNewLine ? 1 : 0), endsInNewLine);
			offset += breakPos;
		}
		
		// Take care of case where item ends in newline
		if (chars[chars.length-1] == '\n') {
			addString(chars, 0, 0, false);
		}

		fLabelCorrect = fParsedTextLength == 1 && fPixelAfterLabel != -1 &&
			fPixelAfterLabel >= breakPos && width != fPixelAfterLabel;	
	}

	/**
	 * This returns the raw-text offset where line startLine begins. Lines "ab" (ending in a
	 * newline) and "cd" give getOffset(2) = 3 + 2 = 5.
	 */
	int getOffset(int startLine) {
		int offset = 0;
		for (int i = 0; i < startLine; i++) {
			offset += fParsedText[i].length() + (fParsedTextEndsInNewLine[i] ? 1 : 0);
		}
		return offset;
	}

	void addString(char[] chars, int segmentBeginning, int length, boolean newLine) {
		String string = new String(chars, segmentBeginning, length);
		// Both arrays grow together by a factor of 4 (1, 4, 16, ...), so an index is always valid
		// in both.
		if (fParsedTextLength == fParsedText.length) {
			// need to grow
			String[] newStringArray = new String[fParsedText.length * 4];
			System.arraycopy(fParsedText, 0, newStringArray, 0, fParsedText.length);
			fParsedText = newStringArray;

			boolean[] newIntArray = new boolean[fParsedText.length];
			System.arraycopy(fParsedTextEndsInNewLine, 0, newIntArray, 0, fParsedTextEndsInNewLine.length);
			fParsedTextEndsInNewLine = newIntArray;
		}
		fParsedText[fParsedTextLength] = string;
		fParsedTextEndsInNewLine[fParsedTextLength] = newLine;
		fParsedTextLength++;
	}

	int getMinContentWidth() {
		if (fIsTextBox) {
			return fItemComponent.getMaxContentWidth();
		}
		int minWidth = fItemComponent.getMaxContentWidth();
		if(fRawText != null){
			// The minimum width is the text width plus 10%, so 200 pixels becomes 220.
			minWidth = Font.STANDARD_FONT.getStringWidth(fRawText)* 110 / 100;
		}
		else{
			minWidth = Font.STANDARD_FONT.getStringWidth("W...")* 110 / 100;
		}
		return minWidth;
	}

	int getPrefContentWidth() {
		if (fIsTextBox || fItemComponent.fLabelComponent == null) {
			return fItemComponent.getMaxContentWidth();
		}
		if (fPixelAfterLabel == -1) {
			// This is computed once, with -1 meaning not yet known. It is the maximum width minus
			// the label's preferred width minus 4.
			fPixelAfterLabel = fItemComponent.getMaxContentWidth() - 
				fItemComponent.fLabelComponent.getPreferredWidth() -
				3 - 1;
		}
		int itemWidth = fItemComponent.getMaxContentWidth();
		boolean strHasNewLine = false;
		if (fRawText != null) {
			itemWidth = Component.gFont.getStringWidth(fRawText);
			if (isEditable()) {
				// Editable text gets 25% extra room, so 80 pixels becomes 100. Text fits beside
				// the label only if it has no newline.
				itemWidth = itemWidth * 125 / 100;
			}
			strHasNewLine = (fRawText.indexOf('\n') != -1);
		}
		return (itemWidth <= fPixelAfterLabel && !strHasNewLine)
			? fPixelAfterLabel : fItemComponent.getMaxContentWidth();

	}

	int getMinContentHeight() {
		return MINIMUM_HEIGHT;
	}

	int getPrefContentHeight() {
		// fWidth is set before parsing because wrapping uses fWidth - LEFT_MARGIN. The flag lets
		// sizeChanged skip a second parse. Three lines at LINE_HEIGHT 12 give 37.
		fWidth = fItemComponent.getMaxContentWidth();
		parseRawText(0);
		fParsedInGetPrefHeight = true;
		fDisplayableContentHeight = fItemComponent.getMaxContentHeight();
		if (fIsTextBox) {
			return Math.max(fParsedTextLength * LINE_HEIGHT + MARGIN_HEIGHT, fDisplayableContentHeight);
		}
		return Math.max(fParsedTextLength * LINE_HEIGHT + MARGIN_HEIGHT, MINIMUM_HEIGHT);
	}

	void dispose() {
		// A focused text leaving the screen gives up the focus, as traversing out of it does.
		if (hasFocus()) {
			traverseOut();
		}
		if (fCursor != null) {
			fCursor.dispose();
			fCursor = null;
		}
		fTextImpl.fPeer = null;
	}

	/**
	 * Paints the text of the item to the item's buffer.
	 */
	void paint(Graphics g) {
		if (fCursor != null) {
			fCursor.stopAnimating();
		}
		
		// Only a field scrolls from paint. A box scrolls through scrollIfNecessary.
		boolean scroll = !fIsTextBox && scrollFieldIfNecessary(g);
		
		g.setColor(DisplayPeer.COLOR_DISPLAYABLE_BACKGROUND_RGB);
		g.fillRect(0, 0, fWidth, fHeight);

		boolean highlighting = isHighlighted();

		if (highlighting) {
			performHighlighting(g);
		}
		
		// OR-ing 0x808080 sets the top bit of every channel, which greys uneditable text. Black
		// 0x000000 becomes 0x808080.
		int color = isEditable() ? DisplayPeer.COLOR_FOREGROUND_RGB : DisplayPeer.COLOR_FOREGROUND_RGB | 0x808080;
		
		g.setColor(color);
		
		g.setStrokeStyle(Graphics.DOTTED);
		// A dotted rule is drawn under each line, from the left margin to fEndOfLine.
		for (int i = 1; i <= fDottedLineCount; i++) {
			int y = LINE_HEIGHT * i;
			g.drawLine(LEFT_MARGIN, y, fEndOfLine, y);
		}
		g.setStrokeStyle(Graphics.SOLID);

		int yOffset = MARGIN_HEIGHT + 1;
		String paintString = null;
		for (int i = 0; i < fParsedTextLength; i++) {
			int strLength;
			
			// fHighlightRange is used up line by line. After each line, that line's length plus
			// its stripped newline is subtracted, so the indices become relative to the next line.
			// Highlighting stops once the end index goes negative. Line 535 rebuilds the array
			// afterwards.
			if (highlighting) {
				strLength = fParsedText[i].length() + (fParsedTextEndsInNewLine[i] ? 1 : 0);
				if (fHighlightRange[0] < strLength) {
					String str;
					if (fHighlightRange[1] < strLength) {
						g.setColor(color);
						// A line holding the end of the highlight is drawn three times. First the
						// whole line in the normal colour, then the prefix up to the end in the
						// highlight colour, then the prefix up to the start in the normal colour
						// again.
						g.drawStringWithTabExpansion(fParsedText[i], LEFT_MARGIN, yOffset + LINE_HEIGHT * i, 0);
						
						str = fParsedText[i].substring(0, fHighlightRange[1]);
						g.setColor(DisplayPeer.COLOR_TEXT_HIGHLIGHT_FOREGROUND_RGB);
						g.drawStringWithTabExpansion(str, LEFT_MARGIN, yOffset + LINE_HEIGHT * i, 0);
						g.setColor(color);
						if (fHighlightRange[0] > 0) {
							str = fParsedText[i].substring(0, fHighlightRange[0]);
							g.drawStringWithTabExpansion(str, LEFT_MARGIN, yOffset + LINE_HEIGHT * i, 0);
						}
						
					} else {
						g.setColor(DisplayPeer.COLOR_TEXT_HIGHLIGHT_FOREGROUND_RGB);
						g.drawStringWithTabExpansion(fParsedText[i], LEFT_MARGIN, yOffset + LINE_HEIGHT * i, 0);
						g.setColor(color);
						if (fHighlightRange[0] > 0) {
							str = fParsedText[i].substring(0, fHighlightRange[0]);
							g.drawStringWithTabExpansion(str, LEFT_MARGIN, yOffset + LINE_HEIGHT * i, 0);
						}
						
					}
				} else {
					g.setColor(color);
					g.drawStringWithTabExpansion(fParsedText[i], LEFT_MARGIN, yOffset + LINE_HEIGHT * i, 0);
				}
				fHighlightRange[0] -= strLength;
				fHighlightRange[1] -= strLength;
				highlighting = fHighlightRange[1] >= 0;
			} else {
				paintString = fParsedText[i];
				
				g.drawStringWithTabExpansion(paintString, LEFT_MARGIN, yOffset + LINE_HEIGHT * i, 0);
			}
		}

		if (scroll) {
			fTextField.fScreen.fPeer.fScrollBarComponent.repaint();
		}

		if (fDrawCaret) {
			if (fCursor != null) {
				// The caret animates only when no highlighted section is still pending and the
				// caret lies inside this item's bounds.
				if (!highlighting && (fCaretXPosition < fWidth) && (fCaretY2 < fHeight)) {
					fCursor.setPosition(g);
					fCursor.startAnimating();
				}
			}
		}
		getHighlightRange(fHighlightRange);
	}

	boolean isHighlighted() {
		if (fHighlightEndLine == fHighlightStartLine &&
			fHighlightEndPosition == fHighlightStartPosition) {

			return false;
		}
		return true;
	}

	void performHighlighting(Graphics g) {
			// Highlight ends are pixel x values and may run in either direction, so they are
			// ordered first. Middle lines are filled across their whole text width, the first line
			// from start to its end, and the last line from the margin to end.
			g.setColor(DisplayPeer.COLOR_TEXT_HIGHLIGHT_RGB);
		if (fHighlightStartLine == fHighlightEndLine) {
			int start;
			int end;
			if (fHighlightEndPosition < fHighlightStartPosition) {
				start = fHighlightEndPosition + LEFT_MARGIN;
				end = fHighlightStartPosition + LEFT_MARGIN;
			} else {
				start = fHighlightStartPosition + LEFT_MARGIN;
				end = fHighlightEndPosition + LEFT_MARGIN;
			}
			int y = fHighlightStartLine * LINE_HEIGHT + MARGIN_HEIGHT;
			g.fillRect(start, y, (end - start), LINE_HEIGHT);
		} else {
			int startLine;
			int endLine;
			int start;
			int end;
			if (fHighlightEndLine < fHighlightStartLine) {
				startLine = fHighlightEndLine;
				endLine = fHighlightStartLine;
				start = fHighlightEndPosition + LEFT_MARGIN;
				end = fHighlightStartPosition + LEFT_MARGIN;
			} else {
				startLine = fHighlightStartLine;
				endLine = fHighlightEndLine;
				start = fHighlightStartPosition + LEFT_MARGIN;
				end = fHighlightEndPosition + LEFT_MARGIN;
			}
			if (startLine + 1 != endLine) {
				for (int i = startLine + 1; i < endLine; i++) {
					g.fillRect(LEFT_MARGIN, i * LINE_HEIGHT + MARGIN_HEIGHT,
						Component.gFont.getStringWidth(fParsedText[i]), LINE_HEIGHT);
				}
			}
			String str = fParsedText[startLine];
			g.fillRect(start, startLine * LINE_HEIGHT + MARGIN_HEIGHT,
				1 + Component.gFont.getStringWidth(str) - start, LINE_HEIGHT);
			str = fParsedText[endLine];
			g.fillRect(LEFT_MARGIN, endLine * LINE_HEIGHT + MARGIN_HEIGHT,
				(end - LEFT_MARGIN), LINE_HEIGHT);
		}
	}

	int getCaretPosition() {
		if (isMinusSignInNumericOrDecimalField(fRawText)) {
			return 0;
		}
		return fCaretPosition;
	}

	String getText() {
		if (isMinusSignInNumericOrDecimalField(fRawText)) {
			return "";
		}
		return fRawText;
	}

	void setConstraints(int constraints) {
		fDrawCaret = isEditable();
		parseRawText(0);
		repaint();
	}

	/**
	 * This returns true only for ANY, EMAILADDR or URL types without the PASSWORD flag.
	 */
	boolean constraintsSafe(int constraints) {
		int type = constraints & TextField.CONSTRAINT_MASK;
		if ((type != TextField.ANY && type != TextField.EMAILADDR && type != TextField.URL) ||
			(constraints & TextField.PASSWORD) != 0) {
				return false;
		}
		return true;
	}

	boolean isEditable() {
		if ((fTextImpl.getConstraints() & TextField.UNEDITABLE) == 0) {
			return true;
		}
		return false;
	}

	boolean isValidInitialInputMode(String inputMode) {
		return isValidInitialInputMode(fTextImpl.getConstraints(), inputMode);
	}

	void setMaxSize(int maxSize) {
	}

	void sizeChanged(int width, int height) {
		fEndOfLine = fWidth - LEFT_MARGIN;
		fContentHeight = height;
		if (!fParsedInGetPrefHeight) {
			parseRawText(0);
		}
		if (fIsTextBox) {
			// subtract 2 for the margin above and below the lines
			fDottedLineCount = Math.max(fParsedTextLength,
					(fItemComponent.getMaxContentHeight() - MARGIN_HEIGHT_TOTAL)
					/ Component.FONT_HEIGHT);
		} else {
			fDottedLineCount = Math.max(fParsedTextLength, 1);
		}
	}

	void keyPressed(int keyCode) {
		// The capitalize key is not stored as the last key, so it can act on the key typed before it.
		// Uneditable items and negative codes other than -10, -11 and -12 are ignored.
		if (keyCode != Device.PALM_CAPITALIZE_LAST_CHARACTER_KEYCODE) {
			fLastKeyCode = keyCode;
		}
		if (!keycodeHandled(keyCode)) {
			return;
		}

		boolean highlighting = isHighlighted();
		fKeyPressedTextChange = true;
		// -11 removes the character before the caret. Parsing restarts one line earlier because
		// the shorter text may rewrap into the previous line. On rejection the caret and parse
		// line are restored.
		if (keyCode == -11) {
			if (highlighting) {
				deleteHighlightedSection();
			} else {
				if (fCaretPosition == 0) {
					return;
				}
				fCaretPosition--;
				int startToParsePosition = fStartParsingFromLine;
				fStartParsingFromLine = fCurrentLine - 1;
				if (fStartParsingFromLine < 0) {
					fStartParsingFromLine = 0;
				}
				boolean success = changeText(fRawText.substring(0, fCaretPosition) +
					fRawText.substring(fCaretPosition + 1, fRawText.length()), true);
				if (!success) {
					fCaretPosition++;
					fStartParsingFromLine = startToParsePosition;
					fLastKeyCode = -1;
				}
			}
		} else if (keyCode == -12) {
			if (highlighting) {
				deleteHighlightedSection();
			} else {
				if (fCaretPosition == fRawText.length()) {
					return;
				}
				int startToParsePosition = fStartParsingFromLine;
				fStartParsingFromLine = fCurrentLine;
				boolean success = changeText(fRawText.substring(0, fCaretPosition) +
					fRawText.substring(fCaretPosition + 1, fRawText.length()), true);
				if (!success) {
					fStartParsingFromLine = startToParsePosition;
					fLastKeyCode = -1;
				}
			}
		} else if (keyCode == Device.PALM_CAPITALIZE_LAST_CHARACTER_KEYCODE) {
			// Capitalize the last character typed, when there is one before the caret
			if (fLastKeyCode > 0 && fCaretPosition > 0) {
				char keyRep = Character.toUpperCase((char) fLastKeyCode);
				// This replaces the character before the caret with the upper-case form of the last
				// typed key. fLastKeyCode is then cleared, so a second press does nothing.
				boolean success = changeText(fRawText.substring(0, fCaretPosition - 1) +
						keyRep + fRawText.substring(fCaretPosition), true);
				if (success) {
					fCaretY1 = fCurrentLine * LINE_HEIGHT + MARGIN_HEIGHT + 1;
					fCaretY2 = (fCurrentLine + 1) * LINE_HEIGHT - 1;
				} else {
					fStartParsingFromLine= 0;
				}
			}
			fLastKeyCode = -1;
		} else {
			if (keyCode == -10) {
				// -10 is inserted as a tab character (9).
				keyCode = 9;
			}
			fWhitespaceInvalidate = (keyCode == 9 || keyCode == ' ');
			if (highlighting) {
				int[] range = new int[2];
				getHighlightRange(range);
				int startToParsePosition = fCaretPosition;
				// The typed character replaces the highlighted range, and the caret goes right
				// after it. The highlight collapses onto its end point.
				fCaretPosition = range[0] + 1;
				fHighlightStartLine = fHighlightEndLine;
				fStartParsingFromLine = fHighlightStartLine;
				fHighlightStartPosition = fHighlightEndPosition;
				boolean success = changeText(fRawText.substring(0, range[0]) + (char) keyCode +
						fRawText.substring(range[1]), true);
				if (!success) {
					fCaretPosition = startToParsePosition;
					fWhitespaceInvalidate = false;
					fLastKeyCode = -1;
				}
			} else {
				// The caret is advanced before the text changes, so positions computed from the
				// new text place it after the inserted character. It is taken back if the text is
				// rejected.
				fCaretPosition++;
				// Parse from this line, as the inserted character may
				// rewrap the lines that follow.
				fStartParsingFromLine = fCurrentLine;
				boolean success = changeText(fRawText.substring(0, fCaretPosition - 1) +
						(char)keyCode + fRawText.substring(fCaretPosition - 1), true);

				if (success) {
					fCaretY1 = fCurrentLine * LINE_HEIGHT + MARGIN_HEIGHT + 1;
					fCaretY2 = (fCurrentLine + 1) * LINE_HEIGHT - 1;
				} else {
					fCaretPosition--;
					fStartParsingFromLine = 0;
					fWhitespaceInvalidate = false;
					fLastKeyCode = -1;
				}
			}
		}
		scrollIfNecessary();

		fKeyPressedTextChange = false;
	}

	/**
	 * Deletes the section of text highlighted.
	 */
	void deleteHighlightedSection() {
		// The highlight collapses to the earlier line and the smaller x position. Lines and
		// positions are each reduced on their own. All prior values are kept so a rejected change
		// can be restored.
		int[] range = new int[2];
		getHighlightRange(range);
		int startToParsePosition = fCaretPosition;
		fCaretPosition = range[0];

		int startToParseStartLine = fHighlightStartLine;
		int startToParseEndLine = fHighlightEndLine;
		if (fHighlightStartLine > fHighlightEndLine) {
			fHighlightStartLine = fHighlightEndLine;
		} else {
			fHighlightEndLine = fHighlightStartLine;
		}
		int startToParsePosition2 = fStartParsingFromLine;
		fStartParsingFromLine = fHighlightStartLine - 1;
		if (fStartParsingFromLine < 0) {
			fStartParsingFromLine = 0;
		}
		int startToParseStartPos = fHighlightStartPosition;
		int startToParseEndPos = fHighlightEndPosition;
		if (fHighlightStartPosition > fHighlightEndPosition) {
			fHighlightStartPosition = fHighlightEndPosition;
		} else {
			fHighlightEndPosition = fHighlightStartPosition;
		}
		boolean success = changeText(fRawText.substring(0, fCaretPosition) +
			fRawText.substring(range[1]), true);
		if (!success) {
			fCaretPosition = startToParsePosition;
			fHighlightStartLine = startToParseStartLine;
			fHighlightEndLine = startToParseEndLine;
			fStartParsingFromLine = startToParsePosition2;
			fHighlightStartPosition = startToParseStartPos;
			fHighlightEndPosition = startToParseEndPos;
		}
	}

	/**
	 * Returns the length of the longest prefix of the text whose width
	 * is less than or equal to w.
	 */
	static int internalFntWidthToOffset(String text, int w) {
		// This trims one character at a time, measuring the string on each pass. For "abcd" at w =
		// 20 with 6-pixel glyphs, it stops at "abc" (18) and returns 3.
		String str = text;
		while (w < Component.gFont.getStringWidth(str)) {
			if (str.length() <= 0) {
				break;
			}
			str = str.substring(0, str.length() - 1);
		}
		return str.length();
	}

	/**
	 * Sets the range of the highlighted area, based on the character offset
	 * of where highlighting starts in the text and ends.
	 */
	void setHighlightRange(int[] range) {
		// The offsets are turned into a line index plus a pixel x measured from the text start. An
		// empty or reversed range clears the highlight instead.
		int start = range[0];
		int end = range[1];
		if (end <= start) {
			resetPositions(false);
			return;
		}
		fHighlightEndPosition = fHighlightEndLine =
			fHighlightStartPosition = fHighlightStartLine = 0;
		String str;
		for (int i = 0; i < fParsedTextLength ; i++) {
			str = fParsedText[i];
			if (start != -1) {
				if (start <= str.length()) {
					fHighlightStartPosition =
						Component.gFont.stringWidth(str.substring(0, start));
					start = -1;
				} else {
					// Subtract len + 1 to include the line separator.
					start -= str.length() + 1;
					fHighlightStartLine++;
				}
			}
			if (end != -1) {
				if (end <= str.length()) {
					fHighlightEndPosition =
						Component.gFont.stringWidth(str.substring(0, end));
					end = -1;
				} else {
					end -= str.length() + 1;
					fHighlightEndLine++;
				}
			}
		}
		
		fHighlightRange[0] = range[0];
		fHighlightRange[1] = range[1];
	}

	/**
	 * Computes the character range of the highlighted area in fRawText,
	 * counting newline characters at the end of lines.
	 *
	 * @param range receives the start and end position of the highlighted
	 *  area. Start is first element, end is second. Both are 0 when
	 *  nothing is highlighted.
	 */
	void getHighlightRange(int[] range) {
		// Pixel positions are turned back into character offsets. Positions at or left of the
		// margin map to offset 0. When start and end are on one line, the text of fCurrentLine is
		// measured. A zero-width result gives [0, 0].
		int startLine;
		int endLine;
		int start;
		int end;
		String str;
		if (fHighlightStartLine== fHighlightEndLine) {
			str = fParsedText[fCurrentLine];
			startLine = fHighlightStartLine;
			endLine = fHighlightEndLine;
			if (fHighlightEndPosition < fHighlightStartPosition) {
				if (fHighlightEndPosition <= LEFT_MARGIN) {
					start = 0;
				} else {
					start = (LEFT_MARGIN + internalFntWidthToOffset(str,
						fHighlightEndPosition - LEFT_MARGIN));
				}

				if (fHighlightStartPosition <= LEFT_MARGIN) {
					end = 0;
				} else {
					end = (LEFT_MARGIN + internalFntWidthToOffset(str,
						fHighlightStartPosition - LEFT_MARGIN));
				}
			} else {
				if (fHighlightStartPosition <= LEFT_MARGIN) {
					start = 0;
				} else {
					start = (LEFT_MARGIN + internalFntWidthToOffset(str,
						fHighlightStartPosition - LEFT_MARGIN));
				}
				if (fHighlightEndPosition <= LEFT_MARGIN) {
					end = 0;
				} else {
					end = (LEFT_MARGIN + internalFntWidthToOffset(str,
						fHighlightEndPosition - LEFT_MARGIN));
				}
			}
		} else if (fHighlightEndLine < fHighlightStartLine) {
			startLine = fHighlightEndLine;
			endLine = fHighlightStartLine;
			if (fHighlightEndPosition <= LEFT_MARGIN) {
				start = 0;
			} else {
				str = fParsedText[startLine];
				start = (LEFT_MARGIN + internalFntWidthToOffset(str,
					fHighlightEndPosition - LEFT_MARGIN));
			}
			if (fHighlightStartPosition <= LEFT_MARGIN) {
				end = 0;
			} else {
				str = fParsedText[endLine];
				end = (LEFT_MARGIN + internalFntWidthToOffset(str,
						fHighlightStartPosition - LEFT_MARGIN));
			}
		} else {
			startLine = fHighlightStartLine;
			endLine = fHighlightEndLine;
			if (fHighlightStartPosition <= LEFT_MARGIN) {
				start = 0;
			} else {
				str = fParsedText[startLine];
				start = (LEFT_MARGIN + internalFntWidthToOffset(str,
					fHighlightStartPosition - LEFT_MARGIN));
			}
			if (fHighlightEndPosition <= LEFT_MARGIN) {
				end = 0;
			} else {
				str = fParsedText[endLine];
				end = (LEFT_MARGIN + internalFntWidthToOffset(str,
					fHighlightEndPosition - LEFT_MARGIN));
			}
		}
		if (start == end && startLine == endLine) {
			range[0] = range[1] = 0;
			return;
		}

		// sum the line lengths before the start and end lines
		int index = 0;
		for (int i = 0; i < startLine; i++) {
			index += fParsedText[i].length() + (fParsedTextEndsInNewLine[i] ? 1 : 0);
		}
		range[0] = index + start;

		for (int i = startLine; i < endLine; i++) {
			index += fParsedText[i].length() + (fParsedTextEndsInNewLine[i] ? 1 : 0);
		}
		range[1] = index + end;
	}

	boolean scrollFieldIfNecessary(Graphics g) {
		// This applies to a focused item only. The translation turns caret y into screen y, and
		// the view scrolls one scroll-bar step whenever the caret touches the top or bottom of the
		// content area.
		if (!hasFocus()) {
			return false;
		}
		DisplayablePeer displayablePeer = fTextField.fScreen.fPeer;
		int scrollAmount = displayablePeer.fScrollBarComponent.fScrollAmount;
		if (g.fTranslateY + fCaretY1 <= displayablePeer.fContentBounds.y) {
			displayablePeer.scroll(0, -scrollAmount);
			return true;
		} else if (g.fTranslateY + fCaretY2 >= 
				displayablePeer.fContentBounds.y + displayablePeer.fContentBounds.height) {

			displayablePeer.scroll(0, scrollAmount);
			return true;
		}
		return false;
	}

	boolean scrollIfNecessary() {
		// This applies to text boxes only, and positions are in content coordinates. A caret
		// exactly on the bottom edge of the last line does not scroll. With fScrollToTop and a
		// scroll offset of 40, the top is 38, so scrolling by -(38 + 2) returns to 0.
		if (!fIsTextBox) {
			return false;
		}

		DisplayablePeer displayablePeer = fTextField.fScreen.fPeer;
		int yOffset = displayablePeer.fContentScrollY;
		int bottomOfVisibleArea = yOffset + fDisplayableContentHeight - MARGIN_HEIGHT_TOTAL;
		int topOfVisibleArea = yOffset - MARGIN_HEIGHT_TOTAL;
		int scrollAmount = displayablePeer.fScrollBarComponent.fScrollAmount;
		if (fCaretY2 >= bottomOfVisibleArea) {
			if (fCaretY2 == bottomOfVisibleArea && fCurrentLine >= fParsedTextLength - 1) {
				return false;
			}
			displayablePeer.scroll(0, scrollAmount);
			return true;
		} else if (fCaretY1 <= topOfVisibleArea) {
			if (fScrollToTop) {
				scrollAmount = topOfVisibleArea + MARGIN_HEIGHT_TOTAL;
			}
			displayablePeer.scroll(0, -scrollAmount);
			return true;
		}
		return false;
	}

	int getPixelsAvailableForText() {
		return fWidth - LEFT_MARGIN;
	}

	/**
	 * Returns true if this textfield/box can process this keyCode.
	 *
	 * @param keyCode The key code pressed.
	 */
	boolean keycodeHandled(int keyCode) {
		if (!isEditable()) {
			return false;
		}

		if (keyCode < 0) {
			switch (keyCode) {
				// Delete, backspace and tab
				case -12:
				case -11:
				case -10:
					return true;
				default: return false;
			}
		}

		return true;
	}

	void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	void pointerDragged(int x, int y) {
		int caretPosition = fCaretPosition;
		calculatePositions(x, y);
		fHighlightEndLine = fCurrentLine;
		fHighlightEndPosition = fCaretXPosition;
		getHighlightRange(fHighlightRange);
		if (!scrollIfNecessary() && caretPosition != fCaretPosition) {
			repaint();
		}
	}

	void pointerPressed(int x, int y) {
		fPointerDepressed = true;
		fLastKeyCode = -1;
		calculatePositions(x , y);
		fHighlightStartLine = fHighlightEndLine = fCurrentLine;
		fHighlightStartPosition = fHighlightEndPosition = fCaretXPosition;
		if (!scrollIfNecessary()) {
			repaint();
		}
	}

	void pointerReleased(int x, int y) {
		if (!fPointerDepressed) {
			return;
		}
		fPointerDepressed = false;
		getHighlightRange(fHighlightRange);
	}

	int getLineIn(int x, int y) {
		if (!contains(x, y)) {
			return 0;
		}
		// A point outside the item maps to line 0, and lines past the text are clamped to the last
		// line. With LINE_HEIGHT 12, y = 30 gives line 2.
		return Math.min(y / LINE_HEIGHT, fParsedTextLength - 1);
	}

	/**
	 * Calculates the caret position from a point in the peer.
	 */
	void calculatePositions(int x, int y) {
		// Lines without tabs use native widthToOffset. Lines with tabs are measured one character
		// at a time, and the caret goes after a character unless x falls in that character's left
		// half.
		if (fParsedTextLength == 0) {
			return;
		}

		fCurrentLine = getLineIn(x, y);

		String line = fParsedText[fCurrentLine];
		// This supports tab movement. If there is a tab, we have to use
		// method below. Tab movement is naturally much slower.
		int tabIndex = line.indexOf(9);	// 9 value for tab 
		if (tabIndex == -1) {
			boolean[] isBeginningOfLine = new boolean[1];
			int[] preTabWidth = new int[1];			
			fCaretPositionInLine = widthToOffset(line, Math.max(x - LEFT_MARGIN, 0),
				isBeginningOfLine, preTabWidth);
			if (isBeginningOfLine[0]) {
				if (fCaretPositionInLine == 0) {
					fCaretXPosition = CARET_LEFTMOST_POSITION;
				} else {
					fCaretXPosition = LEFT_MARGIN +  preTabWidth[0] - 1;
				}
			} else if (fCaretPositionInLine == fParsedText[fCurrentLine].length()) {
				fCaretXPosition = preTabWidth[0] - 1;
			} else {
				fCaretXPosition = (LEFT_MARGIN + Component.gFont.getStringWidth(
						line.substring(0, ++fCaretPositionInLine)) - 1);
			}					
		} else {
			fCaretXPosition = CARET_LEFTMOST_POSITION;
			fCaretPositionInLine = 0;
	
			if (x > LEFT_MARGIN) {
				for (int i = 0; i < line.length(); i++) {
					int xSoFar = LEFT_MARGIN + Component.gFont.getStringWidth(
						line.substring(0, i + 1)) - 1;
	
					if (xSoFar > x) {
						int charWidth = Component.gFont.getStringWidth(
							line.substring(i, i + 1));
	
						// Stop if x is in the left half of this character.
						if (x <= fCaretXPosition + (charWidth / 2)) {
							break;
						}
					}
					fCaretXPosition = xSoFar;
					fCaretPositionInLine++;
				}
			}			
		}


		// The absolute caret offset is the sum of the earlier lines, each plus one for a stripped
		// newline, plus the offset within the line.
		fCaretPosition = 0;
		// find string up to caret position.
		for (int i = 0; i < fCurrentLine; i++) {
			fCaretPosition += fParsedText[i].length() + (fParsedTextEndsInNewLine[i] ? 1 : 0);
		}
		fCaretPosition += fCaretPositionInLine;

		fCaretY1 = (fCurrentLine * LINE_HEIGHT) + MARGIN_HEIGHT + 1;
		fCaretY2 = ((fCurrentLine + 1) * LINE_HEIGHT) - 1;
	}

	/**
	 * Calculates the caret line and coordinates from fCaretPosition.
	 */
	void calculatePositions() {
		//calculate caretY1 & caretY2
		fCaretXPosition = CARET_LEFTMOST_POSITION;
		// The walk moves down a line only while the caret is past the current one. A caret at a
		// wrap point without a newline stays at the end of the earlier line. A caret past the text
		// is placed at the start of line 0.
		fCurrentLine = 0;

		if (fParsedTextLength == 0 || fCaretPosition > fRawText.length()) {
			fCaretPositionInLine = 0;
			fCaretY1 = (fCurrentLine * LINE_HEIGHT) + MARGIN_HEIGHT + 1;
			fCaretY2 = ((fCurrentLine + 1) * LINE_HEIGHT) - 1;
			return;
		}

		String line = fParsedText[0];
		int nextLineRequirement = line.length();
		int rangeOfPreviousLine = 0;
		while (fCaretPosition > nextLineRequirement) {
			// Remember to add 1 for the newline character.
			if (fParsedTextEndsInNewLine[fCurrentLine]) {
				nextLineRequirement++;
			}
			rangeOfPreviousLine = nextLineRequirement;
			nextLineRequirement += fParsedText[++fCurrentLine].length();
		}
		fCaretPositionInLine = fCaretPosition - rangeOfPreviousLine;
		fCaretXPosition += Component.gFont.getStringWidth(
			fParsedText[fCurrentLine].substring(0, fCaretPositionInLine));
		fCaretY1 = (fCurrentLine * LINE_HEIGHT) + MARGIN_HEIGHT + 1;
		fCaretY2 = ((fCurrentLine + 1) * LINE_HEIGHT) - 1;
	}

	/**
	 * Moves the caret while focused, or takes the focus.
	 */
	boolean traverse(int dir, int viewportWidth, int viewportHeight,
			int[] visRect_inout, int x, int y) {
		// While focused, UP or LEFT at the start returns fIsTextBox, so a box keeps focus and a
		// field gives it up. RIGHT or DOWN at the end gives it up.
		fDrawCaret = isEditable();
		if (hasFocus()) {
			// a moved caret leaves the last key typed behind
			fLastKeyCode = -1;
			switch (dir) {

				case Canvas.UP:
					if (fCurrentLine < 1) {
						return fIsTextBox;
					}
					calculatePositions(fCaretXPosition, fCaretY1 - LINE_HEIGHT);
					fItemComponent.fDisplayablePeer.fScrolled = scrollIfNecessary();
					break;

				case Canvas.LEFT:
					if (fCaretPosition <= 0) {
						return fIsTextBox;
					}
					fCaretPosition--;
					calculatePositions();
					fItemComponent.fDisplayablePeer.fScrolled = scrollIfNecessary();
					break;

				case Canvas.RIGHT:
					if (fCaretPosition >= fRawText.length()) {
						return false;
					}
					fCaretPosition++;
					calculatePositions();
					fItemComponent.fDisplayablePeer.fScrolled = scrollIfNecessary();
					break;

				case Canvas.DOWN:
					if (fCurrentLine >= fParsedTextLength - 1) {
						return false;
					}
					calculatePositions(fCaretXPosition, fCaretY2 + LINE_HEIGHT);
					fItemComponent.fDisplayablePeer.fScrolled = scrollIfNecessary();
					break;
			}
		} else {
			TextFieldEditor.fTextPeer = this;
			initializeDynamicPalmField();
			
			DisplayPeer dPeer = fItemComponent.fItem.fScreen.fPeer.fDisplay.fPeer;
			
			// gFieldFocusCount counts items that traversed in and have not yet traversed out. The
			// native form focus is set only on the change from 0 to 1.
			if(gFieldFocusCount == 0)
				setFormFocus(dPeer.fOnScreenForm);
			
			gFieldFocusCount++;
			
			if(fCursor == null)
				fCursor = new Cursor();
		}
		return true;
	}

	/**
	 * Hides caret when a textbox loses focus.
	 */
	void traverseOut() {
		resetPositions(false);
		fDrawCaret = false;
		if (fCursor != null) {
			fCursor.stopAnimating();
		}
		// Only the last item leaving clears the editor's peer. The native focus is removed only
		// when Device.gPressAndHoldCapitalization is set.
		if(gFieldFocusCount == 1){
			TextFieldEditor.fTextPeer = null;
			if(Device.gPressAndHoldCapitalization){
				DisplayPeer dPeer = fItemComponent.fItem.fScreen.fPeer.fDisplay.fPeer;
				removeFocus(dPeer.fOnScreenForm);
			}
		}
		gFieldFocusCount--;
	}

	/**
	 * Checks that the input mode is a supported one and that the
	 * constraints allow an input mode.
	 */
	static boolean isValidInitialInputMode(int constraints, String inputMode) {
		if (modeExists(inputMode)) {
			switch (constraints & TextField.CONSTRAINT_MASK) {
				case TextField.NUMERIC:
				case TextField.PHONENUMBER:
				case TextField.DECIMAL:
					return false;

				default:
					return true;
			}
		}
		return false;
	}

	static boolean modeExists(String inputMode) {
		for (int i = 0; i < allowedInputModes.length; i++) {
			if (allowedInputModes[i].equals(inputMode)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears the highlighting and optionally moves the caret to 0.
	 */
	void resetPositions(boolean resetCaret) {
		fHighlightEndPosition = LEFT_MARGIN;
		fHighlightStartPosition = LEFT_MARGIN;
		fHighlightEndLine = 0;
		fHighlightStartLine = 0;
		if (resetCaret) {
			fCaretPosition = 0;
		}
	}

	void changeTextAndHighlighting(String text, int[] range) {
		// range[2] is the new caret offset, and range[0] == range[1] means no highlight. State is
		// zeroed first so the whole text is reparsed, and restored if the text is rejected.
		int caretPosition = fCaretPosition;
		int highlightStartLine = fHighlightStartLine;
		int highlightEndLine = fHighlightEndLine;
		int startParsingFromLine = fStartParsingFromLine;
		int highlightStartPosition = fHighlightStartPosition;
		int highlightEndPosition = fHighlightEndPosition;
		fCaretPosition = 0;
		fHighlightStartLine = 0;
		fHighlightEndLine = 0;
		fStartParsingFromLine = 0;
		fHighlightStartPosition = 0;
		fHighlightEndPosition = 0;
		if (changeText(text, true)) {
			fSetCursorToEnd = false;
			fCaretPosition = range[2];

			if (range[0] == range[1]) {
				resetPositions(false);
			} else {
				setHighlightRange(range);
			}

			calculatePositions();
		} else {
			fCaretPosition = caretPosition;
			fHighlightStartLine = highlightStartLine;
			fHighlightEndLine = highlightEndLine;
			fStartParsingFromLine = startParsingFromLine;
			fHighlightStartPosition = highlightStartPosition;
			fHighlightEndPosition = highlightEndPosition;
		}
	}

	void initializeDynamicPalmField(){
		// The native field is created once for all items. The native call may replace the form id,
		// which is stored back, and drawing is then redirected to that form's window.
		if (!gCapitalizationFieldInitialized){
			DisplayPeer dPeer = fItemComponent.fItem.fScreen.fPeer.fDisplay.fPeer;
			Graphics graphics = fItemComponent.fDisplayablePeer.fGraphics;
			
			int[] form = {dPeer.fOnScreenForm};
			gCapitalizationFieldInitialized = createDynamicCapitalizationField(form, Device.getDisplayWidth(), Device.getDisplayHeight());
			dPeer.fOnScreenForm = form[0];
			graphics.setPalmDrawWindow(DisplayPeer.getFormWindow(dPeer.fOnScreenForm));
		}
	}
	
	class Cursor implements Runnable {
		Animator fAnimator;
		boolean fAnimating;
		int fXCord1 = 0;
		int fYCord1 = 0;
		int fXCord2 = 0;
		int fYCord2 = 0;

		boolean fCursorPaintState = false;

		public Cursor() {
			fAnimator = Animator.getAnimator(fItemComponent.fDisplayablePeer.fDisplay);
		}

		public void run() {
			// The blink runs on the animator, so it takes Device.gLibraryLock before touching the
			// screen or reading highlight state.
			synchronized (Device.gLibraryLock) {
				// Do not blink the cursor while text is highlighted.
				if (fAnimating && !isHighlighted()) {
					paint();
				}
			}
		}

		void startAnimating() {
			if (!fAnimating) {
				fAnimating = true;
				fAnimator.add(this);
			}
		}

		void stopAnimating() {
			if (fAnimating) {
				fAnimating = false;
				fAnimator.remove(this);
				// Always turn off cursor.
				fCursorPaintState = true;
				paint();
			}
		}

		void dispose() {
			stopAnimating();
		}

		void paint() {
			// fCursorPaintState true means the next paint erases the line, and false means it
			// draws it. The state flips on every call, so successive runs blink the caret.
			if (fCursorPaintState) {
				Graphics.winEraseLine(fXCord1, fYCord1, fXCord2, fYCord2);
			} else {
				Graphics.winDrawLine(fXCord1, fYCord1, fXCord2, fYCord2);
			}
			fCursorPaintState = !fCursorPaintState;
		}

		void setPosition(Graphics g) {
			// Graphics.winDrawLine and winEraseLine are static and take no Graphics, so the item's
			// translation is added here to get screen coordinates.
			fXCord1 = fCaretXPosition + g.fTranslateX;
			fYCord1 = fCaretY1 + g.fTranslateY;
			fXCord2 = fCaretXPosition + g.fTranslateX;
			fYCord2 = fCaretY2 + g.fTranslateY;
		}
	}
}
