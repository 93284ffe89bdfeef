package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.InstallProcess;
import com.ibm.ive.midp.ams.MidletCatalog;
import com.ibm.ive.midp.ams.MidletEntry;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * User interface showing information on an installed Midlet,
 * from which it can be updated or its permissions viewed.
 */
public class MidletInfoPage implements CommandListener {
	// Fields.
	protected Command fBackCommand;
	protected Command fUpdateCommand;
	protected Command fPermissionsCommand;
	protected MidletEntry fMidletEntry;
	protected MidletCatalog fCatalog;
	protected Displayable fPreviousDisplayable;
	protected Display fDisplay;
/**
 * MidletInfoPage constructor.  Get the MidletEntry
 * defining the application to be shown.
 */
public MidletInfoPage(MidletEntry entry, MidletCatalog catalog) {
	fMidletEntry = entry;
	fCatalog = catalog;
}
/**
 * Build the page showing information on the Midlet.
 */
protected Form buildForm() {
	Form form = new Form(MidpMsg.getString("MidletInfoPage.buildForm.title"));
	addInfoItems(form);
	
	// Add Back button.
	fBackCommand = new Command
		(MidpMsg.getString("MidletInfoPage.buildForm.command.back"), 
		Command.BACK, 0);
	form.addCommand(fBackCommand);
	
	// Add Update button.
	fUpdateCommand = new Command
		(MidpMsg.getString("MidletInfoPage.buildForm.command.update"), 
		 Command.SCREEN, 0);
	form.addCommand(fUpdateCommand);
	
	fPermissionsCommand = new Command
		(MidpMsg.getString("MidletInfoPage.buildForm.command.permissions"),
		 Command.SCREEN, 1);
	form.addCommand(fPermissionsCommand);

	form.setCommandListener(this);
	return form;
}
/**
 * Add the fields that display information on the Midlet.
 */
protected void addInfoItems(Form form) {
	// The details come from the PRC resources, not from the jar file. The result is read as a
	// plain Hashtable of attribute names.
	Hashtable properties = fMidletEntry.getPropertiesFromPrc();
	String description;
	
	form.append(new StringItem(
		MidpMsg.getString("MidletInfoPage.addInfoItems.name"),
		fMidletEntry.getName()));

	description = (String) properties.get("MIDlet-Description");
	// A missing attribute shows a localized placeholder instead of null.
	if (description == null) {
		description = MidpMsg.getString("MidletInfoPage.addInfoItems.no_description");
	}
	form.append(new StringItem(
		MidpMsg.getString("MidletInfoPage.addInfoItems.description"),
		description));

	form.append(new StringItem(
		MidpMsg.getString("MidletInfoPage.addInfoItems.version"),
		fMidletEntry.getVersion()));
	
	String infoURL = (String) properties.get("MIDlet-Info-URL");
	if (infoURL == null) {
		infoURL = MidpMsg.getString("MidletInfoPage.addInfoItems.no_info_url");
	}	
	form.append(new StringItem(
		MidpMsg.getString("MidletInfoPage.addInfoItems.info_url"),
		infoURL));

	form.append(new StringItem(
		MidpMsg.getString("MidletInfoPage.addInfoItems.vendor"),
		fMidletEntry.getVendor()));

	form.append(new StringItem(
		MidpMsg.getString("MidletInfoPage.addInfoItems.security_domain"),
		fMidletEntry.getSecurityDomain()));
}
/**
 * Caller should have set up the midletEntry we're displaying
 * information about.
 */
public void show(Display display) {
	fDisplay = display;
	// The current screen is saved before switching, so Back can return to it.
	fPreviousDisplayable = fDisplay.getCurrent();
	// Each show builds new Command objects. commandAction matches them by identity against the
	// fields, so only the most recently built form's commands are recognized.
	fDisplay.setCurrent(buildForm());
}
/**
 * Callback from buttons.
 */
public void commandAction(Command aCommand, Displayable aDisplayable) {
	if (aCommand == fBackCommand) {
		fDisplay.setCurrent(fPreviousDisplayable);
		return;
	}
	
	if (aCommand == fUpdateCommand) {
		startUpdateProcess();
		return;
	}
	
	if (aCommand == fPermissionsCommand) {
		// Bring up the Permissions screen.
		PermissionsPage page = new PermissionsPage(fDisplay, aDisplayable, fMidletEntry);
		fDisplay.setCurrent(page);
		return;
	}
}
/**
 * Update the indicated Midlet from its JAD or Jar URL.
 */
protected void startUpdateProcess() {
	Displayable current = fDisplay.getCurrent();
	// The list comes back when the update ends, as after an install from InstallPage.
	ActionStatus status = new ActionStatus(fPreviousDisplayable, current, fDisplay);
	String updateURL = fMidletEntry.getJadURL();
	// The JAD URL is preferred, and the Jar URL is used only when no JAD URL is recorded.
	if (updateURL == null) {
		updateURL = fMidletEntry.getJarURL();
	}
	
	if (updateURL == null) {
		Alert alert = new Alert(
			MidpMsg.getString("MidletInfoPage.startUpdateProcess.error.title"), 
			MidpMsg.getString("MidletInfoPage.startUpdateProcess.error.update_location_unknown"), 
			null, AlertType.ERROR);
		fDisplay.setCurrent(alert);
	} else {
		InstallProcess process = new InstallProcess(updateURL, 18, status, fCatalog);
			
		status.showStatusPage(
			MidpMsg.getString("MidletInfoPage.startUpdateProcess.message.updating_midlet", updateURL));

		// The update runs off the UI thread, like a fresh install.
		Thread installThread = new Thread(process);
		installThread.start();
	}
}
}
