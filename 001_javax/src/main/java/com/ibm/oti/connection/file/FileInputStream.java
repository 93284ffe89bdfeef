package com.ibm.oti.connection.file;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Reads a file of the device; a relative path names a file of its file root.
 */
public class FileInputStream extends InputStream {
	private java.io.FileInputStream fIn;

	public FileInputStream(String path) throws ConnectionNotFoundException {
		try {
			fIn = new java.io.FileInputStream(Connection.path(path));
		} catch (FileNotFoundException e) {
			throw new ConnectionNotFoundException(path);
		}
	}

	public int read() throws IOException {
		return fIn.read();
	}

	public int read(byte[] buffer, int offset, int length) throws IOException {
		return fIn.read(buffer, offset, length);
	}

	/** The rest of the file. */
	public int available() throws IOException {
		return fIn.available();
	}

	public void close() throws IOException {
		fIn.close();
	}
}
