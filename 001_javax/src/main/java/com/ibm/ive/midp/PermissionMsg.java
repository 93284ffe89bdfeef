package com.ibm.ive.midp;

import java.util.Hashtable;

/**
 * Texts of the permission dialogs, read from the resource PermissionMsg.txt beside this class.
 */
public class PermissionMsg {
	private static Hashtable gMessages;

	public static String getString(String key) {
		if (gMessages == null) {
			gMessages = MidpMsg.load(PermissionMsg.class, "PermissionMsg.txt");
		}
		String text = (String) gMessages.get(key);
		return text == null ? key : text;
	}

	public static String getString(String key, String arg) {
		return getIndirectString(key, new String[] {arg});
	}

	public static String getString(String key, String arg1, String arg2) {
		return getIndirectString(key, new String[] {arg1, arg2});
	}

	public static String getString(String key, String[] args) {
		return getIndirectString(key, args);
	}

	/**
	 * The text of key with "{n}" replaced by args[n].
	 */
	public static String getIndirectString(String key, String[] args) {
		return MidpMsg.format(getString(key), args);
	}
}
