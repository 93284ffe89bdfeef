package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.ams.Autotester;
import com.ibm.ive.midp.ams.LaunchConfiguration;
import com.ibm.ive.midp.ams.MidletCatalog;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The application manager, the suite "AMSMidlet": the list of the installed suites. Started
 * with a test URL in the system property com.ibm.ive.midp.ams.autotest, it first installs and
 * launches the suite there, unattended.
 */
public class AMSMidlet extends MIDlet {

protected void startApp() {
	final Display display = Display.getDisplay(this);
	final String testURL = System.getProperty("com.ibm.ive.midp.ams.autotest");
	if (testURL == null) {
		display.setCurrent(new MidletList(display));
		return;
	}
	// on the event thread, which takes no input while the suite under test runs
	display.callSerially(new Runnable() {
		public void run() {
			new Autotester(MidletCatalog.getDefault(), new LaunchConfiguration(), null).runTests(testURL);
			display.setCurrent(new MidletList(display));
		}
	});
}
protected void pauseApp() {
}
protected void destroyApp(boolean unconditional) {
}
}
