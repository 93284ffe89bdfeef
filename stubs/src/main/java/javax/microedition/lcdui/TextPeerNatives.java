/*
 * Part of the Palm device stand-in (stubs/): not the project's code. Text measuring with the
 * standard font; no capitalisation field.
 */
package javax.microedition.lcdui;

import palmdevice.Fonts;

public class TextPeerNatives {
	public static int wordWrap(String s, int width) {
		return Fonts.fit(0, s, width);
	}

	/** The index of the character at pixel px, whether px is in its left half, and the width before it. */
	public static int widthToOffset(String line, int px, boolean[] leadingEdge, int[] truncWidth) {
		for (int i = 0; i < line.length(); i++) {
			int before = Fonts.width(0, line.substring(0, i));
			int after = Fonts.width(0, line.substring(0, i + 1));
			if (px < after) {
				leadingEdge[0] = px < (before + after) / 2;
				truncWidth[0] = before;
				return i;
			}
		}
		leadingEdge[0] = true;
		truncWidth[0] = Fonts.width(0, line);
		return line.length();
	}

	public static void setFormFocus(int form) {
	}

	public static void removeFocus(int form) {
	}

	public static boolean createDynamicCapitalizationField(int[] form, int width, int height) {
		return true;
	}
}
