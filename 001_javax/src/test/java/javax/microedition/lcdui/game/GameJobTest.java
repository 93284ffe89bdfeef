/*
 * Runs a full-screen GameCanvas MIDlet through MidletRun on scripted input lines, then checks the
 * saved screen shots and the printed lines. Key 1 paints a green background, draws two overlapping
 * blocks through a LayerManager view window and flushes the whole screen. Key 2 paints yellow
 * everywhere but flushes only a 20 x 20 area. Key 3 and key repeats print getKeyStates twice in a
 * row, which shows how key states latch between polls.
 */
package javax.microedition.lcdui.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.MidletRun;
import javax.microedition.midlet.MIDlet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A GameCanvas drawn off screen and flushed whole and in part, its latched key states and a
 * LayerManager's layers, through AppManager.
 */
public class GameJobTest {
	/**
	 * Each test gets a fresh folder as the run's root, and the screen shots are written there.
	 */
	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	/** A layer of one colour. */
	static class Block extends Layer {
		int fColor;

		Block(int color, int x, int y) {
			fColor = color;
			// Every block is 30 x 30, so a block placed at (10, 10) covers 10..39.
			setWidth(30);
			setHeight(30);
			setPosition(x, y);
		}

		public void paint(Graphics g) {
			g.setColor(fColor);
			g.fillRect(getX(), getY(), getWidth(), getHeight());
		}
	}

	public static class Game extends MIDlet {
		protected void startApp() {
			GameCanvas canvas = new GameCanvas(true) {
				protected void keyPressed(int key) {
					System.out.println("key " + key);
					Graphics g = getGraphics();
					if (key == KEY_NUM1) {
						g.setColor(0x00FF00);
						g.fillRect(0, 0, getWidth(), getHeight());
						LayerManager layers = new LayerManager();
						Block red = new Block(0xFF0000, 10, 10);
						layers.append(red);
						layers.append(new Block(0x0000FF, 25, 25));
						// red is already in the manager, so this insert is expected to fail. The
						// empty catch keeps red where it was, as the topmost layer, which the red
						// pixel at (25, 25) then confirms.
						try {
							layers.insert(red, 2);
						} catch (IndexOutOfBoundsException e) {
						}
						// The window starts at (5, 5) and is drawn at (0, 0), so every layer
						// shifts 5 pixels up and left. Red now covers 5..34, blue 20..49, and
						// nothing is drawn past 60, which leaves (70, 70) green.
						layers.setViewWindow(5, 5, 60, 60);
						layers.paint(g, 0, 0);
						flushGraphics();
					} else if (key == KEY_NUM2) {
						g.setColor(0xFFFF00);
						g.fillRect(0, 0, getWidth(), getHeight());
						// Only the area from 100 to 119 reaches the screen, so (90, 90) in
						// part.png still shows the green flushed by key 1.
						flushGraphics(100, 100, 20, 20);
					} else if (key == KEY_NUM3) {
						// The first call reports the keys pressed since the last poll, and the
						// second call reports 0 once they are released.
						System.out.println("states " + getKeyStates() + " " + getKeyStates());
					}
				}

				protected void keyRepeated(int key) {
					System.out.println("held " + getKeyStates() + " " + getKeyStates());
				}
			};
			canvas.setFullScreenMode(true);
			Display.getDisplay(this).setCurrent(canvas);
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	@Test
	public void gameCanvasFlushesLayersAndLatchesKeys() throws Exception {
		// Each shot saves the screen as it stands after the input lines before it.
		MidletRun run = new MidletRun(fFolder.getRoot()).run(Game.class,
			"key 1", "shot layers.png", "key 2", "shot part.png", "key left", "key right", "key 3", "key right", "repeat 3");
		assertEquals(0xFF0000, run.rgb("layers.png", 25, 25));
		assertEquals(0x0000FF, run.rgb("layers.png", 45, 45));
		assertEquals(0x00FF00, run.rgb("layers.png", 70, 70));
		assertEquals(0xFFFF00, run.rgb("part.png", 110, 110));
		assertEquals(0x00FF00, run.rgb("part.png", 90, 90));
		// KEY_NUM1 is the code of the character '1', which is 49.
		run.shows("key 49");
		run.shows("states " + (GameCanvas.LEFT_PRESSED | GameCanvas.RIGHT_PRESSED) + " 0");
		// a key held down is pressed at every poll
		run.shows("held " + GameCanvas.RIGHT_PRESSED + " " + GameCanvas.RIGHT_PRESSED);
		// The canvas was built with true, so game-action keys skip keyPressed, and no key line
		// with code -3 may appear.
		assertEquals(-1, run.fOutput.indexOf("key -3"));
	}
}
