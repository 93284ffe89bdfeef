/*
 * Part of the Palm device stand-in (stubs/): not the project's code. The first resource of a
 * type in a PRC.
 */
package com.ibm.ive.midp.ams;

import java.io.IOException;

import palmdevice.Prc;

public class MidletEntryNatives {
	public static byte[] getFromPrcImpl(MidletEntry self, String name, long type) throws IOException {
		for (Prc.Resource r : Prc.read(name)) {
			if (r.type == (int) type) {
				return r.bytes;
			}
		}
		throw new IOException("no such resource in " + name);
	}
}
