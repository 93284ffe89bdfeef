package com.ibm.ive.midp;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Messages of the MIDP classes, read from the resource MidpMsg.txt beside this class, one
 * "key: text" line each. "{n}" in a text stands for the argument n.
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

	public static String getString(String key, Object arg1, Object arg2) {
		return getString(key, new Object[] {arg1, arg2});
	}

	public static String getString(String key, Object[] args) {
		return format(getString(key), args);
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
		return format(text, new Object[] {arg});
	}

	/**
	 * The text with "{n}" replaced by args[n].
	 */
	public static String format(String text, Object[] args) {
		StringBuffer result = new StringBuffer(text);
		for (int i = 0; i < args.length; i++) {
			String mark = "{" + i + "}";
			int index = result.toString().indexOf(mark);
			if (index != -1) {
				result.replace(index, index + mark.length(), String.valueOf(args[i]));
			}
		}
		return result.toString();
	}
}
