/*
 * Checks how a bare Canvas maps key codes to game actions and back. It also checks that
 * RepaintManager keeps a repaint scheduled while a repaint is being performed. No MIDlet runs
 * here; Device.flushRunnableQueue drains the queued repaints directly.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;

import com.ibm.ive.midp.Device;

import org.junit.Test;

public class CanvasTest {
	private final Canvas fCanvas = new Canvas() {
		protected void paint(Graphics g) {
		}
	};

	@Test
	public void keyCodesAndGameActions() {
		// Codes -1 to -5 map to the four arrows and fire, 'a' to GAME_A, and KEY_NUM5 to no
		// action; FIRE maps back to -5.
		assertEquals(Canvas.UP, fCanvas.getGameAction(-1));
		assertEquals(Canvas.DOWN, fCanvas.getGameAction(-2));
		assertEquals(Canvas.LEFT, fCanvas.getGameAction(-3));
		assertEquals(Canvas.RIGHT, fCanvas.getGameAction(-4));
		assertEquals(Canvas.FIRE, fCanvas.getGameAction(-5));
		assertEquals(Canvas.GAME_A, fCanvas.getGameAction('a'));
		assertEquals(0, fCanvas.getGameAction(Canvas.KEY_NUM5));
		assertEquals(-5, fCanvas.getKeyCode(Canvas.FIRE));
		// 126 is the character code of '~'.
		assertEquals("~", fCanvas.getKeyName(126));
	}

	@Test(expected = IllegalArgumentException.class)
	public void keyCode0HasNoGameAction() {
		fCanvas.getGameAction(0);
	}

	@Test
	public void repaintAskedDuringPaintIsKept() {
		final int[] paints = new int[1];
		final RepaintManager[] manager = new RepaintManager[1];
		manager[0] = new RepaintManager(new IRepaintable() {
			public void performRepaint(int x, int y, int w, int h) {
				// Only the first paint schedules another; if requests made during a paint were
				// dropped, the count would stay at 1 instead of 2.
				if (paints[0]++ == 0) {
					manager[0].scheduleRepaint(0, 0, 1, 1);
				}
			}
		});
		manager[0].scheduleRepaint(0, 0, 10, 10);
		Device.flushRunnableQueue();
		assertEquals(2, paints[0]);
	}
}
