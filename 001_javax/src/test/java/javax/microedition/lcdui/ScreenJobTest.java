/*
 * Runs three MIDlets whose menu and key lines exercise screens. Screens shows a numeric TextBox
 * after a timed alert and a modal alert with an image and indicator, then swaps the form's ticker.
 * Modal gives alerts a 300 ms timeout that two commands or long text should override. Buttons adds
 * a command ahead of an already selected button once the form is shown. Tests check printed lines
 * and pixels of shots.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import javax.microedition.midlet.MIDlet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A TextBox under its constraints, timed and modal alerts, a ticker replaced while shown, and a
 * row of command buttons, through AppManager.
 */
public class ScreenJobTest {
	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	public static class Screens extends MIDlet implements CommandListener {
		Display fDisplay;
		Form fForm = new Form("Main");
		/**
		 * NUMERIC, so of keys 4, a, 2 only the digits stay and Back prints "box 42".
		 */
		TextBox fBox = new TextBox("Box", "", 10, TextField.NUMERIC);
		Ticker fFirst = new Ticker("first");
		Ticker fSecond = new Ticker("second");
		Command fTimed = new Command("Timed", Command.SCREEN, 1);
		Command fModal = new Command("Modal", Command.SCREEN, 2);
		Command fSwap = new Command("Swap", Command.SCREEN, 3);
		Command fOk = new Command("Ok", Command.OK, 1);
		Command fBack = new Command("Back", Command.BACK, 1);

		protected void startApp() {
			fDisplay = Display.getDisplay(this);
			fForm.setTicker(fFirst);
			fForm.addCommand(fTimed);
			fForm.addCommand(fModal);
			fForm.addCommand(fSwap);
			fForm.setCommandListener(this);
			fBox.addCommand(fBack);
			fBox.setCommandListener(this);
			fDisplay.setCurrent(fForm);
		}

		public void commandAction(Command c, Displayable d) {
			if (c == fTimed) {
				Alert alert = new Alert("Timed", "soon gone", null, AlertType.INFO);
				// After 300 ms the alert gives way to fBox, the second argument of setCurrent. The
				// test expects an INFO alert to report "sound: 1" and an ERROR alert "sound: 3".
				alert.setTimeout(300);
				fDisplay.setCurrent(alert, fBox);
			} else if (c == fModal) {
				Image red = Image.createImage(10, 10);
				Graphics g = red.getGraphics();
				g.setColor(0xFF0000);
				g.fillRect(0, 0, 10, 10);
				Alert alert = new Alert("Modal", "stays", red, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				alert.setIndicator(new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING));
				// The second indicator replaces the first; the test reads its full bar colour at
				// (140,67) of modal.png.
				alert.setIndicator(new Gauge(null, false, 10, 10));
				alert.addCommand(fOk);
				alert.setCommandListener(this);
				fDisplay.setCurrent(alert);
			} else if (c == fOk) {
				System.out.println("ok");
				fDisplay.setCurrent(fForm);
			} else if (c == fBack) {
				System.out.println("box " + fBox.getString());
				fDisplay.setCurrent(fForm);
			} else if (c == fSwap) {
				// Once fSecond is shown, changing fFirst must not draw; with a blank fSecond,
				// tickerText finds no text pixels.
				fForm.setTicker(fSecond);
				fSecond.setString(" ");
				fFirst.setString("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
			}
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	/** Alerts given a timeout that they do not keep. */
	public static class Modal extends MIDlet implements CommandListener {
		Display fDisplay;
		Command fTwo = new Command("Two", Command.SCREEN, 1);
		Command fLong = new Command("Long", Command.SCREEN, 2);
		Command fFirst = new Command("First", Command.OK, 1);
		Command fSecond = new Command("Second", Command.OK, 2);
		Form fForm = new Form("Main");

		protected void startApp() {
			fDisplay = Display.getDisplay(this);
			fForm.addCommand(fTwo);
			fForm.addCommand(fLong);
			fForm.setCommandListener(this);
			fDisplay.setCurrent(fForm);
		}

		public void commandAction(Command c, Displayable d) {
			Alert alert = new Alert("Alert");
			// A 300 ms timeout the test expects these alerts not to keep: after 800 ms the
			// two-command alert is still current.
			alert.setTimeout(300);
			if (c == fTwo) {
				alert.addCommand(fFirst);
				alert.addCommand(fSecond);
				alert.setCommandListener(this);
			} else if (c == fLong) {
				StringBuffer text = new StringBuffer();
				for (int i = 0; i < 100; i++) {
					text.append("long text ");
				}
				alert.setString(text.toString());
			} else {
				// Reached for First or Second; d tells whether the alert was still the displayable
				// when the command came.
				System.out.println("still " + (d instanceof Alert ? "the alert" : "gone"));
				fDisplay.setCurrent(fForm);
				return;
			}
			// The test expects the default timeout to be FOREVER.
			System.out.println("default " + (alert.getDefaultTimeout() == Alert.FOREVER));
			fDisplay.setCurrent(alert);
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	/** A row of buttons that overflows, and one more command put first once the form shows. */
	public static class Buttons extends MIDlet implements CommandListener, Runnable {
		Form fForm = new Form("Main");
		Command fFirst = new Command("AAAA", Command.SCREEN, 2);
		/**
		 * Priority 1 sorts FFFF before AAAA's 2; added after AAAA is highlighted, it must not take
		 * over that button's command.
		 */
		Command fAdded = new Command("FFFF", Command.SCREEN, 1);

		protected void startApp() {
			fForm.addCommand(fFirst);
			String[] names = {"BBBB", "CCCC", "DDDD", "EEEE"};
			for (int i = 0; i < names.length; i++) {
				fForm.addCommand(new Command(names[i], Command.SCREEN, 2));
			}
			fForm.setCommandListener(this);
			Display.getDisplay(this).setCurrent(fForm);
			new Thread(this).start();
		}

		public void run() {
			MidletRun.waitUntilShown(fForm, 1500);
			fForm.addCommand(fAdded);
		}

		public void commandAction(Command c, Displayable d) {
			System.out.println("command " + (c == fFirst ? "first" : c == fAdded ? "added" : "other"));
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	@Test
	public void aSelectedButtonKeepsItsCommandAsOneIsAddedBeforeIt() throws Exception {
		// Down highlights the first button, the sleep lets the thread add FFFF, and select must
		// still run AAAA.
		MidletRun run = new MidletRun(fFolder.getRoot()).run(Buttons.class, "key down", "sleep 3000", "key select");
		run.shows("command first");
	}

	@Test
	public void alertsWithTwoCommandsOrTallTextStay() throws Exception {
		MidletRun run = new MidletRun(fFolder.getRoot()).run(Modal.class,
			"menu Two", "sleep 800", "menu First", "menu Long", "sleep 800", "key menu");
		run.shows("default true");
		run.shows("still the alert");
		run.shows("menu: [Done]");
	}

	/** Pixels of the ticker's text: not its blue, in the top row right of the title. */
	private static int tickerText(BufferedImage screen) {
		int text = 0;
		for (int x = 60; x < 160; x++) {
			// Counts pixels of x 60..159, y 1..11 that differ from the ticker background; 0 means
			// no ticker text is drawn there.
			for (int y = 1; y < 12; y++) {
				text += (screen.getRGB(x, y) & 0xFFFFFF) != DisplayPeer.COLOR_TICKER_BACKGROUND ? 1 : 0;
			}
		}
		return text;
	}

	@Test
	public void textBoxAlertsAndTicker() throws Exception {
		MidletRun run = new MidletRun(fFolder.getRoot()).run(Screens.class,
			"menu Timed", "sleep 600", "shot box.png", "key 4", "key a", "key 2", "menu Back",
			"menu Modal", "sleep 600", "shot modal.png", "menu Ok",
			"menu Swap", "sleep 1000", "shot ticker.png");
		run.shows("sound: 1");
		run.shows("box 42");
		run.shows("sound: 3");
		assertEquals(0xFF0000, run.rgb("modal.png", 84, 24));
		// the replacing indicator, full, is the one shown
		assertEquals(0xB0B0FF, run.rgb("modal.png", 140, 67));
		run.shows("ok");
		assertEquals(0, tickerText(run.shot("ticker.png")));
	}
}
