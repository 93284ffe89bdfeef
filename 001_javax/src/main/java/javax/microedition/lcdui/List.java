package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

/**
 * List represents a list of choices for the user to select from. List is a Choice; the element management is
 * delegated to a ChoiceImpl. List is a Screen, so it can have a Title, Commands, and a CommandListener and can be
 * moved to the foreground by a call to Display.setCurrent(Displayable).
 * <p>
 * All public methods synchronize on the library lock before touching the underlying choice.
 * 
 * @see Display#setCurrent(Displayable)
 * @see Choice
 */
public class List extends Screen implements Choice {
	/**
	 * Shared default select command. It is compared by identity, so removeCommand and
	 * setSelectCommand recognise only this exact instance.
	 */
	public static final Command SELECT_COMMAND = new Command("", Command.SCREEN, 0);

    /**
     * Holds the elements and the selection. It stays null after the package constructor until the
     * caller assigns it, and every public method dereferences it.
     */
    ChoiceImpl fChoice;
	private Command fSelectCommand = SELECT_COMMAND;

    /**
     *  Create a new, empty list, specifying the list type (Choice.IMPLICIT, Choice.EXCLUSIVE or Choice.MULTIPLE) and its title.
     * 
     * @param title the screen's title (see Screen)
     * @param listType one of the list types
     * @exception IllegalArgumentException If listType does not have one of the specified values
     */
    public List(String title, int listType) {
		super(title);
		// The type is checked after the Screen is built because the super call must come first. An
		// invalid type still throws before fChoice is created.
		if (listType != Choice.MULTIPLE && listType != Choice.EXCLUSIVE && listType != Choice.IMPLICIT)
		    throw new IllegalArgumentException();
        fChoice = new ChoiceImpl(listType);
    }
	
	/**
	 * Creates a list without a backing choice; the caller is responsible for setting it up.
	 */
	List(String title) {
		super(title);
	}

    
    /**
     * Create a new List, setting the list type, title, and initial contents.
     * 
     * @param title the screen's title, or null if none
     * @param listType one of the list types
     * @param stringElements an array of Strings to initialize the list
     * @param imageElements an array of Images, null, or null elements
     * @exception IllegalArgumentException If listType does not have one of the specified values
     */
    public List(String title, int listType, String[] stringElements, Image[] imageElements) {
        this(title, listType);
        // Runs after the type check in the two-argument constructor, so contents are never set on
        // a list of invalid type.
        fChoice.setContents(stringElements, imageElements);
    }

    /**
     * Add an element with a corresponding image to the end of the List.
     */
    public int append(String stringPart, Image imagePart) {
        synchronized (Device.gLibraryLock) {
            return fChoice.append(stringPart, imagePart);
        }
    }

    /**
     * Delete the element referenced by elementNum.
     */
    public void delete(int elementNum) {
        synchronized (Device.gLibraryLock) {
            fChoice.delete(elementNum);
        }
    }

    /** Removes all elements of the list. */
    public void deleteAll() {
        synchronized (Device.gLibraryLock) {
            fChoice.deleteAll();
        }
    }

    /**
     * Returns the List's fit policy.
     */
    public int getFitPolicy() {
        synchronized (Device.gLibraryLock) {
            return fChoice.getFitPolicy();
        }
    }

    /**
     * Returns the List's font for the element specified by elementNum.
     */
    public Font getFont(int elementNum) {
        synchronized (Device.gLibraryLock) {
            return fChoice.getFont(elementNum);
        }
    }

    /**
     * Return the image assigned to the element at elementNum.
     */
    public Image getImage(int elementNum) {
        synchronized (Device.gLibraryLock) {
            return fChoice.getImage(elementNum);
        }
    }

    /**
     * Fills the specified array with flags showing which elements are selected.
     * 
     * @param selectedArrayToSet an array to be filled in by the implementation
     * @return the number of selected elements in the list
     */
    public int getSelectedFlags(boolean[] selectedArrayToSet) {
        synchronized (Device.gLibraryLock) {
            return fChoice.getSelectedFlags(selectedArrayToSet);
        }
    }

    /**
     * Returns the index of the selected element.
     */
    public int getSelectedIndex() {
        synchronized (Device.gLibraryLock) {
            return fChoice.getSelectedIndex();
        }
    }

    /**
     * Return the string assigned to the element at elementNum.
     */
    public String getString(int elementNum) {
        synchronized (Device.gLibraryLock) {
            return fChoice.getString(elementNum);
        }
    }

