package com.ibm.ive.midp;

import java.util.Hashtable;

/**
 * Texts drawn on the screen, read from the resource MsgDrawnCommon.txt beside this class.
 */
public class MsgDrawnCommon {
	private static Hashtable gMessages;

	public static String getString(String key) {
		if (gMessages == null) {
			gMessages = MidpMsg.load(MsgDrawnCommon.class, "MsgDrawnCommon.txt");
		}
		return (String) gMessages.get(key);
	}
}
