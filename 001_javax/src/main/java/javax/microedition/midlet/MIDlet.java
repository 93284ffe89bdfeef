/*
 * The constructor registers the MIDlet with MIDletManager and hands over an accessor through which
 * the runtime sets the app manager and the state and calls startApp and destroyApp.
 * notifyDestroyed and notifyPaused set the state before telling the app manager. resumeRequest and
 * getAppProperty also go through that manager.
 */
package javax.microedition.midlet;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.IAppManager;
import com.ibm.ive.midp.IMIDletAccessor;
import com.ibm.ive.midp.MIDletManager;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * A MIDP application. The constructor registers the MIDlet with MIDletManager, through an
 * accessor that lets the runtime drive the protected life cycle methods.
 */
public abstract class MIDlet {
	private IAppManager fAppManager;
	/**
	 * A MIDlet starts paused until the runtime sets another state.
	 */
	private int fState = MIDletManager.MIDLET_PAUSED;

	protected MIDlet() {
		MIDletManager.addMIDlet(this, new IMIDletAccessor() {
			public void setAppManager(IAppManager appManager) {
				fAppManager = appManager;
			}
			public void setState(int state) {
				fState = state;
			}
			public int getState() {
				return fState;
			}
			public void startApp() throws MIDletStateChangeException {
				MIDlet.this.startApp();
			}
			public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
				MIDlet.this.destroyApp(unconditional);
			}
		});
		// fAppManager is read right after addMIDlet, so registration must already have called
		// setAppManager on the accessor; otherwise this line throws NullPointerException.
		if (!fAppManager.instantiationAllowed()) {
			throw new SecurityException();
		}
		// Counted only after the check passes, so a refused instance is not counted.
		fAppManager.incrementInstanceCount();
	}

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	public final void notifyDestroyed() {
		fState = MIDletManager.MIDLET_DESTROYED;
		fAppManager.midletDestroyed(this);
	}

	public final void notifyPaused() {
		fState = MIDletManager.MIDLET_PAUSED;
		fAppManager.midletPaused(this);
	}

	public final void resumeRequest() {
		fAppManager.requestStartApp(this);
	}

	public final String getAppProperty(String key) {
		return (String) fAppManager.getProperties().get(key);
	}

	public final boolean platformRequest(String url) throws ConnectionNotFoundException {
		Device.processRequest(url);
		// The URL is handed to the device, and false is returned in every case.
		return false;
	}
}