    /**
     * Insert an element into the list just before the element specified.
     * 
     * @param elementNum indicating where to insert the element
     * @param stringPart - source of the new element string part
     * @param imagePart - source of the new element image part
     */
    public void insert(int elementNum, String stringPart, Image imagePart) {
        synchronized (Device.gLibraryLock) {
            fChoice.insert(elementNum, stringPart, imagePart);
        }
    }

    /**
     * Returns the state of the element referenced by elementNum.
     * 
     * @return true if the element is selected
     */
    public boolean isSelected(int elementNum) {
        synchronized (Device.gLibraryLock) {
            return fChoice.isSelected(elementNum);
        }
    }

    /**
     * Removes a command previously added by addCommand(). Removing the current select command
     * leaves the List with no select command.
     */
    public void removeCommand(Command command) {
        synchronized (Device.gLibraryLock) {
            if (command == fSelectCommand)
                fSelectCommand = null;

			super.removeCommand(command);
        }
    }

    /**
     * Set the String and Image at the element specified by elementNum. The previous values are overwritten.
     * 
     * @param elementNum indicating the element to be set
     * @param stringPart - source of the element's new string part
     * @param imagePart - source of the element's new image part
     */
    public void set(int elementNum, String stringPart, Image imagePart) {
        synchronized (Device.gLibraryLock) {
            fChoice.set(elementNum, stringPart, imagePart);
        }
    }

    /**
     * Sets the List's fit policy.
     * 
     * @param fitPolicy - policy for the item's image in its display space
     */
    public void setFitPolicy(int fitPolicy) {
        synchronized (Device.gLibraryLock) {
            fChoice.setFitPolicy(fitPolicy);
        }
    }

    /**
     * Sets the list's font for the element specified by elementNum.
     * 
     * @param elementNum The index of the element whose font is to be changed
     * @param font The new font to be used
     */
    public void setFont(int elementNum, Font font) {
        synchronized (Device.gLibraryLock) {
            fChoice.setFont(elementNum, font);
        }
    }

    /**
     * Set the select command to be used for this screen. Only has an effect on IMPLICIT lists.
     * A non-null command other than SELECT_COMMAND is also added to the screen's commands.
     * 
     * @param command - The command to be used as the select command, or null for none
     */
    public void setSelectCommand(Command command) {
        synchronized (Device.gLibraryLock) {
            // Other list types ignore the call and keep their previous select command.
            if (fChoice.fType != IMPLICIT) {
                return;
            }
            // SELECT_COMMAND is never added to the commands, and null only clears the select
            // command. Any other command is added first, so if addCommand throws, the old select
            // command stays in place.
            if (command != null && command != SELECT_COMMAND) {
                addCommand(command);
            }
            fSelectCommand = command;
        }
    }

    /**
     * Sets the selected state of all the elements from the given array.
     * 
     * @param selectedArrayToSet array of selection flags
     */
    public void setSelectedFlags(boolean[] selectedArrayToSet) {
        synchronized (Device.gLibraryLock) {
            fChoice.setSelectedFlags(selectedArrayToSet);
        }
    }

    /**
     * Sets the selected state of the element specified by elementNum.
     * 
     * @param elementNum specifying the element to be set
     * @param selected true if the element is to be selected, false otherwise
     */
    public void setSelectedIndex(int elementNum, boolean selected) {
        synchronized (Device.gLibraryLock) {
            fChoice.setSelectedIndex(elementNum, selected);
        }
    }

    /** Return the number of elements in this List. */
    public int size() {
        synchronized (Device.gLibraryLock) {
            return fChoice.size();
        }
    }

    /**
     * Returns the displayable type for this List.
     * 
     * @return the intrinsic type of the displayable
     * @see DisplayablePeer
     */
    int getDisplayableType() {
        // Fixed type code for every List, whatever its list type.
        return TYPE_LIST;
    }

    /**
     * Does not take the library lock. With a null select command nothing is sent.
     */
    void fireSelectCommand() {
        if (fSelectCommand != null) {
            this.sendCommand(fSelectCommand);
        }
    }

    /**
     * Attaches the peer straight to the choice. Like the hooks below, it bypasses the library lock
     * that the public methods take.
     */
    void setPeer(IChoicePeer choice) {
        fChoice.fPeer = choice;
    }

    int getType() {
        return fChoice.fType;
    }

    /**
     * Entry point for the peer to report a new selection; it goes straight to the choice.
     */
    void updateSelectionIndex(int newIndex) {
        fChoice.updateSelectionIndex(newIndex);
    }

    void updateSelectionList(int elementNum, boolean select) {
        fChoice.updateSelectionList(elementNum, select);
    }

}
