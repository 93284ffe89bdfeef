/*
 * Part of the Palm device stand-in (stubs/): not the project's code. The natives of the VM
 * class, played on a desktop JVM.
 */
package com.ibm.oti.vm;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.security.CodeSource;
import java.util.List;
import java.util.stream.Collectors;

import palmdevice.Agent;
import palmdevice.Palm;
import palmdevice.Prc;

public class VMNatives {
	/**
	 * The class skip frames above the method that called VM.getStackClass; this method and the
	 * bound VM.getStackClass are left out.
	 */
	public static Class getStackClass(int skip) {
		List<StackWalker.StackFrame> frames = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
			.walk(s -> s.collect(Collectors.toList()));
		int index = skip + 2;
		return index < frames.size() ? frames.get(index).getDeclaringClass() : null;
	}

	/** Classes of the JDK, of the runtime and of the device are bootstrap; MIDlets' are not. */
	public static boolean isBootstrapClass(Class cls) {
		if (cls == null) {
			return false;
		}
		URL location = location(cls);
		return location == null || location.equals(location(VM.class)) || location.equals(location(Agent.class));
	}

	private static URL location(Class cls) {
		CodeSource source = cls.getProtectionDomain().getCodeSource();
		return source == null ? null : source.getLocation();
	}

	public static int getBootClassPathCount() {
		return 0;
	}

	public static int getClassPathCount() {
		return 0;
	}

	/** The JAD of a suite launched from its PRC: its mJad resource. */
	public static int[] getPalmJadPointer() {
		String prc = System.getProperty("com.ibm.oti.palmappdbname");
		try {
			return prc == null ? null : blob(Prc.first(prc, "mJad"));
		} catch (IOException noJad) {
			return null;
		}
	}

	/** The device's key store: the file keystore under palm.storage, if there is one. */
	public static int[] getPalmKeyStoreHandle() {
		return blob("keystore");
	}

	/** The device's security policy: the file policy under palm.storage, if there is one. */
	public static int[] getPalmSecurityPolicyHandle() {
		return blob("policy");
	}

	/** {pointer, handle, size} of the bytes of a storage file, or null without one. */
	private static int[] blob(String name) {
		try {
			return blob(Files.readAllBytes(Palm.file(name).toPath()));
		} catch (IOException e) {
			return null;
		}
	}

	private static int[] blob(byte[] bytes) {
		int handle = Palm.put(bytes);
		return new int[] {handle, handle, bytes.length};
	}

	public static void releasePalmHandle(int handle) {
		palmdevice.Palm.remove(handle);
	}

	public static String getSystemPropertyBytesImpl(String property) {
		return System.getProperty(property);
	}

	public static void dumpString(String s) {
		System.out.print(s);
	}

	public static boolean useNativesImpl() {
		return true;
	}
}
