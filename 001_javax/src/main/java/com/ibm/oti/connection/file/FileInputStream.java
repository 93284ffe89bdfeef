package com.ibm.oti.connection.file;

import java.io.IOException;

/**
 * Reads a file of the device's storage.
 */
public class FileInputStream extends java.io.FileInputStream {
	public FileInputStream(String path) throws IOException {
		super(path);
	}
}
