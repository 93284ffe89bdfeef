package com.ibm.ive.midp;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Messages of the MIDP classes, read from the resource MidpMsg.txt beside this class, one
 * "key: text" line each. "{0}" in a text stands for the argument.
 */
public class MidpMsg {
	private static Hashtable gMessages;

	public static String getString(String key) {
		if (gMessages == null) {
			gMessages = load(MidpMsg.class, "MidpMsg.txt");
		}
		String text = (String) gMessages.get(key);
		return text == null ? key : text;
	}

	public static String getString(String key, Object arg) {
		return format(getString(key), String.valueOf(arg));
	}

	public static String getString(String key, int arg) {
		return format(getString(key), String.valueOf(arg));
	}

	/**
	 * Reads a message resource of the class given, in the format of a jad.
	 */
	public static Hashtable load(Class owner, String resource) {
		MidletProperties messages = new MidletProperties();
		InputStream in = owner.getResourceAsStream(resource);
		if (in != null) {
			messages.loadProperties(in, null);
		}
		return messages;
	}

	public static String format(String text, String arg) {
		int index = text.indexOf("{0}");
		if (index == -1) {
			return text;
		}
		return text.substring(0, index) + arg + text.substring(index + 3);
	}
}
