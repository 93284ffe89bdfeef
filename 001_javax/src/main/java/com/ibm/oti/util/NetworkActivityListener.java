package com.ibm.oti.util;

/**
 * Told when network activity with a host starts and ends.
 */
public interface NetworkActivityListener {
	public void networkActivityStarted(String host);
	public void networkActivityComplete(String host);
}
