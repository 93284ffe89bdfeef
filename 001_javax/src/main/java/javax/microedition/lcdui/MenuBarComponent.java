package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.Event;
import com.ibm.ive.midp.FastVector;
import com.ibm.ive.midp.MsgDrawnPalm;

/*
 * Maps the commands of a displayable onto the native form menus. The commands are grouped by type
 * into three menus. If any menu holds too many items, the commands are instead shown in a List.
 */
class MenuBarComponent extends DisplayableComponent {

	static final int MENU_BAR_HEIGHT = 25; // height of the menu bar
	static final int MENU_ITEM_MAX_LENGTH = 70;

	/**
	 * Base ids of the three native menus, indexed like MENU_TYPES. Each menu's items and
	 * separators take consecutive ids from its base.
	 */
	static final int[] MENU_ITEM_IDS = { DisplayPeer.MENU_PRIMARY_ITEM_ID, DisplayPeer.MENU_HELP_ITEM_ID,
		DisplayPeer.MENU_NAVIGATION_ITEM_ID };
	/**
	 * Command types for each menu, in menu order. Each type is also used as type - 1 to index
	 * fCommandVectors, so types must lie in 1 to 8.
	 */
	static final int[][] MENU_TYPES = {
			{ Command.OK, Command.SCREEN, Command.ITEM, Command.EXIT },
			{ Command.HELP },
			{ Command.BACK, Command.CANCEL, Command.STOP } };

	boolean fShowing = false;
	int fMenuBar;

	// if true we don't use native menus but force show them using a list
	boolean fUseList = false;
	/**
	 * For each menu, one slot per gap between consecutive types. A slot holds the separator's
	 * position in that menu, or -1 when unused.
	 */
	int[][] fSeparatorIndex = new int[MENU_TYPES.length][];
	FastVector[] fCommandVectors;
        
	/*
	 * Maximum number of items (including separators) a native menu may hold.
	 */
	static final int MAX_MENU_ITEMS = 13;

	static native void setFormMenu(int form, int menuResourceID);

	/**
	 * Constructor for MenuBarComponent.
	 */

	public MenuBarComponent(DisplayablePeer displayablePeer) {
		super(displayablePeer);
		setFormMenu(fDisplayablePeer.fDisplay.fPeer.fOnScreenForm,
				Device.gMenuID);

		updateItems();
	}

	void dispose() {
		Device.gOverrideMenuHandling = false;
	}

	boolean isShowing() {
		return fShowing;
	}

	native void enqueueKeyEvent(int type, int scanCode, int modifiers);

	void show() {

		if (fUseList) {
			displayList();
		} else {
			// we simulate this by sending the form the right key so that it
			// activates the real menu
			enqueueKeyEvent(261, 0, 8);
		}
	}

	void showNotify() {
		fShowing = true;
		updateItems();
	}

	native void hideMenuItem(int id);

	static native void addMenuItem(int id, int returnID, byte state, String text);

