package javax.microedition.lcdui;

/**
 * Told when the user picks a command of a displayable.
 */
public interface CommandListener {
	public void commandAction(Command c, Displayable d);
}
