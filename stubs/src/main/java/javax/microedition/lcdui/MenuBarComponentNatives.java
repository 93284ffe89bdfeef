/*
 * Part of the Palm device stand-in (stubs/): not the project's code. The form menus, kept by
 * palmdevice.Palm so that an input line can pick an item by its label.
 */
package javax.microedition.lcdui;

import palmdevice.Palm;

public class MenuBarComponentNatives {
	public static void setFormMenu(int form, int menuResourceID) {
		Palm.setMenu(form);
	}

	/** Adding an item that is there already replaces it. */
	public static void addMenuItem(int id, int returnID, byte state, String text) {
		Palm.addMenuItem(returnID, text);
	}

	public static void hideMenuItem(MenuBarComponent menu, int id) {
		Palm.hideMenuItem(id);
	}

	/** The menu key opens the menu, which the runtime fills as it opens and the device closes again at once. */
	public static void enqueueKeyEvent(MenuBarComponent menu, int chr, int keyCode, int modifiers) {
		Palm.Event key = new Palm.Event(Palm.KEY_DOWN);
		key.chr = chr;
		key.keyCode = keyCode;
		key.modifiers = modifiers;
		Palm.openMenu(key, null);
	}
}
