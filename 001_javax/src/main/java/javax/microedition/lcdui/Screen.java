package javax.microedition.lcdui;

/**
 * The displayables laid out by the runtime: Form, List, TextBox and Alert. fFormPeer is the
 * peer that lays out their items.
 */
public abstract class Screen extends Displayable {
	FormPeer fFormPeer;

	Screen(String title) {
		super(title);
	}
}
