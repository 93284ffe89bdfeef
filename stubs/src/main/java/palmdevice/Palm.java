/*
 * Part of the Palm device stand-in (stubs/): not the project's code. It plays the handheld: its
 * screen, windows, event queue, menus and storage, for the natives in the *Natives classes.
 */
package palmdevice;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * The device: a 160 x 160 screen, windows and bitmaps as int handles to images, and a queue of
 * Palm events fed by the lines of standard input (see the README).
 */
public class Palm {
	public static final int WIDTH = 160;
	public static final int HEIGHT = 160;

	/** Palm event types. */
	public static final int NIL = 0, PEN_DOWN = 1, PEN_UP = 2, PEN_MOVE = 3, KEY_DOWN = 4, WIN_ENTER = 5, MENU = 21, APP_STOP = 22,
		MENU_OPEN = 2049;
	public static final int MENU_KEY = 261, COMMAND_MASK = 8, AUTO_REPEAT = 0x40;

	/** One Palm event, as the natives read it. */
	public static class Event {
		public int type, chr, keyCode, modifiers, x, y, endX, endY, itemId, window;
		/** The label of the menu item that a menu event picks, found when the menu is open. */
		String label;
		/** Made from a line of input, rather than by the device itself. */
		boolean input;

		public Event(int type) {
			this.type = type;
		}
	}

	private static final Map<Integer, Object> gHandles = new HashMap<>();
	private static int gNextHandle = 1;

	/** The form whose window is the screen. */
	public static volatile int gScreenForm;

	private static final LinkedList<Object> gQueue = new LinkedList<>();
	private static Thread gReader;
	private static boolean gInputEnded;
	private static int gSelectAnswer = -2;
	private static boolean gSelectWaiting;
	/** True while the runtime waits for an event with none queued, with its screen up (or 3 s after the start). */
	private static boolean gIdle;
	private static final long START = System.currentTimeMillis();

	/** Menu items of each form: return id to label, and the form whose menu is being built. */
	private static final Map<Integer, TreeMap<Integer, String>> gMenus = new HashMap<>();
	public static int gMenuForm;

	private static long gIdleSince = -1;
	private static long gWaitUntil = -1;

	public static synchronized int put(Object o) {
		int handle = gNextHandle++;
		gHandles.put(handle, o);
		return handle;
	}

	public static synchronized Object get(int handle) {
		return gHandles.get(handle);
	}

	public static synchronized void remove(int handle) {
		gHandles.remove(handle);
	}

	public static BufferedImage image(int handle) {
		Object o = get(handle);
		return o instanceof BufferedImage ? (BufferedImage) o : null;
	}

	public static BufferedImage newImage(int width, int height) {
		BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		return image;
	}

	/** The device's file of the name: a relative name is in the storage directory. */
	public static File file(String name) {
		File file = new File(name);
		return file.isAbsolute() ? file : new File(storage(), name);
	}

