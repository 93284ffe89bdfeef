/*
 * Part of the Palm device stand-in (stubs/): not the project's code. Jar2Prc's natives: the
 * PRC resource databases of palmdevice.Prc.
 */
package com.ibm.ive.midp.ams;

import java.io.IOException;

import palmdevice.Prc;

public class Jar2PrcNatives {
	public static void createDBImpl(Jar2Prc self, String name, int creator, long type) throws IOException {
		Prc.create(name, creator, (int) type);
	}

	public static void addResourceImpl(Jar2Prc self, String name, long type, int id, byte[] buffer, int length) throws IOException {
		Prc.add(name, (int) type, id & 0xffff, buffer, length);
	}

	public static void setPRCflagImpl(Jar2Prc self, String name, int flag) throws IOException {
		Prc.setAttributes(name, flag);
	}
}
