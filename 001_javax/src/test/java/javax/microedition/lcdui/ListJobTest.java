/*
 * Runs a MIDlet showing an IMPLICIT list with icons and then a MULTIPLE list, both driven by menu
 * commands. A single listener prints the selection, changes the implicit list while it is shown,
 * and replaces and then removes its select command. It also reads the multiple list's flags. The
 * test checks the printed lines and pixels of two screen shots.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Lists of each type with images, changed while shown, through AppManager.
 */
public class ListJobTest {
	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	public static class Lists extends MIDlet implements CommandListener {
		Display fDisplay;
		List fImplicit;
		List fMultiple;
		Command fChange = new Command("Change", Command.SCREEN, 1);
		Command fPick = new Command("Pick", Command.ITEM, 1);
		Command fNext = new Command("Next", Command.SCREEN, 2);
		Command fShow = new Command("Show", Command.SCREEN, 1);
		Command fDrop = new Command("Drop", Command.SCREEN, 3);

		protected void startApp() {
			fDisplay = Display.getDisplay(this);
			Image red = Image.createImage(8, 8);
			Graphics g = red.getGraphics();
			g.setColor(0xFF0000);
			g.fillRect(0, 0, 8, 8);
			// Icons only on "one" and "three"; the test reads red icon pixels at (8,28) in the
			// first shot.
			fImplicit = new List("Implicit", List.IMPLICIT, new String[] {"one", "two", "three"}, new Image[] {red, null, red});
			fImplicit.addCommand(fChange);
			fImplicit.addCommand(fNext);
			fImplicit.addCommand(fDrop);
			fImplicit.setCommandListener(this);
			fMultiple = new List("Multiple", List.MULTIPLE, new String[] {"x", "y", "z"}, null);
			fMultiple.addCommand(fShow);
			fMultiple.setCommandListener(this);
			fDisplay.setCurrent(fImplicit);
		}

		public void commandAction(Command c, Displayable d) {
			// SELECT_COMMAND arrives while the implicit list still has its default select command.
			if (c == List.SELECT_COMMAND) {
				System.out.println("select " + fImplicit.getSelectedIndex());
			} else if (c == fPick) {
				System.out.println("pick " + fImplicit.getString(fImplicit.getSelectedIndex()));
			} else if (c == fChange) {
				fImplicit.setSelectedIndex(2, true);
				System.out.println("set " + fImplicit.getSelectedIndex());
				// Inserting at 0 moves the selected "three" to index 3. After the set at 1, fPick
				// replaces the select command, so the next select prints "pick three".
				fImplicit.insert(0, "zero", null);
				fImplicit.set(1, "ONE", null);
				fImplicit.setSelectCommand(fPick);
			} else if (c == fDrop) {
				System.out.println("at " + fImplicit.getSelectedIndex());
				// Removing the select command leaves the list with none, so the following select
				// sends nothing. Neither "pick two" nor "select 2" may appear, and removing null
				// changes nothing.
				fImplicit.removeCommand(fPick);
				fImplicit.removeCommand(null);
			} else if (c == fNext) {
				fDisplay.setCurrent(fMultiple);
			} else if (c == fShow) {
				boolean[] flags = new boolean[3];
				fMultiple.getSelectedFlags(flags);
				System.out.println("flags " + flags[0] + " " + flags[1] + " " + flags[2]);
			}
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	@Test
	public void listsSelectAndChangeWhileShown() throws Exception {
		// After "key up" the highlight moves from index 3 to 2, and "menu Drop" prints "at 2". The
		// tap and the two downs with select toggle "x" and "z" in the multiple list.
		MidletRun run = new MidletRun(fFolder.getRoot()).run(Lists.class,
			"shot start.png",
			"key down", "key down", "key select",
			"menu Change", "shot changed.png", "key select",
			"key up", "menu Drop", "key select",
			"menu Next", "tap 40 30", "key down", "key down", "key select", "menu Show");
		assertEquals(0xFF0000, run.rgb("start.png", 8, 28));
		run.shows("select 1");
		run.shows("set 2");
		// The highlight colour at (150,76) in the shot taken after Change.
		assertEquals(DisplayPeer.COLOR_HIGHLIGHTED_BACKGROUND_RGB, run.rgb("changed.png", 150, 76));
		run.shows("pick three");
		// the selection follows the highlight; without its select command the list sends none
		run.shows("at 2");
		assertEquals(-1, run.fOutput.indexOf("pick two"));
		assertEquals(-1, run.fOutput.indexOf("select 2"));
		run.shows("flags true false true");
	}
}
