/*
 * Part of the Palm device stand-in (stubs/): not the project's code. Native memory is a byte
 * array kept under its pointer by palmdevice.Palm.
 */
package com.ibm.oti.vm;

import palmdevice.Palm;

public class MemInputStreamNatives {
	public static void readImpl(int pointer, int position, byte[] buffer, int offset, int length) {
		System.arraycopy((byte[]) Palm.get(pointer), position, buffer, offset, length);
	}
}
