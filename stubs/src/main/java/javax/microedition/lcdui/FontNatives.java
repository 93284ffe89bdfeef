/*
 * Part of the Palm device stand-in (stubs/): not the project's code. No font library: the
 * fixed Palm fonts, with the metrics of palmdevice.Fonts.
 */
package javax.microedition.lcdui;

import palmdevice.Fonts;

public class FontNatives {
	public static int loadFontLibrary() {
		return 0;
	}

	public static int getHeightImpl(Font f) {
		return Fonts.height(f.fHandle);
	}

	public static int getBaselinePositionImpl(Font f) {
		return Fonts.ascent(f.fHandle);
	}

	public static int getStringWidthImpl(Font f, String s) {
		return Fonts.width(f.fHandle, s);
	}

	public static int getNextLineImpl(Font f, String s, int width, int handle) {
		return Fonts.fit(handle, s, width);
	}
}
