/*
 * Runs a MIDlet whose form is shown by making its last text field the current item, and checks its
 * printed output. The MIDlet then types through that field and ends from the Exit menu. A
 * callSerially job vibrates and flashes the backlight while the MIDlet is active, tries again
 * after notifyPaused, and asks to be resumed. The second startApp call that follows proves the
 * resume. A shared start counter tells the first start from the resume.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A Display's current item taking the focus and the keys, the device's vibrator and backlight,
 * and the MIDlet's life cycle, through AppManager.
 */
public class DisplayJobTest {
	/**
	 * A fresh folder per test, where MidletRun writes the output file and any screen shots.
	 */
	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	public static class Queries extends MIDlet implements ItemStateListener, CommandListener {
		/**
		 * Counts startApp calls: the first builds the form, any later one is the resume after
		 * resumeRequest.
		 */
		int fStarts;

		protected void startApp() {
			final Display display = Display.getDisplay(this);
			if (++fStarts > 1) {
				System.out.println("resumed " + display.vibrate(100));
				return;
			}
			Form form = new Form("Display");
			form.append(new TextField("First", "", 5, TextField.ANY));
			// The eight text rows sit between the two fields, so "Last z" in the output shows the
			// key went to Last rather than First.
			for (int i = 0; i < 8; i++) {
				form.append("line " + i + "\n");
			}
			TextField last = new TextField("Last", "", 5, TextField.ANY);
			form.append(last);
			form.setItemStateListener(this);
			form.addCommand(new Command("Exit", Command.EXIT, 1));
			form.setCommandListener(this);
			// There is no setCurrent call; the test expects setCurrentItem to show the form and
			// give Last the focus.
			display.setCurrentItem(last);
			display.callSerially(new Runnable() {
				public void run() {
					System.out.println("serially " + display.vibrate(100) + " " + display.flashBacklight(200));
					// The test expects vibrate to answer true before notifyPaused and false after
					// it.
					notifyPaused();
					System.out.println("paused " + display.vibrate(100));
					resumeRequest();
				}
			});
		}

		public void itemStateChanged(Item item) {
			System.out.println(item.getLabel() + " " + ((TextField) item).getString());
		}

		public void commandAction(Command c, Displayable d) {
			// Ending by notifyDestroyed, so the test expects destroyApp never to run.
			notifyDestroyed();
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
			System.out.println("destroyApp");
		}
	}

	@Test
	public void currentItemGetsTheKeysAndTheMidletPausesAndResumes() throws Exception {
		MidletRun run = new MidletRun(fFolder.getRoot()).run(Queries.class, "key z", "menu Exit");
		// The MIDlet prints neither of these two lines; the test expects the run itself to report
		// the vibration and backlight requests.
		run.shows("vibrate: 100 ms");
		run.shows("backlight: 200 ms");
		run.shows("serially true true");
		run.shows("Last z");
		// active again after its resume request
		run.shows("paused false");
		run.shows("resumed true");
		// ended by itself, it is not asked to destroy itself
		assertEquals(-1, run.fOutput.indexOf("destroyApp"));
		// The process exit status must be 0 when the MIDlet ends by itself.
		assertEquals(0, run.fStatus);
	}
}
