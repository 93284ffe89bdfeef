package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.midlet.MIDlet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules a Form rests on: layout, traversal and text entry, through AppManager.
 */
public class FormRulesTest {
	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	static Image square(int color, int size) {
		Image image = Image.createImage(size, size);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, size, size);
		return image;
	}

	/** Rows of coloured squares and one text. */
	public static class Layout extends MIDlet {
		protected void startApp() {
			Form form = new Form(null);
			int shrink = Item.LAYOUT_2 | Item.LAYOUT_SHRINK;
			form.append(new ImageItem(null, square(0xFF0000, 10), shrink | Item.LAYOUT_RIGHT, null));
			form.append(new ImageItem(null, square(0x00FFFF, 10), shrink | Item.LAYOUT_RIGHT, null));
			form.append("left");
			ImageItem wide = new ImageItem(null, square(0x0000FF, 10), Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_BEFORE, null);
			wide.setPreferredSize(80, -1);
			form.append(wide);
			form.append(new ImageItem(null, square(0x00FF00, 10), shrink, null));
			Spacer tall = new Spacer(10, 40);
			tall.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_BEFORE);
			form.append(tall);
			form.append(new ImageItem(null, square(0xFF00FF, 10), shrink | Item.LAYOUT_VCENTER, null));
			form.append(new ImageItem(null, square(0xFFFF00, 10), shrink | Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_BEFORE, null));
			Display.getDisplay(this).setCurrent(form);
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	/** A choice group and two text fields, changed from the menu, that print each change. */
	public static class Entry extends MIDlet implements ItemStateListener, CommandListener {
		ChoiceGroup fChoice = new ChoiceGroup("E", Choice.EXCLUSIVE, new String[] {"a", "b"}, null);
		TextField fText = new TextField("T", "hello", 8, TextField.ANY);
		Command fShort = new Command("Short", Command.SCREEN, 1);
		Command fEmpty = new Command("Empty", Command.SCREEN, 2);

		protected void startApp() {
			Form form = new Form("Entry");
			form.append(fChoice);
			form.append(fText);
			form.append(new TextField("U", "", 3, TextField.NUMERIC));
			form.setItemStateListener(this);
			form.addCommand(fShort);
			form.addCommand(fEmpty);
			form.setCommandListener(this);
			Display.getDisplay(this).setCurrent(form);
		}

		public void itemStateChanged(Item item) {
			if (item instanceof TextField) {
				TextField text = (TextField) item;
				System.out.println(item.getLabel() + " " + text.getString() + " " + text.getCaretPosition());
			} else {
				System.out.println(item.getLabel() + " " + ((ChoiceGroup) item).getSelectedIndex());
			}
		}

		public void commandAction(Command c, Displayable d) {
			if (c == fShort) {
				fText.setString("ab");
			} else {
				fChoice.deleteAll();
			}
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	/** A date and time, a text, an item whose default command goes, and a text of a blank row. */
	public static class Parts extends MIDlet implements ItemStateListener, ItemCommandListener, CommandListener {
		StringItem fPlain = new StringItem(null, "plain");

		protected void startApp() {
			Form form = new Form("Parts");
			DateField date = new DateField("D", DateField.DATE_TIME, TimeZone.getTimeZone("GMT"));
			date.setDate(new Date(1579046400000L));
			form.append(date);
			form.append(new TextField("T", "ab", 10, TextField.ANY));
			fPlain.setDefaultCommand(new Command("Press", Command.ITEM, 1));
			fPlain.setItemCommandListener(this);
			form.append(fPlain);
			StringItem rows = new StringItem(null, "a\n\nmore");
			rows.setPreferredSize(-1, 30);
			form.append(rows);
			form.addCommand(new Command("Plain", Command.SCREEN, 1));
			form.setCommandListener(this);
			form.setItemStateListener(this);
			Display.getDisplay(this).setCurrent(form);
		}

		public void itemStateChanged(Item item) {
			if (item instanceof TextField) {
				System.out.println(item.getLabel() + " " + ((TextField) item).getString());
			} else {
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				cal.setTime(((DateField) item).getDate());
				System.out.println(item.getLabel() + " " + cal.get(Calendar.HOUR_OF_DAY));
			}
		}

		public void commandAction(Command c, Item item) {
			System.out.println("item " + c);
		}

		public void commandAction(Command c, Displayable d) {
			fPlain.setDefaultCommand(null);
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	@Test
	public void partsOfItemsTakeWhatTheUserPoints() throws Exception {
		MidletRun run = new MidletRun(fFolder.getRoot()).run(Parts.class,
			"key down", "tap 80 26", "select 3", "select 0", "key select", "select 4", "select 0",
			"tap 60 48", "key backspace", "key 1310",
			"menu Plain", "tap 20 70");
		// the time part tapped is the part select edits
		run.shows("D 3");
		run.shows("D 4");
		// an item whose default command went is plain
		assertEquals(-1, run.fOutput.indexOf("item"));
		// capitalizing after a backspace changes nothing
		run.shows("T a");
		assertEquals(run.fOutput, -1, run.fOutput.indexOf("T a\nT"));
		// a blank last row is laid out
		assertEquals(run.fOutput, -1, run.fOutput.indexOf("Exception"));
	}

	@Test
	public void traversalAndTextEntryFollowTheRules() throws Exception {
		MidletRun run = new MidletRun(fFolder.getRoot()).run(Entry.class,
			"key right", "key down", "key select",
			"menu Empty", "key down",
			"key right", "key right", "key X", "key backspace",
			"tap 100 48", "key Y", "key 1", "key 2", "key 3",
			"menu Short", "key c",
			"key down", "key a", "key 4");
		// without focus, right goes to the first item; down leaves a group emptied while focused
		run.shows("E 1");
		// the caret moves with arrows, backspace and the pen; the maximum size holds
		run.shows("T heXllo 3");
		run.shows("T hello 2");
		run.shows("T helloY 6");
		run.shows("T helloY12 8");
		assertEquals(-1, run.fOutput.indexOf("helloY123"));
		// a shorter text set by the application puts the caret at its end
		run.shows("T abc 3");
		// a numeric field refuses letters
		run.shows("U 4 1");
		assertEquals(-1, run.fOutput.indexOf("U a"));
	}

	/** The first point of the colour, scanning rows from the top, as x * 1000 + y. */
	static int find(BufferedImage screen, int color) {
		for (int y = 0; y < 160; y++) {
			for (int x = 0; x < 160; x++) {
				if ((screen.getRGB(x, y) & 0xFFFFFF) == color) {
					return x * 1000 + y;
				}
			}
		}
		return -1;
	}

	@Test
	public void itemsAreAlignedAsTheirLayoutSays() throws Exception {
		MidletRun run = new MidletRun(fFolder.getRoot()).run(Layout.class, "shot layout.png");
		BufferedImage screen = run.shot("layout.png");
		// right-aligned in the Form's order, and the text without LAYOUT_2 is left-aligned on a
		// row of its own
		assertEquals(143007, find(screen, 0x00FFFF));
		assertEquals(66007, find(screen, 0xFF0000));
		assertEquals(28, find(screen, 0x000000) % 1000);
		// the preferred width of the blue item holds the green one 80 pixels on
		assertEquals(7048, find(screen, 0x0000FF));
		assertEquals(87048, find(screen, 0x00FF00));
		// vertically centred beside a 40 pixel spacer, centred on a row of its own
		assertEquals(17080, find(screen, 0xFF00FF));
		assertEquals(75115, find(screen, 0xFFFF00));
	}
}
