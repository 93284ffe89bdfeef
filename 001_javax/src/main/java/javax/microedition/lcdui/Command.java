/*
 * Holds a command's labels, type and priority. The constructor requires a non-null short label and
 * a type from SCREEN to ITEM; the long label may be null and the priority may be any int.
 */
package javax.microedition.lcdui;

/**
 * An action the user can pick: its label, an optional long label, its type and priority.
 */
public class Command {
	public static final int SCREEN = 1;
	public static final int BACK = 2;
	public static final int CANCEL = 3;
	public static final int OK = 4;
	public static final int HELP = 5;
	public static final int STOP = 6;
	public static final int EXIT = 7;
	public static final int ITEM = 8;

	String fLabel;
	String fLongLabel;
	int fCommandType;
	int fPriority;

	public Command(String label, int commandType, int priority) {
		// Delegates with a null long label, so the same checks apply.
		this(label, null, commandType, priority);
	}

	public Command(String shortLabel, String longLabel, int commandType, int priority) {
		if (shortLabel == null) {
			throw new NullPointerException();
		}
		// Types are the consecutive values 1 to 8, so a range check is enough; for example 0 or 9
		// throws.
		if (commandType < SCREEN || commandType > ITEM) {
			throw new IllegalArgumentException();
		}
		fLabel = shortLabel;
		fLongLabel = longLabel;
		fCommandType = commandType;
		// Priority is stored without a range check, so negative values are kept.
		fPriority = priority;
	}

	public int getCommandType() {
		return fCommandType;
	}

	public int getPriority() {
		return fPriority;
	}
}
