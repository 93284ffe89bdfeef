package com.ibm.ive.midp;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A PrintStream that keeps all that is printed to it, to be read back with getString.
 */
public class StringPrintStream extends PrintStream {
	private ByteArrayOutputStream fBytes;

	public StringPrintStream(OutputStream out) {
		this(out, new ByteArrayOutputStream());
	}

	private StringPrintStream(OutputStream out, ByteArrayOutputStream bytes) {
		super(bytes);
		fBytes = bytes;
	}

	public String getString() {
		flush();
		return fBytes.toString();
	}
}
