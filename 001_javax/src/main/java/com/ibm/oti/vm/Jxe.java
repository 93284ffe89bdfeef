package com.ibm.oti.vm;

import java.io.InputStream;

/**
 * An executable image loaded by the VM; its resources are read by the VM.
 */
public class Jxe {
	static Jxe[] loadedJxes = new Jxe[0];

	long fPointer;

	Jxe(long pointer) {
		fPointer = pointer;
	}

	native boolean isBootJxe();

	native InputStream getResourceAsStream(String name);
}
