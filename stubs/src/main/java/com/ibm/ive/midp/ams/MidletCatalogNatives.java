/*
 * Part of the Palm device stand-in (stubs/): not the project's code. The catalog's natives:
 * PRC databases and the device's files (a relative name is under palm.storage).
 */
package com.ibm.ive.midp.ams;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import palmdevice.Palm;
import palmdevice.Prc;

public class MidletCatalogNatives {
	public static void removePrcImpl(MidletCatalog self, String name) throws IOException {
		if (!Prc.file(name).delete()) {
			throw new IOException("no PRC " + name);
		}
	}

	/** Moves the file, over one of the new name: 0, or -1 when it cannot. "//" of a file: URL goes. */
	public static int renameFile(String oldName, String newName) {
		if (oldName.startsWith("//")) {
			oldName = oldName.substring(2);
		}
		try {
			Files.move(Palm.file(oldName).toPath(), Palm.file(newName).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public static void NativeDeleteFile(String path) {
		Palm.file(path).delete();
	}
}
