package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What a Display answers, and its current item taking the focus and the keys, through
 * AppManager.
 */
public class DisplayJobTest {
	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	public static class Queries extends MIDlet implements ItemStateListener {
		protected void startApp() {
			final Display display = Display.getDisplay(this);
			Form form = new Form("Display");
			form.append(new TextField("First", "", 5, TextField.ANY));
			for (int i = 0; i < 8; i++) {
				form.append("line " + i + "\n");
			}
			TextField last = new TextField("Last", "", 5, TextField.ANY);
			form.append(last);
			form.setItemStateListener(this);
			display.setCurrentItem(last);
			System.out.println("current " + (display.getCurrent() == form));
			System.out.println("color " + display.isColor() + " " + display.numColors() + " " + display.numAlphaLevels());
			System.out.println("background " + Integer.toHexString(display.getColor(Display.COLOR_BACKGROUND))
				+ " border " + display.getBorderStyle(false));
			System.out.println("best " + display.getBestImageWidth(Display.LIST_ELEMENT) + "x"
				+ display.getBestImageHeight(Display.ALERT));
			display.callSerially(new Runnable() {
				public void run() {
					System.out.println("serially " + display.vibrate(100) + " " + display.flashBacklight(200));
				}
			});
		}

		public void itemStateChanged(Item item) {
			System.out.println(item.getLabel() + " " + ((TextField) item).getString());
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	@Test
	public void displayAnswersAndGivesItsCurrentItemTheKeys() throws Exception {
		MidletRun run = new MidletRun(fFolder.getRoot()).run(Queries.class, "key z");
		run.shows("current true");
		run.shows("color true 65536 2");
		run.shows("background ffffff border 1");
		run.shows("best 16x53");
		run.shows("vibrate: 100 ms");
		run.shows("backlight: 200 ms");
		run.shows("serially true true");
		run.shows("Last z");
	}
}
