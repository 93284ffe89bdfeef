/*
 * Part of the Palm device stand-in (stubs/): not the project's code. The Palm fonts, played by
 * the JDK's DejaVu fonts.
 */
package palmdevice;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Palm font ids: 0 standard, 1 bold, 2 large, 7 large bold; 4 and 5 are the symbol fonts whose
 * low characters are check boxes and arrows.
 */
public class Fonts {
	private static final Graphics2D gMeasure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

	public static Font font(int id) {
		switch (id) {
		case 1:
			return new Font("DejaVu Sans", Font.BOLD, 10);
		case 2:
			return new Font("DejaVu Sans", Font.PLAIN, 13);
		case 7:
			return new Font("DejaVu Sans", Font.BOLD, 13);
		default:
			return new Font("DejaVu Sans", Font.PLAIN, 10);
		}
	}

	public static FontMetrics metrics(int id) {
		return gMeasure.getFontMetrics(font(id));
	}

	/** The text as drawn: the symbol fonts' glyph codes become Unicode symbols. */
	public static String glyphs(int id, String s) {
		if (id != 4 && id != 5) {
			return s;
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (id == 4) {
				b.append(c == 0 ? '\u2610' : c == 1 ? '\u2611' : c);
			} else {
				b.append(c == 1 ? '\u25b2' : c == 2 ? '\u25bc' : c == 3 ? '\u25b3' : c == 4 ? '\u25bd' : c);
			}
		}
		return b.toString();
	}

	public static int width(int id, String s) {
		return metrics(id).stringWidth(glyphs(id, s));
	}

	public static int height(int id) {
		return metrics(id).getHeight();
	}

	public static int ascent(int id) {
		return metrics(id).getAscent();
	}

	/** How many leading characters of s fit in width, broken after a space where one fits. */
	public static int fit(int id, String s, int width) {
		int n = 0;
		int lastBreak = -1;
		while (n < s.length()) {
			char c = s.charAt(n);
			if (c == '\n') {
				return n + 1;
			}
			if (width(id, s.substring(0, n + 1)) > width) {
				break;
			}
			if (c == ' ') {
				lastBreak = n + 1;
			}
			n++;
		}
		if (n == s.length()) {
			return n;
		}
		if (lastBreak > 0) {
			return lastBreak;
		}
		return Math.max(1, n);
	}

	public static void prepare(Graphics2D g, int id) {
		g.setFont(font(id));
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}
}
