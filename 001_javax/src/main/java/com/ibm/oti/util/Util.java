package com.ibm.oti.util;

/**
 * Conversions between Strings and the bytes the VM natives take.
 */
public class Util {
	public static byte[] getBytes(String s) {
		return s.getBytes();
	}

	public static String toString(byte[] bytes) {
		return new String(bytes);
	}
}