	void updateItems() {

		FastVector commands = fDisplayablePeer.fDisplayable.fCommands;
		if (commands == null)
			return;

		if (commands.size() == 0) {
			hideMenuItem(DisplayPeer.MENU_PRIMARY_ITEM_ID);
			hideMenuItem(DisplayPeer.MENU_HELP_ITEM_ID);
			hideMenuItem(DisplayPeer.MENU_NAVIGATION_ITEM_ID);
			// Cleared so that displayList returns without showing anything.
			fCommandVectors = null;
			return;
		}

		for (int i = 0; i < fSeparatorIndex.length; i++) {
			fSeparatorIndex[i] = new int[MENU_TYPES[i].length - 1];
			for (int j = 0; j < fSeparatorIndex[i].length; j++) {
				fSeparatorIndex[i][j] = -1;
			}
		}

		// create an array of command vectors. We sort the vectors according the
		// type. That way
		// we can read out all the commands that belong to a specific type
		// without any loops.
		fCommandVectors = new FastVector[8];

		for (int i = 0; i < fCommandVectors.length; i++) {
			fCommandVectors[i] = fDisplayablePeer.fDisplayable.getSortedCommands(
					commands, new int[] { i + 1 });
		}
		// a form's item menu, the commands of the focused item, joins the item commands
		fCommandVectors[Command.ITEM - 1].addAll(fDisplayablePeer.fDisplayable.getSortedCommands(
				commands, new int[] { Form.ITEM_COMMAND }));

		int separatorArrayIndex = 0;

		// menuVectors[][] holds all the commands of the different menus
		FastVector[][] menuVectors = new FastVector[MENU_TYPES.length][];

		// menuSize[] holds the total size of the individual menus.
		int[] menuSize = new int[MENU_TYPES.length];

		// calculate the menu sizes for the different menus.
		for (int i = 0; i < MENU_TYPES.length; i++) {
			// create the command vectors for different menu types
			menuVectors[i] = new FastVector[MENU_TYPES[i].length];
			for (int j = 0; j < menuVectors[i].length; j++) {
				menuVectors[i][j] = fCommandVectors[MENU_TYPES[i][j] - 1];
			}

			menuSize[i] = 0;
			separatorArrayIndex = 0;

			for (int j = 0; j < menuVectors[i].length; j++) {
				int type1Size = menuVectors[i][j].size();
				menuSize[i] += type1Size;
				// inserting a separator in case we don't use the list
				int type2Size = (j + 1 < menuVectors[i].length) ? menuVectors[i][j + 1]
						.size()
						: -1;
				// we add separator if we have at least one command of each types
				// between the separator.
				if (menuSize[i] > 0 && type2Size > 0) {
					// Records the separator's position, then counts the separator as an item.
					// Example: OK 2, SCREEN 0, ITEM 1, EXIT 1 give separators at 2 and 4 and a
					// menu size of 6.
					fSeparatorIndex[i][separatorArrayIndex++] = menuSize[i]++;
				}
			}
		}

		// try putting all commands into the menu
		fUseList = false;
		for (int i = 0; i < menuSize.length; i++) {
			// One menu over the limit switches all commands to the list.
			if (menuSize[i] > MAX_MENU_ITEMS) {
				fUseList = true;
				break;
			}
		}

		if (!fUseList) {
			Device.gOverrideMenuHandling = false;
			// try to add each item to the menu
			String separatorString = new String("-");
			int previousItem;

			for (int i = 0; i < MENU_TYPES.length; i++) {
				separatorArrayIndex = 0;
				previousItem = MENU_ITEM_IDS[i];
				for (int j = 0; j < menuVectors[i].length; j++) {
					for (int k = 0; k < menuVectors[i][j].size(); k++) {
						Command c = (Command) menuVectors[i][j].elementAt(k);
						String label = c.fLabel;
						if (c.fLongLabel != null)
							label = c.fLongLabel;

						// Arguments are evaluated left to right, so the id is the current value
						// and the second argument is one higher. Separators take an id too, which
						// dispatchMenuSelection subtracts again.
						addMenuItem(previousItem++, previousItem,
									(byte) 0, label);
					}

					// add a separator after a non-empty group if one was reserved for it
					if (menuVectors[i][j].size() > 0
							&& separatorArrayIndex < fSeparatorIndex[i].length) {
						if (fSeparatorIndex[i][separatorArrayIndex] != -1) {
							addMenuItem(previousItem++, previousItem,
									(byte) 0, separatorString);
							separatorArrayIndex++;
						}
					}
				}
			}
		} else {
			Device.gOverrideMenuHandling = true;
		}
		hideMenuItem(DisplayPeer.MENU_PRIMARY_ITEM_ID);
		hideMenuItem(DisplayPeer.MENU_HELP_ITEM_ID);
		hideMenuItem(DisplayPeer.MENU_NAVIGATION_ITEM_ID);
	}

	/*
	 * called when the commands have changed; reinstalls the form menu and rebuilds the items
	 */
	void update() {
		setFormMenu(fDisplayablePeer.fDisplay.fPeer.fOnScreenForm,
				Device.gMenuID);
		updateItems();
	}

	void hideNotify() {
		fShowing = false;
	}

	void handlePointerEvent(Event evt) {
		// no-op, menu bar is static
	}

	int getMinimumWidth() {
		return Device.getDisplayWidth();
	}

	int getMinimumHeight() {
		return MENU_BAR_HEIGHT;
	}

	void paint(Graphics g) {
		// no-op, menu bar is static
	}

