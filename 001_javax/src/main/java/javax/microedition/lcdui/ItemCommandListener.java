package javax.microedition.lcdui;

/**
 * Told when the user picks a command of an item.
 */
public interface ItemCommandListener {
	public void commandAction(Command c, Item item);
}
