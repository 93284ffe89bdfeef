/*
 * Part of the Palm device stand-in (stubs/): not the project's code. Finds and launches the
 * suites installed as PRC databases.
 */
package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.MidletProperties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import palmdevice.Palm;
import palmdevice.Prc;
import palmdevice.PrcLoader;

public class MidletListNatives {
	public static boolean foundPrcImpl(String name) {
		return Prc.file(name).isFile();
	}

	/**
	 * Runs the suite's first MIDlet as the device does: a second program, AppManager with the
	 * same agent and options, whose classes and resources come from the PRC; it reads the rest
	 * of the input, and this one waits for it and enters its window again.
	 */
	public static void launchPrcImpl(String name) throws IOException {
		MidletProperties attributes = new MidletProperties();
		byte[] manifest = Prc.first(name, "Rsrc");
		int start = 0;
		while (manifest[start] != 0) {
			start++;
		}
		ByteArrayInputStream jad = null;
		try {
			jad = new ByteArrayInputStream(Prc.first(name, "mJad"));
		} catch (IOException noJad) {
		}
		attributes.loadProperties(jad, new ByteArrayInputStream(manifest, start + 1, manifest.length - start - 1));
		String midlet = (String) attributes.get("MIDlet-1");
		if (midlet == null) {
			throw new IOException("no MIDlet-1 in " + name);
		}
		List<String> command = new ArrayList<>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		String classPath = System.getProperty("java.class.path");
		for (String option : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
			if (option.startsWith("-javaagent:") || option.startsWith("-D")) {
				command.add(option);
			}
			if (option.startsWith("-javaagent:")) {
				// the class loader comes from the agent's jar
				classPath += File.pathSeparator + option.substring(11).split("=")[0];
			}
		}
		command.addAll(Arrays.asList("-Xshare:off", "-Djava.system.class.loader=" + PrcLoader.class.getName(),
			"-Dpalm.storage=" + Palm.storage().getAbsolutePath(),
			"-Dcom.ibm.oti.palmappdbname=" + Palm.dbName(name),
			"-Dcom.ibm.oti.midlet.suitename=" + attributes.get("MIDlet-Name"),
			"-Dcom.ibm.oti.midlet.vendorname=" + attributes.get("MIDlet-Vendor"),
			"-cp", classPath,
			"javax.microedition.lcdui.AppManager", midlet.substring(midlet.lastIndexOf(',') + 1).trim()));
		Process suite = new ProcessBuilder(command).inheritIO().start();
		try {
			suite.waitFor();
		} catch (InterruptedException e) {
		}
		Palm.dialogClosed();
	}
}
