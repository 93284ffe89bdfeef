package com.ibm.ive.midp;

import java.util.Vector;

/**
 * Keeps the media accessor of each item, both held weakly.
 */
public class MediaAccessManager {
	static Vector gAccessors = new Vector();

	public static void addAccessor(Object item, IMediaAccessor accessor) {
		synchronized (gAccessors) {
			gAccessors.addElement(new AccessorReference(item, accessor));
		}
	}
}
