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

	/**
	 * The text of key with "{n}" replaced by args[n].
	 */
	public static String getIndirectString(String key, String[] args) {
		StringBuffer text = new StringBuffer(getString(key));
		for (int i = 0; i < args.length; i++) {
			String mark = "{" + i + "}";
			int index = text.toString().indexOf(mark);
			if (index != -1) {
				text.replace(index, index + mark.length(), args[i]);
			}
		}
		return text.toString();
	}
}
