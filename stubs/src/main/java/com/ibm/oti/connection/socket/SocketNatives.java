/*
 * Part of the Palm device stand-in (stubs/): not the project's code. Sockets are java.net
 * sockets, kept by palmdevice.Palm under the descriptor of the runtime's Socket.
 */
package com.ibm.oti.connection.socket;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;

import palmdevice.Palm;

public class SocketNatives {
	/** The java.net socket of the runtime's socket, or null once it is closed. */
	public static java.net.Socket javaSocket(Socket socket) {
		Object s = Palm.get(descriptor(socket, null));
		return s instanceof java.net.Socket ? (java.net.Socket) s : null;
	}

	/** The host the connection was opened to. */
	public static String host(Connection connection) {
		return connection.fHost;
	}

	/** Reads the private descriptor, or sets it when a value is given, as a native would. */
	static int descriptor(Socket socket, Integer value) {
		try {
			Field f = Socket.class.getDeclaredField("descriptor");
			f.setAccessible(true);
			if (value != null) {
				f.setInt(socket, value);
			}
			return f.getInt(socket);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static java.net.Socket open(Socket socket) throws IOException {
		java.net.Socket s = javaSocket(socket);
		if (s == null) {
			throw new IOException("Socket is closed");
		}
		return s;
	}

	/** Closing twice does nothing. */
	public static void socketCloseImpl(Socket socket) {
		java.net.Socket s = javaSocket(socket);
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
			Palm.remove(descriptor(socket, null));
		}
		descriptor(socket, -1);
	}

	public static void setSocketOptionImpl(Socket socket, int option, int value) throws IOException {
		java.net.Socket s = open(socket);
		switch (option) {
		case Socket.TCP_NODELAY: s.setTcpNoDelay(value != 0); break;
		case Socket.SO_KEEPALIVE: s.setKeepAlive(value != 0); break;
		case Socket.SO_LINGER: s.setSoLinger(value != 0, value); break;
		case Socket.SO_RCVBUF: s.setReceiveBufferSize(value); break;
		case Socket.SO_SNDBUF: s.setSendBufferSize(value); break;
		case Socket.SO_TIMEOUT: s.setSoTimeout(value); break;
		default: throw new IOException("Unknown socket option " + option);
		}
	}

	public static int getSocketOptionImpl(Socket socket, int option) throws IOException {
		java.net.Socket s = open(socket);
		switch (option) {
		case Socket.TCP_NODELAY: return s.getTcpNoDelay() ? 1 : 0;
		case Socket.SO_KEEPALIVE: return s.getKeepAlive() ? 1 : 0;
		case Socket.SO_LINGER: return Math.max(0, s.getSoLinger());
		case Socket.SO_RCVBUF: return s.getReceiveBufferSize();
		case Socket.SO_SNDBUF: return s.getSendBufferSize();
		case Socket.SO_TIMEOUT: return s.getSoTimeout();
		default: throw new IOException("Unknown socket option " + option);
		}
	}

	public static int getSocketFlags(Socket socket) {
		return 0;
	}

	public static int getHostByNameImpl(String host) throws IOException {
		return address(InetAddress.getByName(host).getAddress());
	}

	/** Parses a dotted IPv4 address. */
	public static int getIPImpl(String host) {
		String[] parts = host.split("\\.", -1);
		if (parts.length != 4) {
			throw new IllegalArgumentException(host);
		}
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			int part = Integer.parseInt(parts[i]);
			if (part < 0 || part > 255) {
				throw new IllegalArgumentException(host);
			}
			bytes[i] = (byte) part;
		}
		return address(bytes);
	}

	public static String getHostByAddrImpl(int address) {
		try {
			return InetAddress.getByAddress(bytes(address)).getHostName();
		} catch (IOException e) {
			return Socket.addressToString(address);
		}
	}

	static int address(byte[] bytes) {
		return (bytes[0] & 0xFF) << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | (bytes[3] & 0xFF);
	}

	static byte[] bytes(int address) {
		return new byte[] {(byte) (address >> 24), (byte) (address >> 16), (byte) (address >> 8), (byte) address};
	}
}
