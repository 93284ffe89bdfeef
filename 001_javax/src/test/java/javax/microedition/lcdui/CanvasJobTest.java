/*
 * Runs the Events MIDlet through MidletRun with a script of key, pointer, menu, sleep and
 * screenshot steps, then checks the printed callback lines and the pixel colors of the shots. The
 * canvas fills itself gray and prints its size changes, visibility, key repeats and pointer
 * events. Keys 1, 2 and 3 make it add the Alert command, enter full screen mode, and force a
 * serviced repaint. Choosing Alert from the menu shows a timed Alert over the canvas, which hides
 * the canvas and then shows it again.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A Canvas's commands, full screen mode and events, through AppManager.
 */
public class CanvasJobTest {
	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	public static class Events extends MIDlet implements CommandListener {
		Display fDisplay;
		Command fAlert = new Command("Alert", Command.SCREEN, 1);
		Canvas fCanvas;

		protected void startApp() {
			fDisplay = Display.getDisplay(this);
			fCanvas = new Canvas() {
				// Counts paint calls so that key 3 can tell how many paints serviceRepaints ran.
				int fPaints;

				protected void paint(Graphics g) {
					fPaints++;
					g.setColor(0x808080);
					g.fillRect(0, 0, getWidth(), getHeight());
				}
				protected void sizeChanged(int w, int h) {
					System.out.println("size " + w + "x" + h);
				}
				protected void showNotify() {
					System.out.println("show");
				}
				protected void hideNotify() {
					System.out.println("hide");
				}
				protected void keyPressed(int key) {
					if (key == KEY_NUM1) {
						addCommand(fAlert);
					} else if (key == KEY_NUM2) {
						setFullScreenMode(true);
					} else if (key == KEY_NUM3) {
						int paints = fPaints;
						repaint();
						// serviceRepaints returns only after pending repaints are painted, so the
						// difference printed is expected to be 1.
						serviceRepaints();
						System.out.println("serviced " + (fPaints - paints));
					}
				}
				protected void keyRepeated(int key) {
					System.out.println("repeated " + key);
				}
				protected void pointerPressed(int x, int y) {
					System.out.println("pressed " + x + "," + y);
				}
				protected void pointerDragged(int x, int y) {
					System.out.println("dragged " + x + "," + y);
				}
				protected void pointerReleased(int x, int y) {
					System.out.println("released " + x + "," + y);
				}
			};
			fCanvas.setCommandListener(this);
			fDisplay.setCurrent(fCanvas);
		}

		public void commandAction(Command c, Displayable d) {
			Alert alert = new Alert("A", "over the canvas", null, null);
			alert.setTimeout(300);
			// The alert returns to the canvas after its 300 ms timeout; the script then sleeps 800
			// ms, so both hide and show have printed before the next step.
			fDisplay.setCurrent(alert, fCanvas);
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	@Test
	public void canvasGetsCommandsFullScreenAndEvents() throws Exception {
		MidletRun run = new MidletRun(fFolder.getRoot()).run(Events.class,
			"key 1", "shot commands.png", "menu Alert", "sleep 800",
			"drag 10 20 30 40", "repeat left", "key 3", "key 2", "shot full.png");
		// Adding the command shrinks the canvas height from 160 to 143, so row 100 is gray canvas
		// while row 150 lies below it and shows the background.
		assertEquals(0x808080, run.rgb("commands.png", 80, 100));
		assertEquals(DisplayPeer.COLOR_BACKGROUND_RGB, run.rgb("commands.png", 80, 150));
		run.shows("size 160x160");
		run.shows("size 160x143");
		run.shows("hide");
		run.shows("show");
		run.shows("pressed 10,20");
		run.shows("dragged 30,40");
		run.shows("released 30,40");
		// "repeat left" arrives as -3, the key code that CanvasTest maps to LEFT.
		run.shows("repeated -3");
		run.shows("serviced 1");
		// After key 2 turns on full screen mode, row 150 belongs to the canvas again and is gray.
		assertEquals(0x808080, run.rgb("full.png", 80, 150));
	}
}
