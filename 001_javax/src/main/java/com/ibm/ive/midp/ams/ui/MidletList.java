/*
 * Shows the Midlets in the catalog as "name - version" rows and drops any entry whose PRC can no
 * longer be found. It sends each command on: Install opens InstallPage, Delete uninstalls the
 * selected entry and rebuilds the list, Launch starts its PRC through a native call, and Details
 * opens MidletInfoPage. Reads and changes to the catalog are synchronized on the catalog object.
 * The list's selected index is used directly as the catalog index.
 */
package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.LaunchConfiguration;
import com.ibm.ive.midp.ams.MidletCatalog;
import com.ibm.ive.midp.ams.MidletEntry;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

/**
 * Top-level application for running Midlets.  It displays a list
 * of the installed Midlets, and allows the user to delete and launch them.
 */
public class MidletList extends List implements CommandListener {
	/** The storage for the Midlets */
	protected MidletCatalog fCatalog;
	/** The display we're associated with */
	protected Display fDisplay;
	protected LaunchConfiguration fConfiguration;
	/** "Install" button */
	protected Command fInstallCommand;
	/** "Delete" button */
	protected Command fDeleteCommand;
	/** "Launch" button */
	protected Command fLaunchCommand;
	/** "Details" button */
	protected Command fDetailsCommand;
	
	
public MidletList(Display display) {
	super(MidpMsg.getString("MidletList.constructor.title"), List.IMPLICIT);
	fDisplay = display;

	setCommandListener(this);
	// Setting the repository rebuilds the list right away, so the first screen already reflects
	// the catalog.
	setMidletRepository(MidletCatalog.getDefault());
	
	fInstallCommand = new Command
		(MidpMsg.getString("MidletList.constructor.command.install"), 
		Command.SCREEN, 0);
	addCommand(fInstallCommand);
}
protected void saveCatalog() {
	fCatalog.close();
}
protected void setMidletRepository(MidletCatalog repo) {
	fCatalog = repo;
	rebuildPage();
}
public void rebuildPage() {
	if (fCatalog == null) {
		return;
	}
	
	MidletEntry midletInfo = null;
	deleteAll();

	int size = 0;
	// The count and each getMidlet(i) are read under the same lock, so the indices match the
	// catalog contents.
	synchronized (fCatalog) {
		size = fCatalog.getMidletCount();
		for (int i = 0; i < size; i++) {
			midletInfo = fCatalog.getMidlet(i);
			
				// Midlets whose PRC is gone are removed from the catalog.
				if( foundPrc(midletInfo.getName())) {
					append(getMidletString(midletInfo), null);
				} else {
					try {
						 // The decrements assume the next entry moves into slot i after removal.
						 // For example, with size 3 and index 1 removed, size becomes 2 and i goes
						 // back to 0, so the loop's increment revisits index 1.
						 fCatalog.uninstallMidlet(midletInfo);
						 size--;
						 i--;
					} catch (AmsException ex) {
						// A failed uninstall is only logged. The entry then stays in the catalog
						// but gets no row in the list.
						System.err.println(ex.toString());
					}
				}
		} // for i
	} // synchronized

	// The Delete, Launch and Details commands are created only when null, so repeated rebuilds
	// never add duplicates. They are set back to null when removed, so they can be recreated
	// later.
	if (size > 0) {// Add the Delete, Launch, and Details buttons.
		if (fDeleteCommand == null) {
			fDeleteCommand = new Command 
				(MidpMsg.getString("MidletList.rebuildPage.command.delete"),
				MidpMsg.getString("MidletList.rebuildPage.command.delete.long"), 
				Command.ITEM, 4);
			addCommand(fDeleteCommand);
		}
		
		if (fLaunchCommand == null) {
			fLaunchCommand = new Command
				(MidpMsg.getString("MidletList.rebuildPage.command.launch"),
				MidpMsg.getString("MidletList.rebuildPage.command.launch.long"),
				Command.SCREEN, 2);
			addCommand(fLaunchCommand);
		}
		
		if (fDetailsCommand == null) {
			fDetailsCommand = new Command
				(MidpMsg.getString("MidletList.rebuildPage.command.details"),
				MidpMsg.getString("MidletList.rebuildPage.command.details.long"),
				Command.SCREEN, 3);
			addCommand(fDetailsCommand);
		}
		
		setTicker(null);
	} else { // No Midlets in list, so remove the delete, launch & details buttons.
		if (fDeleteCommand != null) {
			removeCommand(fDeleteCommand);
			fDeleteCommand = null;
		}
		if (fLaunchCommand != null) {
			removeCommand(fLaunchCommand);
			fLaunchCommand = null;
		}
		if (fDetailsCommand != null) {
			removeCommand(fDetailsCommand);
			fDetailsCommand = null;
		}
		// The ticker shows the install instructions only while the list is empty.
		setTicker(new Ticker(MidpMsg.
			getString("MidletList.rebuildPage.install_midlet_instructions")));
	} 
}

protected String getMidletString(MidletEntry entry) {
	// Name and version of the Midlet.
	
	return entry.getName() + " - " + entry.getVersion();
}
public void commandAction(Command aCommand, Displayable aDisplayable) {
	if (aCommand == fInstallCommand) {
		InstallPage iPage = new InstallPage(fDisplay, this, fCatalog);
		fDisplay.setCurrent(iPage);
		return;
	}
		
	if (aCommand == fDeleteCommand) {				
		deleteMidlet();	
		return;
	}
		
	if (aCommand == fLaunchCommand) { 
		//launch the prc file
		launchMidlet();
		return;
	}
	
	if (aCommand == fDetailsCommand) {
		handleDetails();
	}
}
protected void handleDetails() {
	MidletEntry entry;
	synchronized (fCatalog) {
		// Details is only present when the list has entries, so a selection exists.
		entry = fCatalog.getMidlet(getSelectedIndex());
		MidletInfoPage page = new MidletInfoPage(entry, fCatalog);
		page.show(fDisplay);
	}
}
protected void deleteMidlet() {
	MidletEntry entry;
	synchronized (fCatalog) {
		entry = fCatalog.getMidlet(getSelectedIndex());
		
		try {
			fCatalog.uninstallMidlet(entry);
		} catch (AmsException e) {
			e.printStackTrace();
		}
	}
	// Rebuilding after the lock is released refreshes both the rows and the command set.
	rebuildPage();
	}
protected void launchMidlet() {
	MidletEntry entry;
	synchronized (fCatalog) {
		entry = fCatalog.getMidlet(getSelectedIndex());
		launchPrc(entry.getName());
	}
	}

public static void launchPrc(String PRCName) {
	try {
		launchPrcImpl(PRCName);
	}catch (IOException e) {
		// The exception is logged and not rethrown, so the caller cannot tell that the launch
		// failed.
		System.err.println("IOException during launching PRC");
	}

}

private static native void launchPrcImpl(String PRCName) throws IOException;


public static boolean foundPrc(String PRCName) {
	try {
		return foundPrcImpl(PRCName);
	}catch (IOException e) {
		System.err.println("IOException during finding PRC");
		// An IOException counts as found, so rebuildPage keeps the entry rather than uninstalling
		// it.
		return true;
	}
}
private static native boolean foundPrcImpl(String PRCName) throws IOException;


}
