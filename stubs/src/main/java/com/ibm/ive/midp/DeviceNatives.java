/*
 * Part of the Palm device stand-in (stubs/): not the project's code. The natives of Device,
 * played on the device model of palmdevice.Palm.
 */
package com.ibm.ive.midp;

import java.io.PrintStream;
import java.lang.reflect.Field;

import palmdevice.Palm;

public class DeviceNatives {
	private static int gCoordinateSystem = 72;

	/** Sets the screen facts as the Palm native did, and returns the lcdui environment handle. */
	public static int init() {
		set("gScreenWidth", Palm.WIDTH);
		set("gScreenHeight", Palm.HEIGHT);
		set("gColorDepth", 16);
		set("gIsColor", true);
		set("gKeyRepeatDelay", 300);
		set("gDisplayDensity", 72);
		set("gDensityMultiplier", 1);
		set("gPalmAlarmSoundEnabled", true);
		set("gPalmSystemSoundEnabled", true);
		return Palm.put("lcdui env");
	}

	private static void set(String name, Object value) {
		try {
			Field f = Device.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static int createEvent() {
		return Palm.put(new Palm.Event(Palm.NIL));
	}

	public static void freePointer(int pointer) {
		Palm.remove(pointer);
	}

	private static Palm.Event event(int pointer) {
		return (Palm.Event) Palm.get(pointer);
	}

	/** No event once the runtime has freed the event buffer, as it does while it exits. */
	public static int getNextEvent(int pointer) {
		Palm.Event next = Palm.next();
		Palm.Event e = event(pointer);
		if (e == null) {
			return Palm.NIL;
		}
		if (next == null) {
			e.type = Palm.NIL;
			return Palm.NIL;
		}
		e.type = next.type;
		e.chr = next.chr;
		e.keyCode = next.keyCode;
		e.modifiers = next.modifiers;
		e.x = next.x;
		e.y = next.y;
		e.endX = next.endX;
		e.endY = next.endY;
		e.itemId = next.itemId;
		e.window = next.window;
		return e.type;
	}

	public static boolean handleSystemEvent(int pointer) {
		return false;
	}

	/** The menu key opens the form's menu, which shows its items. */
	public static boolean handleMenuEvent(int pointer) {
		Palm.Event e = event(pointer);
		if (e.type == Palm.KEY_DOWN && e.chr == Palm.MENU_KEY && !Device.gOverrideMenuHandling) {
			System.out.println("menu: " + Palm.menuLabels());
			return true;
		}
		return false;
	}

	public static int getEventDataKeyDownChr(int pointer) {
		return event(pointer).chr;
	}

	public static int getEventDataKeyDownKeyCode(int pointer) {
		return event(pointer).keyCode;
	}

	public static int getEventDataKeyDownModifiers(int pointer) {
		return event(pointer).modifiers;
	}

	public static int getEventScreenX(int pointer) {
		return event(pointer).x;
	}

	public static int getEventScreenY(int pointer) {
		return event(pointer).y;
	}

	public static int getEventDataPenUpEndX(int pointer) {
		return event(pointer).endX;
	}

	public static int getEventDataPenUpEndY(int pointer) {
		return event(pointer).endY;
	}

	public static int getEventDataMenuItemID(int pointer) {
		return event(pointer).itemId;
	}

	public static int getEventDataWinEnterEnterWindow(int pointer) {
		return event(pointer).window;
	}

	public static int getEventDataWinExitExitWindow(int pointer) {
		return event(pointer).window;
	}

	public static void dispatchFormEvent(int pointer) {
	}

	public static void flushPenQueue() {
	}

	public static void getNewWidthAndHeight(int[] result) {
		result[0] = Palm.WIDTH;
		result[1] = Palm.HEIGHT;
	}

	public static void unregisterAiaEvents() {
	}

	public static boolean hasHawkeye() {
		return false;
	}

	public static boolean hasFiveWayNav() {
		return false;
	}

	public static boolean isTreo600() {
		return false;
	}

	public static boolean pressAndHoldCapitalization() {
		return false;
	}

	public static void setInputAreaState(boolean enable, boolean hide) {
	}

	public static boolean getInputAreaShown() {
		return false;
	}

	public static boolean getTriggerEnabled() {
		return false;
	}

	public static boolean isPortraitOrientation() {
		return true;
	}

	/** Message boxes print their text and are dismissed at once. */
	public static void nativeMessageBox(String title, String message, String button1, String button2, String title2,
			String message2, String message2Label1, String message2Label2, int x, int y, int width, int height) {
		System.out.println("[" + title + "] " + message);
		Palm.dialogClosed();
	}

	/** Select boxes print their choices and wait for a "select n" input line. */
	public static int nativeSelectBox(String title, String message, String[] choices, int defaultValue, String button) {
		System.out.println("[" + title + "] " + message);
		for (int i = 0; i < choices.length; i++) {
			System.out.println("  " + i + (i == defaultValue ? " * " : "   ") + choices[i]);
		}
		return Palm.awaitSelection(choices.length);
	}

	public static void callThrowablePrintStackTrace(Throwable t, PrintStream ps) {
		t.printStackTrace(ps);
	}

	public static int setCoordinateSystem(int coordinateSystem) {
		int old = gCoordinateSystem;
		gCoordinateSystem = coordinateSystem;
		return old;
	}

	public static int getCoordinateSystem() {
		return gCoordinateSystem;
	}

	/** The speaker, the vibrator and the backlight say what they do on standard output. */
	public static void playSoundImpl(int type) {
		System.out.println("sound: " + type);
	}

	public static boolean vibrate(int duration) {
		System.out.println("vibrate: " + duration + " ms");
		return true;
	}

	public static boolean flashBacklight(int duration) {
		System.out.println("backlight: " + duration + " ms");
		return true;
	}

	public static void processRequest(String request) {
		System.out.println("platform request: " + request);
	}

	public static void disposeLcduiEnv(int env) {
		Palm.remove(env);
	}
}
