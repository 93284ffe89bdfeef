package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

import java.io.UnsupportedEncodingException;

/**
 * Font provides the characteristics of the fonts supported by the device.
 */
public final class Font {
	/*
	 * Constants for the font face.
	 * 
	 */
	public final static int FACE_SYSTEM = 0;
	public final static int FACE_MONOSPACE = 32;
	public final static int FACE_PROPORTIONAL = 64;

	/*
	 * Constants for the font size.
	 * 
	 */
	public final static int SIZE_MEDIUM = 0;
	public final static int SIZE_SMALL = 8;
	public final static int SIZE_LARGE = 16;

	/*
	 * Constants for the font style.
	 * 
	 */
	public final static int STYLE_PLAIN = 0;
	public final static int STYLE_BOLD = 1;
	public final static int STYLE_ITALIC = 2;
	public final static int STYLE_UNDERLINED = 4;

	// Valid styles include the underlined style
	private final static int VALID_STYLES = STYLE_BOLD | STYLE_ITALIC | STYLE_UNDERLINED;

	/*
	 * Font specifiers.
	 */
	public static final int FONT_INPUT_TEXT = 1;
	public static final int FONT_STATIC_TEXT = 0;

	static Font gSpecifiedInputTextFont;
	static Font gSpecifiedStaticTextFont;

	private int fFace;
	private int fSize;
	private int fStyle;
	int fHandle;

	static final Font STANDARD_FONT = new Font(0);
	static final Font TITLE_FONT = new Font(1);
	static final Font MENU_FONT = TITLE_FONT;

	static int gFontLibReference;
	static int gFontLibContext;
	/**
	 * The face, style and size constants are spaced so that their sum is a unique cache index. The
	 * largest sum is 64 + 7 + 16 = 87, so the array needs 88 slots.
	 */
	static Font gFonts[] = new Font[88];

	static {
		// This runs once at class load. A zero reference means there is no font library, and
		// getPlatformFont then hands out fixed handles.
		gFontLibReference = loadFontLibrary();
		
		if (gFontLibReference != 0) {
			gFontLibContext = initFontLibrary(gFontLibReference);
		}
	}

	static native int loadFontLibrary();
	static native int initFontLibrary(int aFontLibReference);
	static native int closeFontLibrary(int aFontLibReference, int aFontLibContext);

	static native int loadFont(int aFontLibReference, int face, int style, int size);

	/**
	 * Face, style and size stay zero unless getFont sets them, so STANDARD_FONT and TITLE_FONT
	 * report system, plain and medium.
	 */
	Font(int handle) {
		fHandle = handle;

	}

	public int charsWidth(char[] ch, int offset, int length) {
		if (ch == null) {
			throw new NullPointerException();
		}
		if ((offset < 0) || (length < 0) || (offset > ch.length)
				|| (length > ch.length) || (offset + length > ch.length)) {
			throw new ArrayIndexOutOfBoundsException();
		}
		
		// In this mode the native metrics are scaled by the density multiplier. For example, a
		// native width of 10 with a multiplier of 2 reports 20.
		if ((Device.gHighResolution && (Device.getCoordinateSystem() <= Device.K_COORDINATES_ONEANDAHALF)))
			return getStringWidth(new String(ch, offset, length)) * Device.gDensityMultiplier;
		else
			return getStringWidth(new String(ch, offset, length));
	}

	public int charWidth(char ch) {
		if ((Device.gHighResolution && (Device.getCoordinateSystem() <= Device.K_COORDINATES_ONEANDAHALF)))
			return  getStringWidth(String.valueOf(ch)) * Device.gDensityMultiplier;
		else	
			return getStringWidth(String.valueOf(ch));
	}

	public int getBaselinePosition() {
		if ((Device.gHighResolution && (Device.getCoordinateSystem() <= Device.K_COORDINATES_ONEANDAHALF)))
			return getBaselinePositionImpl() * Device.gDensityMultiplier;
		else
			return getBaselinePositionImpl();
	}

		
	native int getBaselinePositionImpl();

	public static Font getDefaultFont() {
		return STANDARD_FONT;
	}

