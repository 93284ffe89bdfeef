package com.ibm.oti.util;

import com.ibm.ive.midp.MidpMsg;

import java.util.Hashtable;

/**
 * Messages of the class library, read from the resource Msg.txt beside this class.
 */
public class Msg {
	private static Hashtable gMessages;

	public static String getString(String key) {
		if (gMessages == null) {
			gMessages = MidpMsg.load(Msg.class, "Msg.txt");
		}
		String text = (String) gMessages.get(key);
		return text == null ? key : text;
	}

	public static String getString(String key, Object arg) {
		return MidpMsg.format(getString(key), String.valueOf(arg));
	}
}
