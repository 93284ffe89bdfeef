/*
 * Holds static state: the app manager stored by initialize and a single accessor stored by
 * addMIDlet, which hands that manager to the accessor.
 */
package com.ibm.ive.midp;

import javax.microedition.midlet.MIDlet;

public class MIDletManager {

	public final static int MIDLET_ACTIVE = 0;
	public final static int MIDLET_PAUSED = 1;
	public final static int MIDLET_DESTROYED = 2;
	
	private static IAppManager gAppManager;
	private static IMIDletAccessor gAccessor;
	
	public static void initialize(IAppManager appManager){
		gAppManager = appManager;
	}
	
	public static void addMIDlet(MIDlet midlet, IMIDletAccessor accessor){
		gAccessor = accessor;
		gAccessor.setAppManager(gAppManager);	
	}
	
	static IAppManager getAppManager(){
		return gAppManager;
	}
	
	/**
	 * The midlet argument is ignored; every call returns the last accessor registered.
	 */
	public static IMIDletAccessor getAccessor(MIDlet midlet){
		return gAccessor;
	}
}