	/**
	 * Gets the face of this font (one of FACE_MONOSPACE, FACE_PROPORTIONAL, or
	 * FACE_SYSTEM).
	 * 
	 * @return the face of this Font.
	 */
	public int getFace() {
		return fFace;
	}

	/**
	 * This returns a pointer to the font object of the specified style
	 * 
	 * @param font
	 *            Font specifier.
	 * 
	 * @return the specified font.
	 */
	public static Font getFont(int font) {
		if ((font != FONT_STATIC_TEXT) && (font != FONT_INPUT_TEXT)) {
			throw new IllegalArgumentException();
		}

		// Each specifier's font is looked up once and then reused.
		if (font == FONT_INPUT_TEXT) {
			if (gSpecifiedInputTextFont == null) {
				gSpecifiedInputTextFont = getSpecifiedInputTextFont();
			}
			return gSpecifiedInputTextFont;
		} else {
			if (gSpecifiedStaticTextFont == null) {
				gSpecifiedStaticTextFont = getSpecifiedStaticTextFont();
			}
			return gSpecifiedStaticTextFont;
		}
	}

	public static Font getFont(int face, int style, int size) {
		if ((face != FACE_MONOSPACE) && (face != FACE_PROPORTIONAL)
				&& (face != FACE_SYSTEM)) {
			throw new IllegalArgumentException();
		}

		// Any non-zero style must combine the three flags, so it must lie between 1 and 7.
		// Negative values are rejected here as well.
		if ((style != STYLE_PLAIN)
				&& ((style <= STYLE_PLAIN) || (style > VALID_STYLES))) {
			throw new IllegalArgumentException();
		}

		if ((size != SIZE_MEDIUM) && (size != SIZE_SMALL)
				&& (size != SIZE_LARGE)) {
			throw new IllegalArgumentException();
		}

		// Faces are multiples of 32, sizes are multiples of 8 and styles stay below 8, so no two
		// combinations collide. For example, proportional bold italic large gives 64 + 3 + 16 =
		// 83.
		int index = (face + style + size);

		if (gFonts[index] != null) {
			return gFonts[index];
		}

		Font dummy = getPlatformFont(face, style, size);

		// A null platform font falls back to the default font and leaves the slot empty, so the
		// next call tries again.
		if (dummy == null) {
			return STANDARD_FONT;
		}

		// The requested style is recorded even when the platform loaded a substitute, so getStyle
		// reports what the caller asked for.
		dummy.fFace = face;
		dummy.fStyle = style;
		dummy.fSize = size;

		gFonts[index] = dummy;

		return dummy;

	}

	/**
	 * Calculates an appropriate height for a line of text in this font,
	 * including space between lines. It is usually larger than the typical
	 * height of a character.
	 * 
	 * @return The font's height value, in pixels.
	 */
	public int getHeight() {
		if ((Device.gHighResolution && (Device.getCoordinateSystem() <= Device.K_COORDINATES_ONEANDAHALF)))
			return getHeightImpl() * Device.gDensityMultiplier;
		else	
			return getHeightImpl();
	}

	native int getHeightImpl();
	
	/**
	 * Gets the size of this font (one of SIZE_MEDIUM, SIZE_LARGE, or
	 * SIZE_SMALL).
	 * 
	 * @return the font size
	 */
	public int getSize() {
		return fSize;
	}

	/**
	 * Gets the style of this font.
	 * 
	 * @return the font style.
	 * 
	 * 
	 */
	public int getStyle() {
		return fStyle;
	}

