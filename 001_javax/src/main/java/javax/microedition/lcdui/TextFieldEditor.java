package javax.microedition.lcdui;

/**
 * Opens the keyboard for the text peer that has the focus, fTextPeer. This device has no
 * on-screen keyboard: its text is typed with key events, so the keyboard keys change nothing.
 */
class TextFieldEditor {
	static TextPeer fTextPeer;

	static void editText(int keyCode) {
	}
}
