/*
 * Runs a MIDlet whose full-screen Canvas draws shapes, clipped and translated fills, images, RGB
 * data and text on each paint. The test then reads pixels from the screen shot the run saved. The
 * same paint also makes images from a resource, a stream, bytes, a region and an ARGB array. It
 * prints their pixels, the gray scale, a missing-resource failure and font metric checks, and the
 * test matches these as output lines.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drawing on a full-screen Canvas and on mutable images, images made every way, and font
 * metrics, through AppManager. Pixels are read from the screen shot.
 */
public class GraphicsJobTest {
	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	public static class Drawing extends MIDlet {
		protected void startApp() {
			Canvas canvas = new Canvas() {
				protected void paint(Graphics g) {
					// paint cannot throw IOException, so the image loading in draw is rethrown
					// unchecked.
					try {
						draw(g);
					} catch (IOException e) {
						throw new RuntimeException(e.toString());
					}
				}
			};
			// Full screen, so canvas coordinates are the shot's pixel coordinates.
			canvas.setFullScreenMode(true);
			Display.getDisplay(this).setCurrent(canvas);
		}

		void draw(Graphics g) throws IOException {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 160, 160);
			g.setColor(0xFFFF00);
			System.out.println("gray " + g.getGrayScale());
			g.setColor(0x00FF00);
			g.translate(10, 10);
			g.setClip(0, 0, 10, 10);
			// Translated by 10 and clipped to 10 x 10, the 30 x 30 fill only covers 10..19. The
			// test reads green at (10,10) and white at (21,21).
			g.fillRect(-5, -5, 30, 30);
			g.translate(-10, -10);
			g.setClip(0, 0, 160, 160);
			g.setColor(0x000000);
			// Angles 90 to 270 fill the left half of the circle, so (35,10) is black and (45,10)
			// stays white.
			g.fillArc(30, 0, 20, 20, 90, 180);
			g.fillTriangle(60, 20, 70, 0, 80, 20);
			g.fillRoundRect(90, 0, 20, 20, 8, 8);
			g.setStrokeStyle(Graphics.DOTTED);
			// The test only expects a dotted line to make neighbouring pixels (0,30) and (1,30)
			// differ.
			g.drawLine(0, 30, 20, 30);
			g.setStrokeStyle(Graphics.SOLID);
			// Anchored at its top right, "W" lies left of x = 100, so (101,45) stays white.
			g.drawString("W", 100, 40, Graphics.TOP | Graphics.RIGHT);

			Image red = Image.createImage(10, 10);
			Graphics rg = red.getGraphics();
			rg.setColor(0xFF0000);
			rg.fillRect(0, 0, 10, 10);
			rg.setColor(0x0000FF);
			rg.fillRect(0, 0, 5, 5);
			rg.translate(1, 1);
			// Source and destination are translated alike, so the blue 5 x 5 corner at (0,0) is
			// copied to (5,5).
			rg.copyArea(-1, -1, 5, 5, 4, 4, Graphics.TOP | Graphics.LEFT);
			// The bottom-right anchor places the 10 x 10 image at 30..39, 60..69. Blue is at
			// (31,61) and, copied, at (35,65) and (38,68); red is at (38,61).
			g.drawImage(red, 40, 70, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawRegion(red, 0, 0, 10, 5, Sprite_TRANS_ROT90, 50, 60, Graphics.TOP | Graphics.LEFT);
			// rows read bottom up, the first one ending the array
			int[] half = new int[95];
			for (int i = 0; i < half.length; i++) {
				half[i] = 0x80FF0000;
			}
			g.translate(5, 5);
			// Scan length -10 from offset 90: row r starts at 90 - 10r, so rows 0..9 use indices
			// 90 down to 0, and 95 = 90 + 5 entries suffice. Translated by 5, the block covers x
			// 70..74, y 60..69, and half-alpha red over white gives the blended pixel at (71,61).
			g.drawRGB(half, 90, -10, 65, 55, 5, 10, true);
			g.translate(-5, -5);

			Image named = Image.createImage("/images/halves.png");
			g.drawRegion(named, 0, 0, 4, 4, 0, 100, 60, Graphics.TOP | Graphics.LEFT);
			g.drawImage(named, 110, 60, Graphics.TOP | Graphics.LEFT);
			// available() 0, as a network stream may answer
			InputStream in = new FilterInputStream(Image.class.getResourceAsStream("/images/halves.png")) {
				public int available() {
					return 0;
				}
			};
			// Decoding must read to the end of the stream even though available() is 0; the test
			// expects width 4.
			Image streamed = Image.createImage(in);
			byte[] bytes = new byte[200];
			int length = Image.class.getResourceAsStream("/images/halves.png").read(bytes);
			Image decoded = Image.createImage(bytes, 0, length);
			// Two columns from x = 1, mirrored; the test expects the two pixels swapped and an
			// immutable result.
			Image part = Image.createImage(decoded, 1, 0, 2, 4, Sprite_TRANS_MIRROR);
			// processAlpha true keeps the 0x7F alpha, which getRGB returns unchanged.
			Image rgb = Image.createRGBImage(new int[] {0xFF00FF00, 0x7F0000FF}, 2, 1, true);
			int[] pixels = new int[2];
			part.getRGB(pixels, 0, 2, 0, 0, 2, 1);
			System.out.println("part " + Integer.toHexString(pixels[0]) + " " + Integer.toHexString(pixels[1]) + " " + part.isMutable());
			rgb.getRGB(pixels, 0, 2, 0, 0, 2, 1);
			System.out.println("rgb " + Integer.toHexString(pixels[0]) + " " + Integer.toHexString(pixels[1]));
			streamed.getRGB(pixels, 0, 2, 2, 3, 2, 1);
			System.out.println("streamed " + Integer.toHexString(pixels[0]) + " " + streamed.getWidth());
			try {
				Image.createImage("/images/missing.png");
			} catch (IOException e) {
				System.out.println("missing IOException");
			}
			Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
			System.out.println("font " + (font.stringWidth("ab") == font.charWidth('a') + font.charWidth('b'))
				+ " " + (font.substringWidth("xab", 1, 2) == font.stringWidth("ab"))
				+ " " + (font.getBaselinePosition() < font.getHeight())
				+ " " + (font.getHeight() > Font.getDefaultFont().getHeight()));
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	/** Sprite's transform numbers, which Image and Graphics take. */
	static final int Sprite_TRANS_MIRROR = 2;
	static final int Sprite_TRANS_ROT90 = 5;

	@Test
	public void drawsEveryShapeImageAndText() throws Exception {
		MidletRun run = new MidletRun(fFolder.getRoot()).run(Drawing.class, "shot drawn.png");
		assertEquals(0x00FF00, run.rgb("drawn.png", 10, 10));
		assertEquals(0xFFFFFF, run.rgb("drawn.png", 21, 21));
		assertEquals(0x000000, run.rgb("drawn.png", 35, 10));
		assertEquals(0xFFFFFF, run.rgb("drawn.png", 45, 10));
		assertEquals(0x000000, run.rgb("drawn.png", 70, 15));
		assertEquals(0x000000, run.rgb("drawn.png", 100, 10));
		assertTrue(run.rgb("drawn.png", 0, 30) != run.rgb("drawn.png", 1, 30));
		assertEquals(0xFFFFFF, run.rgb("drawn.png", 101, 45));
		assertEquals(0x0000FF, run.rgb("drawn.png", 31, 61));
		assertEquals(0x0000FF, run.rgb("drawn.png", 38, 68));
		assertEquals(0x0000FF, run.rgb("drawn.png", 35, 65));
		assertEquals(0xFF0000, run.rgb("drawn.png", 38, 61));
		assertEquals(0x0000FF, run.rgb("drawn.png", 53, 61));
		assertEquals(0xFF0000, run.rgb("drawn.png", 53, 68));
		int blended = run.rgb("drawn.png", 71, 61);
		assertEquals(0xFF, blended >> 16);
		// Blue is allowed to differ by 1 from 0x7F for rounding of the alpha blend.
		assertEquals(0x7F, blended & 0xFF, 1);
		assertEquals(0xFF0000, run.rgb("drawn.png", 100, 60));
		assertEquals(0x0000FF, run.rgb("drawn.png", 103, 63));
		assertEquals(0xFF0000, run.rgb("drawn.png", 110, 60));
		run.shows("gray 227");
		run.shows("part ff0000ff ffff0000 false");
		run.shows("rgb ff00ff00 7f0000ff");
		run.shows("streamed ff0000ff 4");
		run.shows("missing IOException");
		run.shows("font true true true true");
	}
}