	/*
	 * maps the selected menu item id back to the command it stands for and sends that command
	 */
	void dispatchMenuSelection(Event evt) {

		// this is the actual index
		int mappingIndex = evt.fSelectionIndex;
		FastVector commands = fDisplayablePeer.fDisplayable.fCommands;

		for (int i = MENU_TYPES.length - 1; i >= 0; i--) {

			// Menus are tried from the highest base down, so the first base not above the id
			// selects the menu.
			if (evt.fSelectionIndex >= MENU_ITEM_IDS[i]) {
				mappingIndex -= MENU_ITEM_IDS[i];
				if (!fUseList) {
					// consider the separators if not using a list
					for (int j = fSeparatorIndex[i].length - 1; j >= 0; j--) {
						// Only native menus contain separators. Example: with separators at 2 and
						// 4, id 7005 gives index 5, then 3 after both are passed, which is the
						// EXIT command in the example above.
						if (fSeparatorIndex[i][j] != -1
								&& mappingIndex >= fSeparatorIndex[i][j]) {
							mappingIndex--;
						}
					}
				}

				// check which command in the vector we are using
				// it is important that this starts counting from the top of the
				// menu
				for (int j = 0; j < MENU_TYPES[i].length; j++) {
					if (mappingIndex < fCommandVectors[MENU_TYPES[i][j] - 1].size()) {
						Command c = (Command) fCommandVectors[MENU_TYPES[i][j] - 1]
								.elementAt(mappingIndex);
						if (commands.contains(c)) {
							fDisplayablePeer.fDisplayable.sendCommand(c);
						} else {
							// a command of the focused item: the item menu, index 2 of a form's strategy
							fDisplayablePeer.fDisplayable.commandPressed(c, 2);
						}
						return;
					} else {
						mappingIndex -= fCommandVectors[MENU_TYPES[i][j] - 1]
								.size();
					}
				}
			}
		}
	}

	/*
	 * shows all commands in an implicit list with a cancel command and dispatches the chosen one.
	 */
	void displayList() {
		if (fCommandVectors == null) {
			return;
		}
		final Display display = fDisplayablePeer.fDisplay;
		final Displayable displayable = fDisplayablePeer.fDisplayable;

		// create a list with all the items
		final List list = new List(displayable.getTitle(),
				Choice.IMPLICIT);
		final Command cancel = new Command(MsgDrawnPalm
				.getString("MenuBarComponent.CancelCommandLabel"),
				Command.SCREEN, 0);

		int[] menuLength = new int[MENU_TYPES.length];
		int[] startIndex = new int[MENU_TYPES.length];

		// calculate the menu sizes for the different menus
		for (int i = 0; i < menuLength.length; i++) {
			menuLength[i] = 0;
			for (int j = 0; j < MENU_TYPES[i].length; j++) {
				for (int k = 0; k < fCommandVectors[MENU_TYPES[i][j] - 1]
						.size(); k++) {
					Command c = (Command) fCommandVectors[MENU_TYPES[i][j] - 1]
							.elementAt(k);
					String label = c.fLabel;
					if (c.fLongLabel != null)
						label = c.fLongLabel;
					// List rows follow menus 0, 1, 2, with type order inside each, matching the
					// order dispatchMenuSelection counts in.
					list.append(label, null);
				}
				menuLength[i] += fCommandVectors[MENU_TYPES[i][j] - 1].size();
			}
		}
		/*
		 * calculate the start index of each submenu within the list
		 */
		for (int i = 0; i < startIndex.length; i++) {
			// -1 marks an empty menu, which the listener skips. Example: lengths 3, 0, 2 give
			// starts 0, -1, 3.
			startIndex[i] = -1;
			if (menuLength[i] > 0) {
				startIndex[i] = 0;
				for (int j = 0; j <= i - 1; j++) {
					startIndex[i] += menuLength[j];
				}

			}
		}

		final int[] finalStartIndex = startIndex;
		// finish list
		list.addCommand(cancel);
		list.setCommandListener(new CommandListener() {

			public void commandAction(Command command, Displayable screen) {
				if (command == cancel) {
					display.fPeer.setCurrent(displayable);
					return;
				}

				// if its not cancel we want to figure out what command to
				// invoke
				Event evt = new Event(Event.MENU_SELECTED);
				evt.fSelectionIndex = list.getSelectedIndex();

				// this is for finding out to which submenu we belong

				for (int i = finalStartIndex.length - 1; i >= 0; i--) {
					if (finalStartIndex[i] != -1
							&& evt.fSelectionIndex >= finalStartIndex[i]) {
						// Turns the row into a menu id. Row 4 with starts 0, -1, 3 becomes 9001,
						// the second command of the third menu.
						evt.fSelectionIndex += MENU_ITEM_IDS[i]
								- finalStartIndex[i];
						break;
					}
				}
				display.fPeer.setCurrent(displayable);
				dispatchMenuSelection(evt);

			}
		});

		display.fPeer.setCurrent(list);
	}
}
