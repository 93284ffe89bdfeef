package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.InstallProcess;
import com.ibm.ive.midp.ams.MidletCatalog;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Page that allows the user to specify a JAD or Jar file from which to install a Midlet.
 * Contains a text entry field, and an "Install" and a "Cancel" button.
 * Prompts the user for the location of the Midlet to install, then hands off to InstallProcess
 * to do the installation.
 */
public class InstallPage extends Form implements CommandListener, ItemStateListener {
	/** Entry field for filename of MIDlet to add */
	protected TextField fLocationEntry;
	/** So user can pick from field to automatically make things easier */
	protected ChoiceGroup fCompletions;
	/** values displayed in completions */
	protected static final String[] COMPLETIONS = { "...", "http://", "www.", ".com", ".net", ".org", "/"};
	/** "Install" button */
	protected Command fActionCommand;
	/** "Cancel" button */
	protected Command fCancelCommand;
	/** The parent, the list of installed Midlets */
	protected MidletList fMidletList;
	/** The display we're associated with */
	protected Display fDisplay;
	/** The catalog into which the Midlet is being installed */
	protected MidletCatalog fCatalog;
/**
 * InstallPage constructor.  Creates the GUI widgets
 * for getting the URL of the JAD/Jar to install.
 */
public InstallPage(Display display, MidletList list, MidletCatalog repo) {
	super(null);

	setTitle(MidpMsg.getString("InstallPage.constructor.title"));
	
	fCatalog = repo;
	fDisplay = display;
	fMidletList = list;
	buildForm();
}
/**
 * Build the installer's form.
 */
protected void buildForm() {
	// The form is cleared first so that a second call does not append duplicate items.
	deleteAll();
	// Set up the instructions.
	append(new StringItem(
		MidpMsg.getString("InstallPage.buildForm.instructions.header"), 
		MidpMsg.getString("InstallPage.buildForm.instructions.message")));

	// Add text entry box for Midlet location.
	fLocationEntry = new TextField(null, null, 1000, TextField.URL);
	// Typed text is capped at 1000 characters with the URL input constraint.
	append(fLocationEntry);

	// Add combo box for completing typing.
	fCompletions = new ChoiceGroup(null, Choice.POPUP, COMPLETIONS, null);
	append(fCompletions);
	
	// Without this listener, picking a completion would never reach itemStateChanged.
	setItemStateListener(this);
		
	// Add "Install" and "Cancel" buttons.
	fActionCommand = new Command
		(MidpMsg.getString("InstallPage.buildForm.command.install"), Command.SCREEN, 0);
	// Install has priority 0, so it is offered ahead of Cancel at priority 1.
	addCommand(fActionCommand);
	fCancelCommand = new Command
		(MidpMsg.getString("InstallPage.buildForm.command.cancel"), Command.SCREEN, 1);
	addCommand(fCancelCommand);
	setCommandListener(this);
}
/**
 * Callback from the "Cancel" and "Install" commands.  "Cancel" returns
 * the user to the main MIDlet list screen, doing nothing to change
 * the data in the AMS; "Install" starts the installation.
 */
public void commandAction(Command aCommand, Displayable aDisplayable) {
	if (aCommand == fCancelCommand) {
		fDisplay.setCurrent(fMidletList);
		return;
	}
 
	if (aCommand == fActionCommand) {
		startInstallProcess();
		return;
	}
}
/**
 * Get the name of the Midlet to install,
 * and start the install process in a new thread.
 */
protected void startInstallProcess() {
	ActionStatus status = new ActionStatus(fMidletList, this, fDisplay);
	InstallProcess process = 
		new InstallProcess(fLocationEntry.getString(), 17, status, fCatalog);
		
	status.showStatusPage(
		MidpMsg.getString("InstallPage.startInstallProcess.message", 
				fLocationEntry.getString() ));

	// Installation runs on its own thread so this callback returns and the status page can be
	// shown while the install proceeds.
	Thread installThread = new Thread(process);
	installThread.start();
}
/**
 * Called when user selects a menu item in completions to make
 * typing URLs easier.  Appends the selected value to the
 * location entry, unless the dummy "..." entry is selected.
 */
public void itemStateChanged(Item anItem) {
	if (anItem == fCompletions) {
		int selected = fCompletions.getSelectedIndex();
		// Index 0 is the "..." placeholder and inserts nothing.
		if (selected == 0) {
			return;	// Don't insert "..." menu item.
		}

		String text = fCompletions.getString(selected);
		// Text is always appended at the end of the field, not at the cursor. TextField.insert
		// throws IllegalArgumentException if the result exceeds the 1000-character limit.
		fLocationEntry.insert(text, fLocationEntry.size());
	}
	return;
}
}