	/** A name as a file name. */
	public static String encode(String name) {
		try {
			return URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** The name of a Palm database: at most 31 characters. */
	public static String dbName(String name) {
		return name.length() > 31 ? name.substring(0, 31) : name;
	}

	/** The storage directory of the Palm databases. */
	public static File storage() {
		File dir = new File(System.getProperty("palm.storage", "palm"));
		dir.mkdirs();
		return dir;
	}

	// ---------------------------------------------------------------- events

	/** Queues an event ahead of the input, as the OS does for its own events. */
	public static void sendFirst(Event e) {
		synchronized (gQueue) {
			gQueue.addFirst(e);
			gQueue.notifyAll();
		}
	}

	static void send(Event e) {
		e.input = true;
		synchronized (gQueue) {
			gQueue.addLast(e);
			gQueue.notifyAll();
		}
	}

	public static Event winEnter(int window) {
		Event e = new Event(WIN_ENTER);
		e.window = window;
		return e;
	}

	/** The form's window is entered again when a dialog closes. */
	public static void dialogClosed() {
		if (gScreenForm != 0) {
			sendFirst(winEnter(gScreenForm));
		}
	}

	static Event key(int chr, int modifiers) {
		Event e = new Event(KEY_DOWN);
		e.chr = chr;
		e.modifiers = modifiers;
		return e;
	}

	static Event pen(int type, int x, int y) {
		Event e = new Event(type);
		e.x = e.endX = x;
		e.y = e.endY = y;
		return e;
	}

	/**
	 * The next event for the event loop, or null when there is none after a short wait. What
	 * the input asks waits until the runtime is idle, as a user waits for the screen.
	 */
	public static Event next() {
		startReader();
		synchronized (gQueue) {
			if (gQueue.isEmpty() || gSelectWaiting) {
				gIdle = gQueue.isEmpty() && (gScreenForm != 0 || System.currentTimeMillis() - START > 3000);
				gQueue.notifyAll();
				try {
					gQueue.wait(20);
				} catch (InterruptedException e) {
				}
				gIdle = false;
			}
			if (gQueue.isEmpty() || gSelectWaiting) {
				return null;
			}
			Object head = gQueue.getFirst();
			long now = System.currentTimeMillis();
			if (head instanceof Event) {
				if (((Event) head).input && !settled(now, 100)) {
					return null;
				}
				// the application stops once the last key is released
				if (((Event) head).type == APP_STOP && keyReleasePending()) {
					return null;
				}
			} else if (((String[]) head)[0].equals("sleep")) {
				if (gWaitUntil < 0) {
					gWaitUntil = now + Integer.parseInt(((String[]) head)[1]);
				}
				if (now < gWaitUntil) {
					return null;
				}
			} else if (!settled(now, 200) || keyReleasePending()) {
				return null;
			}
			gWaitUntil = -1;
			gIdleSince = -1;
			gQueue.removeFirst();
			gQueue.notifyAll();
			if (head instanceof Event) {
				Event e = (Event) head;
				if (e.type == MENU_OPEN) {
					// an opening menu is made again from its resource, and the runtime adds its items
					setMenu(gScreenForm);
				}
				if (e.label != null && (e.itemId = menuItem(e.label)) == 0) {
					System.err.println("no menu item: " + e.label);
					return null;
				}
				return e;
			}
			String[] action = (String[]) head;
			if (action[0].equals("shot")) {
				shot(action[1]);
			} else if (action[0].equals("menu")) {
				pickMenuItem(action[1]);
			}
			return null;
		}
	}

	/** The menu key opens the menu, and the item of the label (if one is given) is picked. */
	private static void pickMenuItem(String label) {
		Event pick = null;
		if (label.length() > 0) {
			pick = new Event(MENU);
			pick.label = label;
		}
		openMenu(key(MENU_KEY, COMMAND_MASK), pick);
	}

	/**
	 * The key opens the menu, which the runtime fills as it opens; the form is entered again as
	 * the menu closes, and the pick (if any) follows, as Palm OS posts it.
	 */
	public static void openMenu(Event key, Event pick) {
		synchronized (gQueue) {
			if (pick != null) {
				gQueue.addFirst(pick);
			}
			gQueue.addFirst(winEnter(gScreenForm));
			gQueue.addFirst(key);
			gQueue.addFirst(new Event(MENU_OPEN));
			gQueue.notifyAll();
		}
	}

	/** True once no runnable was waiting for the time given (or after 3 s whatever happens). */
	private static boolean settled(long now, int time) {
		if (gWaitUntil < 0) {
			gWaitUntil = now + 3000;
		}
		if (pendingRunnables() > 0 || gScreenForm == 0) {
			gIdleSince = -1;
			return now > gWaitUntil;
		}
		if (gIdleSince < 0) {
			gIdleSince = now;
		}
		return now - gIdleSince >= time || now > gWaitUntil;
	}

	private static int pendingRunnables() {
		return (Integer) deviceField(null, "gSerialRunnablesSize", 0);
	}

	/** True while the last key press waits for the release that the runtime makes up. */
	private static boolean keyReleasePending() {
		Object thread = deviceField(null, "gKeyReleasedThread", null);
		return thread != null && (Boolean) deviceField(thread, "fSleeping", false);
	}

	private static Object deviceField(Object object, String name, Object otherwise) {
		try {
			Class<?> type = object == null ? Class.forName("com.ibm.ive.midp.Device") : object.getClass();
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(object);
		} catch (Exception e) {
			return otherwise;
		}
	}

	public static void shot(String file) {
		BufferedImage screen = image(gScreenForm);
		if (screen == null) {
			screen = newImage(WIDTH, HEIGHT);
		}
		try {
			File out = new File(file);
			if (out.getAbsoluteFile().getParentFile() != null) {
				out.getAbsoluteFile().getParentFile().mkdirs();
			}
			ImageIO.write(screen, "png", out);
		} catch (IOException e) {
			System.err.println("shot: " + e);
		}
	}

	// ---------------------------------------------------------------- input

	private static synchronized void startReader() {
		if (gReader != null) {
			return;
		}
		gReader = new Thread("palm input") {
			public void run() {
				readInput(new FileInputStream(FileDescriptor.in));
			}
		};
		gReader.setDaemon(true);
		gReader.start();
	}

	/**
	 * Reads a line only when the runtime waits for one or an open select box waits for its
	 * answer, so that the rest stays unread, for a suite it launches among others.
	 */
	static void readInput(InputStream in) {
		while (true) {
			synchronized (gQueue) {
				while (!(gSelectWaiting && gSelectAnswer == -2) && !(gQueue.isEmpty() && gIdle)) {
					try {
						gQueue.wait();
					} catch (InterruptedException e) {
					}
				}
			}
			String line = readLine(in);
			if (line == null) {
				synchronized (gQueue) {
					gInputEnded = true;
				}
				send(new Event(APP_STOP));
				return;
			}
			try {
				parse(line.trim());
			} catch (RuntimeException e) {
				System.err.println("bad input line: " + line);
			}
		}
	}

	private static String readLine(InputStream in) {
		StringBuilder line = new StringBuilder();
		try {
			int c;
			while ((c = in.read()) != -1 && c != '\n') {
				line.append((char) c);
			}
			if (c == -1 && line.length() == 0) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return line.toString();
	}

	static void parse(String line) {
		if (line.length() == 0 || line.startsWith("#")) {
			return;
		}
		String[] w = line.split("\\s+");
		String rest = line.substring(w[0].length()).trim();
		switch (w[0]) {
		case "key":
			if (keyChar(rest) == MENU_KEY) {
				action("menu", "");
			} else {
				send(key(keyChar(rest), 0));
			}
			break;
		case "repeat":
			send(key(keyChar(rest), AUTO_REPEAT));
			break;
		case "tap":
			send(pen(PEN_DOWN, Integer.parseInt(w[1]), Integer.parseInt(w[2])));
			send(pen(PEN_UP, Integer.parseInt(w[1]), Integer.parseInt(w[2])));
			break;
		case "drag":
			send(pen(PEN_DOWN, Integer.parseInt(w[1]), Integer.parseInt(w[2])));
			send(pen(PEN_MOVE, Integer.parseInt(w[3]), Integer.parseInt(w[4])));
			send(pen(PEN_UP, Integer.parseInt(w[3]), Integer.parseInt(w[4])));
			break;
		case "menu":
		case "shot":
		case "sleep":
			action(w[0], rest);
			break;
		case "select":
			answer(Integer.parseInt(w[1]));
			break;
		case "stop":
			send(new Event(APP_STOP));
			break;
		default:
			System.err.println("unknown input line: " + line);
		}
	}

	/**
	 * Answers the select box that is open and not answered yet, or that opens within 3 s (as one
	 * does on a key's release).
	 */
	private static void answer(int choice) {
		synchronized (gQueue) {
			long end = System.currentTimeMillis() + 3000;
			while (!(gSelectWaiting && gSelectAnswer == -2) && System.currentTimeMillis() < end) {
				try {
					gQueue.wait(50);
				} catch (InterruptedException e) {
				}
			}
			if (!(gSelectWaiting && gSelectAnswer == -2)) {
				System.err.println("select " + choice + ": no select box is open");
				return;
			}
			gSelectAnswer = choice;
			gQueue.notifyAll();
		}
	}

	/** Queues what the device does itself once the runtime is idle. */
	private static void action(String name, String argument) {
		synchronized (gQueue) {
			gQueue.addLast(new String[] {name, argument});
			gQueue.notifyAll();
		}
	}

	/** The Palm character of a key name, a single character or a character code. */
	static int keyChar(String name) {
		switch (name) {
		case "up": return 30;
		case "down": return 31;
		case "left": return 28;
		case "right": return 29;
		case "select": return 0x1700;
		case "backspace": return 8;
		case "menu": return MENU_KEY;
		}
		if (name.length() == 1) {
			return name.charAt(0);
		}
		return Integer.parseInt(name);
	}

	/**
	 * Waits for the answer of a select box of count choices: a "select n" line, or -1 at the end
	 * of input. An answer that is not one of the choices is refused. The box is modal: no event
	 * is taken from the queue while it is open, and the form's window is entered again before the
	 * events that follow.
	 */
	public static int awaitSelection(int count) {
		synchronized (gQueue) {
			gSelectWaiting = true;
			gSelectAnswer = -2;
			gQueue.notifyAll();
			try {
				while (gSelectAnswer == -2 && !gInputEnded) {
					try {
						gQueue.wait();
					} catch (InterruptedException e) {
					}
					if (gSelectAnswer != -2 && (gSelectAnswer < 0 || gSelectAnswer >= count)) {
						System.err.println("select " + gSelectAnswer + ": no such choice");
						gSelectAnswer = -2;
					}
				}
			} finally {
				dialogClosed();
				gSelectWaiting = false;
			}
			return gSelectAnswer == -2 ? -1 : gSelectAnswer;
		}
	}

	// ---------------------------------------------------------------- menus

	public static synchronized void setMenu(int form) {
		gMenuForm = form;
		gMenus.put(form, new TreeMap<Integer, String>());
	}

	public static synchronized void addMenuItem(int returnId, String text) {
		TreeMap<Integer, String> menu = gMenus.get(gMenuForm);
		if (menu == null) {
			setMenu(gMenuForm);
			menu = gMenus.get(gMenuForm);
		}
		menu.put(returnId, text);
	}

	public static synchronized void hideMenuItem(int id) {
		TreeMap<Integer, String> menu = gMenus.get(gMenuForm);
		if (menu != null) {
			menu.remove(id);
		}
	}

	/** The labels of the screen's menu, separators left out. */
	public static synchronized List<String> menuLabels() {
		List<String> labels = new ArrayList<>();
		TreeMap<Integer, String> menu = gMenus.get(gScreenForm);
		if (menu != null) {
			for (String label : menu.values()) {
				if (!label.equals("-")) {
					labels.add(label);
				}
			}
		}
		return labels;
	}

	static synchronized int menuItem(String label) {
		TreeMap<Integer, String> menu = gMenus.get(gScreenForm);
		if (menu != null) {
			for (Map.Entry<Integer, String> item : menu.entrySet()) {
				if (item.getValue().equals(label)) {
					return item.getKey();
				}
			}
		}
		return 0;
	}
}
