package com.ibm.ive.midp;

import java.util.Hashtable;

/**
 * Texts drawn on the screen, read from the resource MsgDrawnPalm.txt beside this class.
 */
public class MsgDrawnPalm {
	private static Hashtable gMessages;

	public static String getString(String key) {
		if (gMessages == null) {
			gMessages = MidpMsg.load(MsgDrawnPalm.class, "MsgDrawnPalm.txt");
		}
		return (String) gMessages.get(key);
	}
}
