/*
 * Holds the text, maximum length and input constraints behind a text-entry item, and mirrors every
 * change into an attached TextPeer. Each edit (delete, insert, replace, setChars) builds a new
 * string and passes it to setString, which rejects text longer than fMaxSize, checks it against
 * the constraints and only then stores it and pushes it to the peer. While a peer is attached,
 * getString and getCaretPosition read from the peer, but the edits above start from fContents.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.MidpMsg;

class TextImpl {
	private static final int STATE_START = 0;
	private static final int STATE_AFTER_MINUS = 1;
	private static final int STATE_FRACTION = 2;
	private static final int STATE_NUMBER = 3;

	String fContents;
	private int fMaxSize;
	private int fConstraints;
	TextPeer fPeer;

	/**
	 * Bits allowed in a constraints value; setConstraints rejects any bit outside this mask.
	 */
	private static final int ALL_CONTRAINTS = 4194303;


	public TextImpl(String contents, int maxSize, int constraints) {
		if (contents == null) {
			contents = "";
		}

		if (maxSize <= 0) {
			throw new IllegalArgumentException(MidpMsg.getString("TextImpl.constructor.MaxSize"));
		}

		// fMaxSize must be set before setString, which checks the length against it;
		// setConstraints returns early here because fContents is still null.
		fMaxSize = maxSize;
		setConstraints(constraints);
		setString(contents);
	}

	public void delete(int offset, int length) {
		// Only the upper bound is checked here; a negative offset or length makes
		// StringBuffer.delete throw instead.
		if (offset + length > size()) {
			throw new StringIndexOutOfBoundsException();
		}
		StringBuffer buffer = new StringBuffer(fContents);
		buffer.delete(offset, offset + length);
		setString(buffer.toString());
	}

	public int getCaretPosition() {
		if (fPeer != null) {
			return fPeer.getCaretPosition();
		}
		return 0;
	}

	public int getChars(char[] chars) {
		if (chars == null) {
			throw new NullPointerException();
		}
		// The array must hold the whole content; any extra elements are left untouched.
		if (chars.length < fContents.length()) {
			throw new ArrayIndexOutOfBoundsException();
		}
		fContents.getChars(0, fContents.length(), chars, 0);
		return fContents.length();
	}

	public int getConstraints() {
		return fConstraints;
	}

	public int getMaxSize() {
		return fMaxSize;
	}

	public String getString() {
		if (fPeer == null) {
			return fContents;
		} else {
			return fPeer.getText();
		}
	}

	public void insert(char[] chars, int offset, int length, int position) {
		if (chars == null) {
			throw new NullPointerException();
		}
		
		// A bad offset or length makes String.valueOf throw, and that is reported as an array
		// index error.
		try {
			String value = String.valueOf(chars, offset, length);
			insert(value, position);
		} catch (StringIndexOutOfBoundsException e) {
			/* Error in constructing value -- rethrow as an array error */
			throw new ArrayIndexOutOfBoundsException(e.getMessage());
		}
	}

	public void insert(String text, int position) {
		if (text == null) {
			throw new NullPointerException();
		}
		// Positions past the end append and negative positions insert at the front: with "abc",
		// inserting "x" at 7 gives "abcx" and at -2 gives "xabc".
		if (position >= fContents.length()) {
			setString(fContents + text);
		} else {
			if (position < 0) {
				position = 0;
			}
			StringBuffer buffer = new StringBuffer(fContents);
			buffer.insert(position, text);
			setString(buffer.toString());
		}
	}

	public void setChars(char[] chars, int offset, int length) {
		if (chars == null) {
			setString(null);
		} else {
			try {
				String str = String.valueOf(chars, offset, length);
				setString(str);
			} catch (StringIndexOutOfBoundsException e) {
				/* Error in constructing value -- rethrow as an array error */
				throw new ArrayIndexOutOfBoundsException(e.getMessage());
			}
		}

	}

	public void setConstraints(int constraints) {
		// check for valid value (any, e-mail, numeric, phone number, URL, decimal)
		switch (constraints & TextField.CONSTRAINT_MASK) {
			case TextField.ANY:
			case TextField.EMAILADDR:
			case TextField.NUMERIC:
			case TextField.PHONENUMBER:
			case TextField.URL:
			case TextField.DECIMAL:
				break;
			default:
				throw new java.lang.IllegalArgumentException();
		}
		
		// Any bit outside ALL_CONTRAINTS is rejected, even when the constraint type itself is
		// valid.
		if ((constraints & ~ALL_CONTRAINTS) != 0) {
		    throw new IllegalArgumentException();
		}

		fConstraints = constraints;

		if (fContents == null) {
			// not set yet
			return;
		}

		// Content that breaks the new constraint is cleared rather than rejected: "abc" becomes ""
		// when NUMERIC is set.
		try {
			checkConstraints(fContents);
		} catch (IllegalArgumentException e) {
			setString("");
		}
		if (fPeer != null) {
			fPeer.setConstraints(fConstraints);
		}
	}

	public void setInitialInputMode(String characterSubset) {
		// equivalent of no call at all
	}

	public int setMaxSize(int maxSize) {
		if (maxSize <= 0) {
			throw new java.lang.IllegalArgumentException();
		}

		// Truncates longer content first, while the old, larger limit still lets setString accept
		// it: "hello" with maxSize 3 becomes "hel".
		if (maxSize < fContents.length()) {
			String test = fContents.substring(0, maxSize);
			setString(test);
			fMaxSize = maxSize;
		}
		
		fMaxSize = maxSize;
		
		if (fPeer != null) {
		    fPeer.setMaxSize(maxSize);
		}
		
		return maxSize;
	}

	public void setString(String text) {
		if (text == null) {
			fContents = "";
		} else {
			if (text.length() > fMaxSize) {
				throw new IllegalArgumentException(MidpMsg.getString("TextImpl.setString.Length"));
			}
			checkConstraints(text);
			fContents = text;
		}
		if (fPeer != null) {
			fPeer.setText(fContents);
		}
	}

	public int size() {
		return fContents.length();
	}

	private void checkConstraints(String text) {
		// Empty text passes every constraint.
		if (text.length() == 0) {
			return;
		}
		switch (fConstraints & TextField.CONSTRAINT_MASK) {
			case TextField.DECIMAL:
				checkDecimal(text);
				break;
			case TextField.NUMERIC:
				checkNumeric(text);
				break;
			case TextField.ANY:
			case TextField.EMAILADDR:
			case TextField.PHONENUMBER:
			case TextField.URL:
			default:
				break; // no check
		}
	}

	/**
	 * Accepts an optional leading minus, digits, at most one '.', and then only digits, with at
	 * least one digit somewhere. "-1.5", ".5" and "1." pass. "-" and "." fail the final check, and
	 * "1.2.3" fails at its second '.'.
	 */
	private void checkDecimal(String str) {
		boolean hasNumber = false;
		boolean hasDecimal = false;
		int state = STATE_START;

		for (int index = 0; index < str.length(); index++) {
			char ch = str.charAt(index);
			switch (state) {
				// Only the first character may be a minus; anything else falls through to the
				// digit-or-dot check.
				case STATE_START:
					if (ch == '-') {
						state = STATE_AFTER_MINUS;
						break;
					}
					// fall through
				case STATE_AFTER_MINUS:
				case STATE_NUMBER:
					if (ch == '.') {
						state = STATE_FRACTION;
					} else if (Character.isDigit(ch)) {
						state = STATE_NUMBER;
						// we have seen a number
						hasNumber = true;
					} else {
						throw new IllegalArgumentException();
					}
					break;
				case STATE_FRACTION:
					if (Character.isDigit(ch)) {
						hasDecimal = true;
					} else {
						throw new IllegalArgumentException();
					}
					break;
			}
		}
		if (!hasDecimal && !hasNumber) {
			throw new IllegalArgumentException();
		}
	}

	private void checkNumeric(String str) {
		try {
			// Parsing as an Integer also rejects values outside int range, such as "3000000000".
			new Integer(str);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException();
		}
	}

	// replace characters in range (start, end) with "text"
	void replace(int start, int end, String text) {
		// Replaces the half-open range start..end: "hello" with (1, 3, "XY") becomes "hXYlo".
		StringBuffer buffer = new StringBuffer(fContents);
		buffer.delete(start, end);
		buffer.insert(start, text);
		String newText = buffer.toString();
		checkConstraints(newText);
		setString(newText);
	}
}
