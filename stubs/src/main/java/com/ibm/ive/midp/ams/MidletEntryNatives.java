/*
 * Part of the Palm device stand-in (stubs/): not the project's code. The first resource of a
 * type in a PRC.
 */
package com.ibm.ive.midp.ams;

import java.io.IOException;

import palmdevice.Prc;

public class MidletEntryNatives {
	public static byte[] getFromPrcImpl(MidletEntry self, String name, long type) throws IOException {
		return Prc.first(name, (int) type);
	}
}
