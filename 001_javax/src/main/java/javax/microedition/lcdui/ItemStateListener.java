package javax.microedition.lcdui;

/**
 * Told when the user changes the state of an item of a form.
 */
public interface ItemStateListener {
	public void itemStateChanged(Item item);
}
