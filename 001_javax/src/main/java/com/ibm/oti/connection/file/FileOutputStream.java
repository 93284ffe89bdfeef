/*
 * Writes bytes to a device file through a java.io.FileOutputStream opened on the path that
 * Connection.path maps the name to, in append or overwrite mode, and passes each write and the
 * close straight to it.
 */
package com.ibm.oti.connection.file;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Writes a file of the device; a relative path names a file of its file root.
 */
public class FileOutputStream extends OutputStream {
	private java.io.FileOutputStream fOut;

	public FileOutputStream(String path, boolean append) throws ConnectionNotFoundException {
		try {
			fOut = new java.io.FileOutputStream(Connection.path(path), append);
		} catch (FileNotFoundException e) {
			// The exception carries the name as given, not the mapped device path.
			throw new ConnectionNotFoundException(path);
		}
	}

	public void write(int oneByte) throws IOException {
		fOut.write(oneByte);
	}

	public void write(byte[] buffer, int offset, int count) throws IOException {
		fOut.write(buffer, offset, count);
	}

	public void close() throws IOException {
		fOut.close();
	}
}
