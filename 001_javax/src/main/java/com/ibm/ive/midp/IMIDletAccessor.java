package com.ibm.ive.midp;

import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The runtime's handle on a MIDlet's life cycle, registered by the MIDlet with
 * MIDletManager.addMIDlet.
 */
public interface IMIDletAccessor {
	public void setAppManager(IAppManager appManager);
	public void setState(int state);
	public int getState();
	public void startApp() throws MIDletStateChangeException;
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException;
}
