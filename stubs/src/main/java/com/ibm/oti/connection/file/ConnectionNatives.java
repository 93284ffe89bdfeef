/*
 * Part of the Palm device stand-in (stubs/): not the project's code. The device's files: a
 * relative name is a file under palm.storage, an absolute one a host path.
 */
package com.ibm.oti.connection.file;

import palmdevice.Palm;

public class ConnectionNatives {
	public static String pathImpl(String name) {
		return Palm.file(name).getPath();
	}
}
