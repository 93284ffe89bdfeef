/*
 * Contract between the MIDlet runtime and its application manager: listing and launching MIDlets
 * by index, lifecycle notifications, instance counting, and start, pause and destroy requests.
 */
package com.ibm.ive.midp;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public interface IAppManager {
	public String [] getMIDletNames();
	public void launch(int midletIndex);
	public void midletDestroyed(MIDlet midlet);
	public void midletPaused(MIDlet midlet);
	public Hashtable getProperties();
	public boolean instantiationAllowed();
	public void incrementInstanceCount();
	public void requestStartApp(MIDlet midlet);
	public void requestPauseApp(MIDlet midlet);
	public boolean requestDestroyApp(MIDlet midlet);
	public void killApplication();
	public String getSecurityDomain();
}
