/*
 * Part of the Palm device stand-in (stubs/): not the project's code. Zip files of the device
 * (a relative name is under palm.storage), read with java.util.zip.
 */
package com.ibm.ive.midp.ams;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import palmdevice.Palm;

public class ZipNatives {
	/** The names of the entries; none when the file is no zip. */
	public static Vector getCatalog(String zipname) {
		Vector names = new Vector();
		try (ZipFile zip = new ZipFile(Palm.file(zipname))) {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				names.addElement(e.nextElement().getName());
			}
		} catch (IOException e) {
		}
		return names;
	}

	/** The entry's bytes, or null when the file is no zip or has no such entry. */
	public static byte[] readImpl(String zipname, String filename) {
		try (ZipFile zip = new ZipFile(Palm.file(zipname))) {
			ZipEntry entry = zip.getEntry(filename);
			if (entry == null) {
				return null;
			}
			try (InputStream in = zip.getInputStream(entry)) {
				return in.readAllBytes();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
