/*
 * Two MIDlets are driven through MidletRun with scripted key, select and menu lines. Items puts
 * one item of each kind on a form and prints every state change and item command. Narrowed gives
 * one item four command buttons and narrows it from a second thread once the form is shown. The
 * test for Narrowed checks that pressing select then throws no exception. Each test then looks for
 * the lines the listeners printed.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.midlet.MIDlet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A Form of each item type, used with keys, pen, menu and select boxes, through AppManager.
 */
public class FormJobTest {
	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	/** Prints each change the user makes and each item command. */
	public static class Items extends MIDlet implements ItemStateListener, ItemCommandListener {
		/**
		 * fPress is the button's default command, while fOpen and fInfo belong to the File item.
		 * commandAction tells them apart by identity.
		 */
		Command fPress = new Command("Press", Command.ITEM, 1);
		Command fOpen = new Command("Open", Command.ITEM, 1);
		Command fInfo = new Command("Info", Command.ITEM, 2);

		protected void startApp() {
			Form form = new Form("Items");
			StringItem button = new StringItem(null, "Press", Item.BUTTON);
			button.setDefaultCommand(fPress);
			button.setItemCommandListener(this);
			form.append(button);
			form.append(new TextField("N", "", 3, TextField.NUMERIC));
			form.append(new Gauge("G", true, 10, 5));
			form.append(new ChoiceGroup("P", Choice.POPUP, new String[] {"a", "b", "c"}, null));
			DateField date = new DateField("D", DateField.DATE, TimeZone.getTimeZone("GMT"));
			date.setDate(new Date(1579046400000L));
			form.append(date);
			form.append(new CustomItem("C") {
				protected int getMinContentWidth() {
					return 40;
				}
				protected int getMinContentHeight() {
					return 10;
				}
				protected int getPrefContentWidth(int height) {
					return 40;
				}
				protected int getPrefContentHeight(int width) {
					return 10;
				}
				protected void paint(Graphics g, int w, int h) {
					// Prints the clip only for a partial paint, so the repaint(5, 2, 10, 4) in
					// keyPressed shows up as "part 5,2,10,4".
					if (g.getClipWidth() < w) {
						System.out.println("part " + g.getClipX() + "," + g.getClipY() + "," + g.getClipWidth() + "," + g.getClipHeight());
					}
				}
				boolean fIn;
				protected boolean traverse(int dir, int width, int height, int[] rect) {
					// Takes the focus on the first traversal by returning true, then returns false
					// so the next traversal key leaves the item. traverseOut clears fIn so the
					// item can be entered again.
					return fIn ? false : (fIn = true);
				}
				protected void traverseOut() {
					fIn = false;
				}
				protected void keyPressed(int key) {
					System.out.println("custom key " + key);
					repaint(5, 2, 10, 4);
				}
			});
			StringItem file = new StringItem("File", "readme");
			file.addCommand(fOpen);
			file.addCommand(fInfo);
			file.setItemCommandListener(this);
			form.append(file);
			form.setItemStateListener(this);
			form.addCommand(new Command("Exit", Command.EXIT, 1));
			Display.getDisplay(this).setCurrent(form);
		}

		public void itemStateChanged(Item item) {
			String value = "";
			if (item instanceof TextField) {
				value = ((TextField) item).getString();
			} else if (item instanceof Gauge) {
				value = "" + ((Gauge) item).getValue();
			} else if (item instanceof ChoiceGroup) {
				value = "" + ((ChoiceGroup) item).getSelectedIndex();
			} else if (item instanceof DateField) {
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				cal.setTime(((DateField) item).getDate());
				value = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE);
			}
			System.out.println("state " + item.getLabel() + " " + value);
		}

		public void commandAction(Command c, Item item) {
			// Any command other than Press or Open prints "Info". The form's Exit has no command
			// listener, so it never reaches here.
			System.out.println("item " + (c == fPress ? "Press" : c == fOpen ? "Open" : "Info"));
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	/** An item of four commands, narrowed once the form shows. */
	public static class Narrowed extends MIDlet implements ItemCommandListener, Runnable {
		Form fForm = new Form("Narrowed");
		StringItem fFile = new StringItem("File", "readme");

		protected void startApp() {
			String[] names = {"AAA", "BBB", "CCC", "DDD"};
			for (int i = 0; i < names.length; i++) {
				fFile.addCommand(new Command(names[i], Command.ITEM, 1));
			}
			fFile.setItemCommandListener(this);
			fForm.append(fFile);
			Display.getDisplay(this).setCurrent(fForm);
			new Thread(this).start();
		}

		public void run() {
			// Waits for the form plus 1.5 s so the test's arrow keys can highlight one of the
			// item's buttons first.
			MidletRun.waitUntilShown(fForm, 1500);
			// Width 70 with an unlocked height narrows the item after a button is already
			// selected; the later select must throw nothing.
			fFile.setPreferredSize(70, -1);
			System.out.println("narrowed");
		}

		public void commandAction(Command c, Item item) {
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	@Test
	public void aNarrowedItemKeepsNoSelectionOfAButtonItLost() throws Exception {
		// Two downs and two rights move the highlight onto the item's buttons. The 3000 ms sleep
		// lets the narrowing thread finish before select.
		MidletRun run = new MidletRun(fFolder.getRoot()).run(Narrowed.class,
			"key down", "key down", "key right", "key right", "sleep 3000", "key select");
		run.shows("narrowed");
		assertEquals(run.fOutput, -1, run.fOutput.indexOf("Exception"));
	}

	@Test
	public void eachItemTakesTheUsersChanges() throws Exception {
		// Each "key down" moves to the next item. Keys 1, x, 2 into the 3-digit numeric field give
		// "12" because x is refused. Right raises the gauge from 5 to 6, and "select 2" picks the
		// third popup entry. The three select lines set the date parts, which the test expects to
		// read 2022-6-1.
		MidletRun run = new MidletRun(fFolder.getRoot()).run(Items.class,
			"key down", "key select",
			"key down", "key 1", "key x", "key 2",
			"key down", "key right",
			"key down", "key select", "select 2",
			"key down", "key select", "select 12", "select 5", "select 0",
			"key down", "key 7",
			"key down", "menu Info");
		run.shows("item Press");
		run.shows("state N 12");
		run.shows("state G 6");
		run.shows("state P 2");
		run.shows("state D 2022-6-1");
		// Key 7 reaches the custom item as 55, the character code of '7'.
		run.shows("custom key 55");
		run.shows("part 5,2,10,4");
		// With the File item focused, the menu lists its commands ahead of the form's Exit.
		run.shows("menu: [Open, Info, Exit]");
		run.shows("item Info");
	}
}
