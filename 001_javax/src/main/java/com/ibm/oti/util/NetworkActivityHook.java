package com.ibm.oti.util;

/**
 * Holds the one listener told of network activity. Until one is set, a listener that does
 * nothing is returned, so callers never get null.
 */
public class NetworkActivityHook {
	private static NetworkActivityListener gListener = new NetworkActivityListener() {
		public void networkActivityStarted(String host) {
		}
		public void networkActivityComplete(String host) {
		}
	};

	public static void setListener(NetworkActivityListener listener) {
		if (listener != null) {
			gListener = listener;
		}
	}

	public static NetworkActivityListener getListener() {
		return gListener;
	}
}
