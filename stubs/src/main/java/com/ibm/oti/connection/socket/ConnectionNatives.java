/*
 * Part of the Palm device stand-in (stubs/): not the project's code. A socket connection
 * connects a java.net socket and reads and writes it.
 */
package com.ibm.oti.connection.socket;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import palmdevice.Palm;

public class ConnectionNatives {
	public static void connectImpl(Connection connection, int address, int port, boolean timeout) throws IOException {
		java.net.Socket s = new java.net.Socket();
		s.connect(new InetSocketAddress(InetAddress.getByAddress(SocketNatives.bytes(address)), port));
		SocketNatives.descriptor(connection, Palm.put(s));
		set(connection, "address", address);
		set(connection, "localport", s.getLocalPort());
	}

	private static void set(Socket socket, String name, int value) {
		try {
			Field f = Socket.class.getDeclaredField(name);
			f.setAccessible(true);
			f.setInt(socket, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static java.net.Socket socket(Connection connection) throws IOException {
		java.net.Socket s = SocketNatives.javaSocket(connection);
		if (s == null) {
			throw new IOException("Socket is closed");
		}
		return s;
	}

	public static int readImpl(Connection connection, byte[] buffer, int offset, int length) throws IOException {
		return socket(connection).getInputStream().read(buffer, offset, length);
	}

	public static void writeImpl(Connection connection, byte[] buffer, int offset, int count) throws IOException {
		socket(connection).getOutputStream().write(buffer, offset, count);
	}

	public static int availableImpl(Connection connection) throws IOException {
		return socket(connection).getInputStream().available();
	}
}
