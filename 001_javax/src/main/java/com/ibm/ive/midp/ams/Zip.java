package com.ibm.ive.midp.ams;

import java.util.Vector;

/**
* Encapsulate access to a ZIP archive.
*/
public class Zip {
/**
* Returns the contents of the file within the ZIP.
* Returns null if something goes wrong.
*/
public static byte[] read(String zipname, String filename) {
	// Returns null on any failure, so callers must check the result before using it.
	return readImpl(zipname, filename);
}
/**
* Native implementation.
*/
public static native Vector getCatalog(String zipname);
/**
* Native implementation.
*/
private static native byte [] readImpl(String zipname, String filename);
}