	/**
	 * Returns true if the font object is bold.
	 * 
	 * @return true if bold is set, false otherwise.
	 */
	public boolean isBold() {
		if ((fStyle & STYLE_BOLD) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the font object is italic.
	 * 
	 * @return true if italic is set, false otherwise
	 * 
	 * 
	 */
	public boolean isItalic() {
		if ((fStyle & STYLE_ITALIC) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the font object is plain.
	 * 
	 * @return true if plain is set, false otherwise
	 * 
	 * 
	 */
	public boolean isPlain() {
		if (fStyle == STYLE_PLAIN) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the font object is underlined.
	 * 
	 * @return true if underlined is set, false otherwise
	 * 
	 * 
	 */
	public boolean isUnderlined() {
		if ((fStyle & STYLE_UNDERLINED) != 0) {
			return true;
		}
		return false;
	}

	public int stringWidth(String string) {
		if (string == null) {
			throw new NullPointerException();
		}
		if ((Device.gHighResolution && (Device.getCoordinateSystem() <= Device.K_COORDINATES_ONEANDAHALF)))
			return getStringWidth(string) * Device.gDensityMultiplier;
		else
			return getStringWidth(string);
	}

	public int substringWidth(String string, int offset, int length) {
		if (string == null) {
			throw new NullPointerException();
		}

		if ((offset < 0) || (length < 0) || ((offset + length) > string.length())) {
			throw new StringIndexOutOfBoundsException();		}
		
		if ((Device.gHighResolution && (Device.getCoordinateSystem() <= Device.K_COORDINATES_ONEANDAHALF)))
			return  getStringWidth(string.substring(offset, offset + length)) * Device.gDensityMultiplier;
		else
			return getStringWidth(string.substring(offset, offset + length));
	}

	/**
	 * Resetting the reference to zero makes a second call do nothing.
	 */
	static void disposeAll() {
		if (gFontLibReference != 0) {
			closeFontLibrary(gFontLibReference, gFontLibContext);
			gFontLibReference = 0;
			gFontLibContext = 0;
			gFonts = null;
		}
	}

	static Font getPlatformFont(int face, int style, int size) {
		if (gFontLibReference != 0) {
			// large system fonts are loaded without italic
			if ((face == FACE_SYSTEM)
					&& ((style & STYLE_ITALIC) != 0)
					&& (size == SIZE_LARGE)) {
				// Italic is removed only for the native load; the cached Font still records the
				// italic style.
				style &= ~STYLE_ITALIC;
			}

			return new Font(loadFont(gFontLibReference, face, style, size));
		} else {
			// Without the library, only size and bold choose one of four fixed handles. Face,
			// italic and underline are ignored.
			if (size == SIZE_LARGE) {
				if ((style & STYLE_BOLD) != 0) {
					return new Font(7);
				} else {
					return new Font(2);
				}
			} else {
				if ((style & STYLE_BOLD) != 0) {
					return new Font(1);
				} else {
					return new Font(0);
				}
			}
		}
	}

	native int getStringWidthImpl(String s);
	/** String width. */
	int getStringWidth(String s) {
		return getStringWidthImpl(s);
	}

	static Font getSpecifiedInputTextFont() {
		return STANDARD_FONT;
	}

	static Font getSpecifiedStaticTextFont() {
		return STANDARD_FONT;
	}

	/**
	 * Query the widget for the next line. Return the substring up to that line.
	 */
	native int getNextLineImpl(String s, int width, int handle);

	/**
	 * Query the widget for the next line. Return the substring up to that line.
	 */
	String getNextLine(String s, int iBeginIndex, int width) {
		String str, subString;
		int iLineLength,  sLength;

		// Null text or a begin index at or past the end returns null, which means there are no
		// further lines.
		if (s == null) {
			return null;
		}

		sLength = s.length();

		if (iBeginIndex >= sLength) {
			return null;
		}

		subString = s.substring(iBeginIndex);

		// The native call returns how many characters of the remainder fit in the given width.
		iLineLength = getNextLineImpl(subString, width, fHandle);

		// When that count reaches the end, the whole remainder is returned. For example, with
		// length 10, begin 4 and a count of 6, characters 4 to 9 are returned.
		if (iBeginIndex + iLineLength >= sLength) {
			str = subString;
		} else {
			str = s.substring(iBeginIndex, iBeginIndex + iLineLength);
		}

		return str;
	}

	static byte[] getUTF8(String s) {
		try {
			return s.getBytes("UTF8"); // returns UTF-8
		} catch (UnsupportedEncodingException ue) {
			// If the UTF8 name is rejected, this uses the platform default encoding.
			return s.getBytes();
		}
	}
}
