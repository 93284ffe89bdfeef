package com.ibm.oti.connection.file;

import com.ibm.oti.connection.CreateConnection;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.InputConnection;

/**
 * A file read with the file scheme: "file:&lt;path&gt;" ("file:///&lt;path&gt;" too). A relative
 * path names a file of the device's file root.
 */
public class Connection implements InputConnection, CreateConnection {
	private String fPath;

	/** The path of the device's file of the name. */
	private static native String pathImpl(String name);

	public Connection() {
	}

	static String path(String name) {
		return pathImpl(name);
	}

	/**
	 * The file must be there.
	 */
	public javax.microedition.io.Connection setParameters2(String spec, int access, boolean timeout) throws IOException {
		fPath = spec.startsWith("//") ? spec.substring(2) : spec;
		if (!new File(path(fPath)).isFile()) {
			throw new ConnectionNotFoundException(spec);
		}
		return this;
	}

	public InputStream openInputStream() throws IOException {
		return new FileInputStream(fPath);
	}

	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	public void close() {
	}
}
