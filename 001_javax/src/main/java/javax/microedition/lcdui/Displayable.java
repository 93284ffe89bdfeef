/*
 * Holds the state shared by every screen type (title, ticker, application commands and their
 * listener) and forwards title, ticker and command changes to fPeer when one exists. Public
 * mutators take Device.gLibraryLock, update the field first and then tell the peer, so values set
 * before a peer exists simply wait in the fields. Commands are kept in ascending priority order,
 * and the peer is given the exact index of each insertion or removal so both lists stay aligned.
 * Package-private helpers build priority-sorted command menus, deliver command events to the
 * listener and rebuild the peer when the screen size changes.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.FastVector;
import com.ibm.ive.midp.MidpMsg;

public abstract class Displayable {
    static final int TYPE_CANVAS     = 0;
    static final int TYPE_LIST       = 1;
    static final int TYPE_FORM       = 2;
    static final int TYPE_ALERT      = 3;
    static final int TYPE_TEXTBOX    = 4;
    static final int TYPE_DATEEDITOR = 5;
    static final int TYPE_TIMEEDITOR = 6;

    /**
     * Created lazily by the first addCommand and null until then; holds no duplicates and stays in
     * ascending priority order.
     */
    FastVector       fCommands        = null;
    CommandListener  fCommandListener = null;
    String           fTitle           = null;
    /**
     * Cache for getDisplayReadyTitle; null means it must be recomputed, so any change to fTitle
     * has to reset it too.
     */
    String           fDisplayReadyTitle = null;
    Ticker           fTicker = null;
    /**
     * Null while no peer exists; the methods that forward to it check for null first.
     */
    DisplayablePeer  fPeer   = null;


	Displayable (String title) {
		fTitle = title;
		fDisplayReadyTitle = null;
	}
    
	abstract int getDisplayableType ();
    
	public void addCommand (Command command) {
		synchronized (Device.gLibraryLock) {
			if (command == null) {
				throw new NullPointerException ();
			}

			if (fCommands == null) {
				fCommands = new FastVector ();
			} else if (fCommands.contains (command)) {
				return;
			}

			int insertionIndex = -1;

			// insert sorted in priority order (ascending)
			for (int i = 0; i < fCommands.size (); i++) {
				// Strict less-than puts a new command after existing ones of equal priority, e.g.
				// with priorities [1,3,3], adding a 3 appends at index 3 while adding a 2 lands at
				// index 1.
				if (command.getPriority () < ((Command) fCommands.elementAt (i)).getPriority ()) {
					fCommands.insertElementAt (command, i);
					insertionIndex = i;
					break;
				}
			}

			// No command had a larger priority, which includes the empty list, so the command goes
			// at the end.
			if (insertionIndex == -1) {
				fCommands.addElement (command);
				insertionIndex = fCommands.size () - 1;
			}

			if (fPeer != null) {
				fPeer.addCommand (command, insertionIndex);
			}
		}
	}
    
	public Ticker getTicker () {
		synchronized (Device.gLibraryLock) {
			return fTicker;
		}
	}
    
	public String getTitle () {
		synchronized (Device.gLibraryLock) {
			return fTitle;
		}
	}
    
	public int getHeight () {
		synchronized (Device.gLibraryLock) {
			// The peer's size is scaled by Device.gDensityMultiplier, e.g. a peer height of 150
			// with multiplier 2 returns 300; without a peer the minimum displayable size is used.
			if (Device.gHighResolution) {
				if (fPeer != null)
					return fPeer.getHeight () * Device.gDensityMultiplier;
				else
					return getMinDisplayableHeight () * Device.gDensityMultiplier;
			} else {
				if (fPeer != null)
					return fPeer.getHeight ();
				else 
					return getMinDisplayableHeight ();
			}
		}
	}
    
    int getMinDisplayableHeight () {
    	return DisplayablePeer.getMinDisplayableHeight ();
    }
    
	public int getWidth () {
		synchronized (Device.gLibraryLock) {
			if (Device.gHighResolution) {
				if (fPeer != null)
					return fPeer.getWidth () * Device.gDensityMultiplier;
				else
					return getMinDisplayableWidth () * Device.gDensityMultiplier;
			} else {
				if (fPeer != null)
					return fPeer.getWidth ();
				else
					return getMinDisplayableWidth ();
			}
		}
	}
    
    int getMinDisplayableWidth () {
    	return Device.getDisplayWidth ();
    }
    
	public boolean isShown () {
		synchronized (Device.gLibraryLock) {
			if (fPeer == null) {
				return false;
			}
	    
			return fPeer.isShown ();
		}
	}
    
	public void removeCommand (Command command) {
		synchronized (Device.gLibraryLock) {
			// Unlike addCommand, a null command is silently ignored here.
			if (command == null) {
				return;
			}
	    
			if (fCommands == null) {
				return;
			}

			// The index is taken before removal so the peer removes the same slot.
			int index = fCommands.indexOf (command);
			if (index != -1) {
				fCommands.removeElementAt (index);
				if (fPeer != null) {
					fPeer.removeCommand (command, index);
				}
			}
		}
	}
    
	public void setCommandListener (CommandListener listener) {
		fCommandListener = listener;
	}
    
	public void setTicker (Ticker ticker) {
		synchronized (Device.gLibraryLock) {
			fTicker = ticker;
			if (fPeer != null) {
				fPeer.setTicker (ticker);
			}
		}
	}
    
	public void setTitle (String title) {
		synchronized (Device.gLibraryLock) {
			fTitle = title;
			// The cache is cleared before getDisplayReadyTitle runs so the peer receives the
			// truncated form of the new title.
			fDisplayReadyTitle = null;
			if (fPeer != null) {
				fPeer.setTitle (getDisplayReadyTitle ());
			}
		}
	}
    
    /**
     * Returns the title cut off at its first line break, or an empty string
     * if there is no title. The result is cached until the title changes.
     */
    String getDisplayReadyTitle () {
    	// cache
    	if (fDisplayReadyTitle != null) {
    		return fDisplayReadyTitle;
    	}    	

		if (fTitle == null) {
			// An empty string is cached so later calls return early.
			fDisplayReadyTitle = "";
		} else {
			int length = fTitle.length ();
			if (length == 0) {
				fDisplayReadyTitle = "";
			} else {
				int index = 0;
				boolean haveNewline = false;
				// Stops at the first CR or LF, e.g. "Main\nMenu" stops at index 4 and yields
				// "Main"; a title starting with a line break yields "".
				for (; index < length; index++) {
					char c = fTitle.charAt (index);
					if (c == '\r' || c == '\n') {
						haveNewline = true;
						break;
					}
				}
				
				if (haveNewline) {
					fDisplayReadyTitle = fTitle.substring (0, index);
				} else {
					fDisplayReadyTitle = fTitle;
				}
			}
		}
			
    	return fDisplayReadyTitle;
    }
    
	protected void sizeChanged (int width, int height) {
	}
    
    ////////////
    // Private 
    ////////////

    int numApplicationCommands () {
    	return fCommands == null ? 0 : fCommands.size ();
    }
    
    int numTotalCommands () {
    	return numApplicationCommands ();
    }
    
    FastVector getAllCommands () {
    	return fCommands;
    }
    
    void sendCommand (Command command) {
    	if (fCommandListener != null) {
    		try {
    			fCommandListener.commandAction (command, this);
    		} catch (Throwable e) {
    			// Anything the listener throws, Errors included, is passed to the app manager with
    			// a message naming the command label instead of propagating to the caller.
    			AppManager.gAppManager.handleException (MidpMsg.getString ("Displayable.sendCommand.CommandError", 
    				command.fLabel), e);
    		}
    	}
    }
    
    boolean hasCommandListener () {
    	if (fCommandListener != null) {
    		return true;
    	}
    	return false;
    }

    /////////////////////
    // Command Strategy
    ////////////////////

    void isOpening (Display display) {
    }
    
    void isClosing (Display display) {
    }
    
    Object [][] getCommandStrategy () {
    	// Each row pairs a localized menu label with the command types gathered under it; new
    	// arrays are built on every call.
    	return new Object [][] { 
    		{MidpMsg.getString ("Displayable.GoCommand"),					 new int [] {Command.BACK, Command.STOP, Command.EXIT}},
    		{MidpMsg.getString ("Displayable.ActionsCommand"),		          new int [] {Command.OK, Command.CANCEL, Command.SCREEN, Command.ITEM}},
    		{MidpMsg.getString ("Displayable.HelpCommand"),					 new int [] {Command.HELP}}
    	};
    }
    
    /**
     * Keeps only commands whose type is listed, inserted after any command of equal or lower
     * priority; e.g. A(2), B(1), C(2) become B, A, C.
     */
    FastVector getSortedCommands (FastVector unsorted, int [] commandTypes) {
    	FastVector sorted = new FastVector ();
    	
    	for (int i = 0; i < unsorted.size (); i++) {
    		Command command = (Command) unsorted.elementAt (i);
    		
    	    boolean shouldBeAdded = false;
    	    for (int index = 0; index < commandTypes.length; index++) {
    	    	if (command.getCommandType () == commandTypes [index]) {
    	    		shouldBeAdded = true;
    	    		break;
    	    	}
    	    }
    	    if (shouldBeAdded) {
	    		// insert sorted in priority order
	    		int insertAt = 0;
	    		for (int x = 0; x < sorted.size (); x++) {
	    			Command c = (Command) sorted.elementAt (x);
	    			if (command.getPriority () < c.getPriority ()) {
	    				break;
	    			}
	    			insertAt++;
	    		}
	    		
	    		sorted.insertElementAt (command, insertAt);
	    	}
    	}
    	
    	return sorted;
    }    
    
    FastVector getPriorityCommands () {
    	return getSortedCommands (getAllCommands (), new int [] {Command.SCREEN});
    }
    
    void commandPressed (Command command, int menuIndex) {
    	this.sendCommand (command);
    }
    
    Display getDisplay () {
    	// Requires a peer; there is no null check.
    	return fPeer.fDisplay;
    }    
    
    void changePeerSize (int width, int height) {
    	if (fPeer == null || fPeer.fDisposed) {
    		return;
    	}
    	
    	// Content height is read before dispose, while the old peer state is still intact, and the
    	// peer is recreated only after the new width and height are set.
    	int previousContentHeight = fPeer.getContentHeight ();
    	fPeer.dispose ();
    	
    	fPeer.fWidth = width;

    	int delta = height - fPeer.fHeight;
    	if (delta > 0) {
    		// case 1: grow at bottom, potentially forcing content to scroll
	    	int remaining = previousContentHeight - fPeer.fContentBounds.height - fPeer.fContentScrollY;
	    	if (fPeer.fContentScrollY > 0 && remaining < delta) {
	    		// we were already scrolled and seeing the bottom of the content,
	    		// so we'll be forcing the content to scroll down
	    		fPeer.fContentScrollY = Math.max(0, fPeer.fContentScrollY - (delta - remaining));
	    	}
	    }

    	fPeer.fHeight = height;
		
		fPeer.create ();
    }
}
