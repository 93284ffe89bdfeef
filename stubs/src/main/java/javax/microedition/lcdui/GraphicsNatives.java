/*
 * Part of the Palm device stand-in (stubs/): not the project's code. The drawing natives of
 * Graphics, done with Java2D on the window images of palmdevice.Palm. Every call reads the
 * Graphics object's fields: window, translation, colour, stroke and font.
 */
package javax.microedition.lcdui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.WeakHashMap;

import palmdevice.Fonts;
import palmdevice.Palm;

public class GraphicsNatives {
	/** The native clip of each Graphics, in device coordinates. */
	private static final Map<Graphics, Rectangle> gClips = new WeakHashMap<>();
	/** The Palm draw window, which the contexts of GraphicsThreadsafe save and restore. */
	static int gDrawWindow;

	/** A Java2D context on the Graphics' window, clipped, translated and coloured as it is. */
	static Graphics2D open(Graphics g) {
		BufferedImage window = Palm.image(g.fHandle);
		if (window == null) {
			return null;
		}
		Graphics2D g2 = window.createGraphics();
		Rectangle clip;
		synchronized (gClips) {
			clip = gClips.get(g);
		}
		if (clip != null) {
			g2.clip(clip);
		}
		g2.translate(g.fTranslateX, g.fTranslateY);
		g2.setColor(new Color(g.fColor & 0xFFFFFF));
		if (g.fStrokeStyle == Graphics.DOTTED) {
			g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] {1, 1}, 0));
		}
		return g2;
	}

	static void setClip(Graphics g, int x, int y, int w, int h) {
		synchronized (gClips) {
			gClips.put(g, new Rectangle(x, y, w, h));
		}
	}

	/** Called by the canvas peer with the window and the clip of the repaint. */
	public static void initGraphics(Graphics g, int window, int x, int y, int w, int h) {
		gDrawWindow = window;
		setClip(g, x, y, w, h);
	}

	public static void activateImpl(Graphics g, int window, int font) {
		gDrawWindow = window;
	}

	public static void setClipRectImpl(Graphics g, int x, int y, int w, int h) {
		setClip(g, x, y, w, h);
	}

	public static void setFontImpl(Graphics g, int font) {
	}

	public static void setColor(Graphics g, int rgb) {
		g.fColor = rgb & 0xFFFFFF;
	}

	public static int getDisplayColor(Graphics g, int color) {
		return color & 0xFFFFFF;
	}

	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
		Graphics2D g2 = open(g);
		if (g2 != null) {
			g2.drawLine(x1, y1, x2, y2);
			g2.dispose();
		}
	}

	public static void drawRect(Graphics g, int x, int y, int w, int h) {
		Graphics2D g2 = open(g);
		if (g2 != null && w >= 0 && h >= 0) {
			g2.drawRect(x, y, w, h);
			g2.dispose();
		}
	}

	public static void fillRect(Graphics g, int x, int y, int w, int h) {
		Graphics2D g2 = open(g);
		if (g2 != null) {
			g2.fillRect(x, y, w, h);
			g2.dispose();
		}
	}

	public static void drawRoundRect(Graphics g, int x, int y, int w, int h, int arcW, int arcH) {
		Graphics2D g2 = open(g);
		if (g2 != null && w >= 0 && h >= 0) {
			g2.drawRoundRect(x, y, w, h, arcW, arcH);
			g2.dispose();
		}
	}

	public static void fillRoundRect(Graphics g, int x, int y, int w, int h, int arcW, int arcH) {
		Graphics2D g2 = open(g);
		if (g2 != null) {
			g2.fillRoundRect(x, y, w, h, arcW, arcH);
			g2.dispose();
		}
	}

	public static void drawPlatformRoundRect(Graphics g, int x, int y, int w, int h, int arcW, int arcH) {
		drawRoundRect(g, x, y, w, h, arcW, arcH);
	}

	public static void fillPlatformRoundRect(Graphics g, int x, int y, int w, int h, int arcW, int arcH) {
		fillRoundRect(g, x, y, w, h, arcW, arcH);
	}

	public static void drawArc(Graphics g, int x, int y, int w, int h, int start, int angle) {
		Graphics2D g2 = open(g);
		if (g2 != null) {
			g2.drawArc(x, y, w, h, start, angle);
			g2.dispose();
		}
	}

	public static void fillArc(Graphics g, int x, int y, int w, int h, int start, int angle) {
		Graphics2D g2 = open(g);
		if (g2 != null) {
			g2.fillArc(x, y, w, h, start, angle);
			g2.dispose();
		}
	}

	public static void fillTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
		Graphics2D g2 = open(g);
		if (g2 != null) {
			g2.fillPolygon(new int[] {x1, x2, x3}, new int[] {y1, y2, y3}, 3);
			g2.dispose();
		}
	}

	/** Anchor 0 is TOP | LEFT. */
	public static void drawStringImpl(Graphics g, String s, int x, int y, int anchor, int font, boolean underlined) {
		Graphics2D g2 = open(g);
		if (g2 == null) {
			return;
		}
		Fonts.prepare(g2, font);
		int width = Fonts.width(font, s);
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= width / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= width;
		}
		int ascent = Fonts.ascent(font);
		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= Fonts.height(font);
		} else if ((anchor & Graphics.BASELINE) != 0) {
			y -= ascent;
		}
		g2.drawString(Fonts.glyphs(font, s), x, y + ascent);
		if (underlined) {
			g2.drawLine(x, y + ascent + 1, x + width - 1, y + ascent + 1);
		}
		g2.dispose();
	}

	public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
		if (image == null) {
			throw new NullPointerException();
		}
		if (anchor != 0 && ((anchor & Graphics.BASELINE) != 0 || (anchor & ~0x3F) != 0)) {
			throw new IllegalArgumentException();
		}
		BufferedImage source = Palm.image(image.fHandle);
		Graphics2D g2 = open(g);
		if (g2 == null || source == null) {
			return;
		}
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= source.getWidth() / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= source.getWidth();
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= source.getHeight() / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= source.getHeight();
		}
		g2.drawImage(source, x, y, null);
		g2.dispose();
	}

	/** Both the source and the destination come translated. */
	public static void copyAreaImpl(Graphics g, int xs, int ys, int w, int h, int xd, int yd) {
		BufferedImage window = Palm.image(g.fHandle);
		if (window == null) {
			return;
		}
		BufferedImage area = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D copy = area.createGraphics();
		copy.drawImage(window, -xs, -ys, null);
		copy.dispose();
		Graphics2D g2 = window.createGraphics();
		g2.drawImage(area, xd, yd, null);
		g2.dispose();
	}

	/** Copies the area of the off-screen window to the window on screen. */
	public static void flushImpl(Graphics g, int x, int y, int w, int h) {
		BufferedImage from = Palm.image(g.fHandle);
		BufferedImage to = Palm.image(g.fDisplayHandle);
		if (from == null || to == null || from == to) {
			return;
		}
		Graphics2D g2 = to.createGraphics();
		g2.clipRect(x, y, w, h);
		g2.drawImage(from, 0, 0, null);
		g2.dispose();
	}

	public static void winDrawLine(int x1, int y1, int x2, int y2) {
		line(x1, y1, x2, y2, Color.BLACK);
	}

	public static void winEraseLine(int x1, int y1, int x2, int y2) {
		line(x1, y1, x2, y2, new Color(DisplayPeer.COLOR_BACKGROUND_RGB));
	}

	/** The text caret: drawn on the screen, over the flushed form. */
	private static void line(int x1, int y1, int x2, int y2, Color color) {
		BufferedImage window = Palm.image(Palm.gScreenForm);
		if (window != null) {
			Graphics2D g2 = window.createGraphics();
			g2.setColor(color);
			g2.drawLine(x1, y1, x2, y2);
			g2.dispose();
		}
	}
}
