package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.MidletEntry;
import com.ibm.ive.midp.ams.MidpStatus;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * The status of an install or an update started from the screens: a page shows its progress
 * while it runs, its questions are asked in select boxes and its user name in a page of its
 * own, and at its end the screen given first comes back (the list, rebuilt), after an error
 * Alert when it failed.
 */
public class ActionStatus implements MidpStatus, CommandListener {
	/** The screen shown when the action ends */
	protected Displayable fNextDisplayable;
	protected Display fDisplay;
	protected Form fStatusPage;
	protected StringItem fProgress;
	/** The user name and password page, while it is shown */
	protected TextField fUser;
	protected TextField fPassword;
	protected Command fOkCommand;
	protected String[] fLogin;
	protected boolean fAnswered;

/**
 * @param next the screen shown when the action ends
 * @param from the screen the action was started from
 */
public ActionStatus(Displayable next, Displayable from, Display display) {
	fNextDisplayable = next;
	fDisplay = display;
}
/**
 * Shows the page of the action's progress.
 */
public void showStatusPage(String message) {
	fStatusPage = new Form(MidpMsg.getString("ActionStatus.showStatusPage.title"));
	fStatusPage.append(new StringItem(null, message));
	fProgress = new StringItem(null, "");
	fStatusPage.append(fProgress);
	fDisplay.setCurrent(fStatusPage);
}
public void postBytesDownloaded(int bytes, int total) {
	if (fProgress != null) {
		if (total < 0) {
			fProgress.setText(MidpMsg.getString("ActionStatus.postBytesDownloaded.bytes", bytes));
		} else {
			fProgress.setText(MidpMsg.getString("ActionStatus.postBytesDownloaded.bytes_of", new Integer(bytes), new Integer(total)));
		}
	}
}
/**
 * Asks for a user name and a password on a page of their own, and waits for OK or Cancel.
 */
public synchronized String[] promptForUserAndPassword(String realm) {
	Form page = new Form(MidpMsg.getString("ActionStatus.promptForUserAndPassword.title"));
	if (realm != null) {
		page.append(new StringItem(null, realm));
	}
	fUser = new TextField(MidpMsg.getString("ActionStatus.promptForUserAndPassword.user"), null, 100, TextField.ANY);
	page.append(fUser);
	fPassword = new TextField(MidpMsg.getString("ActionStatus.promptForUserAndPassword.password"), null, 100, TextField.PASSWORD);
	page.append(fPassword);
	fOkCommand = new Command(MidpMsg.getString("ActionStatus.promptForUserAndPassword.command.ok"), Command.OK, 0);
	page.addCommand(fOkCommand);
	page.addCommand(new Command(MidpMsg.getString("ActionStatus.promptForUserAndPassword.command.cancel"), Command.CANCEL, 1));
	page.setCommandListener(this);
	fLogin = null;
	fAnswered = false;
	fDisplay.setCurrent(page);
	while (!fAnswered) {
		try {
			wait();
		} catch (InterruptedException e) {
			break;
		}
	}
	fDisplay.setCurrent(fStatusPage);
	return fLogin;
}
/**
 * OK or Cancel of the user name page.
 */
public synchronized void commandAction(Command aCommand, Displayable aDisplayable) {
	if (aCommand == fOkCommand) {
		fLogin = new String[] {fUser.getString(), fPassword.getString()};
	}
	fAnswered = true;
	notifyAll();
}
/**
 * Asks in a select box whether the install goes on; no answer declines.
 */
public boolean promptForAnswer(MidletEntry entry, int code) {
	String question;
	if ((code & 0x10000000) != 0) {
		question = MidpMsg.getString("ActionStatus.promptForAnswer.untrusted", entry.getName());
	} else {
		String key = "ActionStatus.promptForAnswer.same_version";
		if ((code & 0x1002) == 0x1002) {
			key = "ActionStatus.promptForAnswer.newer_version";
		} else if ((code & 0x1004) == 0x1004) {
			key = "ActionStatus.promptForAnswer.older_version";
		}
		question = MidpMsg.getString(key, entry.getName(), entry.getVersion());
		if ((code & 0x10000) != 0) {
			question += " " + MidpMsg.getString("ActionStatus.promptForAnswer.other_location");
		}
	}
	String[] answers = {
		MidpMsg.getString("ActionStatus.promptForAnswer.yes"),
		MidpMsg.getString("ActionStatus.promptForAnswer.no")};
	return Device.standardSelectBox(MidpMsg.getString("ActionStatus.promptForAnswer.title"), question, answers, 1) == 0;
}
public void installSucceded(MidletEntry entry) {
	showNext(null);
}
public void installFailed(AmsException e) {
	showNext(new Alert(MidpMsg.getString("ActionStatus.installFailed.title"), e.getMessage(), null, AlertType.ERROR));
}
/**
 * Shows the screen that follows the action, after the alert if there is one; a list shows the
 * catalog as the action left it.
 */
protected void showNext(Alert alert) {
	if (fNextDisplayable instanceof MidletList) {
		((MidletList) fNextDisplayable).rebuildPage();
	}
	if (alert == null) {
		fDisplay.setCurrent(fNextDisplayable);
	} else {
		fDisplay.setCurrent(alert, fNextDisplayable);
	}
}
}
