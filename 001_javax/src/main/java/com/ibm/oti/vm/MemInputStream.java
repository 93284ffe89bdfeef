/*
 * Streams a block of native memory. Each read copies bytes through readImpl from fPointer at
 * fPosition, clamped to what is left. close releases the handle once and then zeroes it, so a
 * second close does nothing.
 */
package com.ibm.oti.vm;

import java.io.InputStream;

/**
 * Reads size bytes of native memory at pointer. Closing it releases the memory handle.
 */
public class MemInputStream extends InputStream {
	private int fHandle;
	private int fPointer;
	private int fSize;
	private int fPosition = 0;

	public MemInputStream(int handle, int pointer, int size) {
		fHandle = handle;
		fPointer = pointer;
		fSize = size;
	}

	public int read() {
		byte[] one = new byte[1];
		return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
	}

	public int read(byte[] buffer, int offset, int length) {
		if (fPosition >= fSize) {
			return -1;
		}
		// For example, with size 10, position 8 and a request for 5, two bytes are copied and 2 is
		// returned.
		length = Math.min(length, fSize - fPosition);
		readImpl(fPointer, fPosition, buffer, offset, length);
		fPosition += length;
		return length;
	}

	public int available() {
		return fSize - fPosition;
	}

	public void close() {
		if (fHandle != 0) {
			VM.releasePalmHandle(fHandle);
			fHandle = 0;
		}
	}

	private static native void readImpl(int pointer, int position, byte[] buffer, int offset, int length);
}
