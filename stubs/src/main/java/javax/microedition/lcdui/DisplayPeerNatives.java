/*
 * Part of the Palm device stand-in (stubs/): not the project's code. Forms and windows of the
 * display; a form's window is the form itself, and the newest form is the screen.
 */
package javax.microedition.lcdui;

import palmdevice.Palm;

public class DisplayPeerNatives {
	public static void initColors() {
		DisplayPeer.COLOR_DISPLAYABLE_ALERT_BACKGROUND_RGB = 0xFFFFFF;
		DisplayPeer.COLOR_DISPLAYABLE_ALERT_BORDER_RGB = 0x000000;
		DisplayPeer.COLOR_DISPLAYABLE_FORM_BACKGROUND_RGB = 0xFFFFFF;
		DisplayPeer.COLOR_DISPLAYABLE_FORM_BORDER_RGB = 0x000000;
		DisplayPeer.COLOR_DISPLAYABLE_BACKGROUND_RGB = 0xFFFFFF;
		DisplayPeer.COLOR_DISPLAYABLE_BORDER_RGB = 0x000000;
		DisplayPeer.COLOR_BACKGROUND_RGB = 0xFFFFFF;
		DisplayPeer.COLOR_BORDER_RGB = 0x000000;
		DisplayPeer.COLOR_FOREGROUND_RGB = 0x000000;
		DisplayPeer.COLOR_HIGHLIGHTED_BACKGROUND_RGB = 0x2C0088;
		DisplayPeer.COLOR_HIGHLIGHTED_FOREGROUND_RGB = 0xFFFFFF;
		DisplayPeer.COLOR_TEXT_HIGHLIGHT_RGB = 0x2C0088;
		DisplayPeer.COLOR_TEXT_HIGHLIGHT_FOREGROUND_RGB = 0xFFFFFF;
	}

	public static int getFormWindow(int form) {
		return form;
	}

	public static char convertToUnicode(int keyCode) {
		return (char) keyCode;
	}

	public static boolean isGSIEnabled() {
		return false;
	}

	public static void enableGSI(boolean enable) {
	}

	public static void setGSILocation(int x, int y) {
	}

	public static int createOffscreenWindow(int width, int height) {
		return Palm.put(Palm.newImage(width, height));
	}

	/** The new form becomes the screen, and the OS sends its window-enter event. */
	public static int createForm(DisplayPeer peer, int width, int height) {
		int form = Palm.put(Palm.newImage(width, height));
		Palm.gScreenForm = form;
		Palm.sendFirst(Palm.winEnter(form));
		return form;
	}

	public static void disposeForm(DisplayPeer peer, int form) {
		Palm.remove(form);
	}

	public static void disposeWindow(DisplayPeer peer, int window) {
		Palm.remove(window);
	}

	public static int setDrawWindow(int window) {
		int old = GraphicsNatives.gDrawWindow;
		GraphicsNatives.gDrawWindow = window;
		return old;
	}

	public static void startNetworkActivityIndicator(DisplayPeer peer, int id) {
	}

	public static void stopNetworkActivityIndicator(DisplayPeer peer, int id) {
	}
}
