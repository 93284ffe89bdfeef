/*
 * Builds the command line that launches a MIDlet suite on the VM: getProgramName picks the
 * executable and getProgramArguments assembles its arguments. Install home, JXE path and boot
 * class path are kept in fields, and the first two are filled in lazily on first use. The JXE path
 * depends on the install home, so setIveHome should be called before the first getJXEPath or
 * getProgramArguments call for it to take effect.
 */
package com.ibm.ive.midp.ams;

import com.ibm.oti.connection.file.FileInputStream;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;

public class LaunchConfiguration {

	protected String fIveHome;
	protected String fBootclassPath;
	/**
	 * Null means not yet resolved; the empty string means the JXE file was not found.
	 */
	protected String fJXEPath;
		
	protected static final String ARG_BOOTPATH_PREFIX = "-Xbootclasspath:";
	protected static final String ARG_JXE_PREFIX = "-jxe:";
	protected static final String ARG_CLASSPATH_PREFIX = "-classpath ";
	protected static final String ARG_LIBRARIES = "-jcl:mpng:loadlibrary=ivempng21";
	protected static final String ARG_MAIN_CLASS = "javax.microedition.lcdui.AppManager";
	protected static final String PROPERTY_HTTP_AGENT = "http.agent";
	protected static final String PROPERTY_USERHOME = "user.home";
	protected static final String PROPERTY_VM_EXECUTABLE="com.ibm.midp.vm.executable";

	protected static final String SERARATOR = System.getProperty("file.separator");


	public void setBootclassPath(String bootclasspath) {
		fBootclassPath = bootclasspath;
	}
	
	public String getIveHome() {
		if (fIveHome == null) {
			fIveHome = System.getProperty("java.home");
		}
		return fIveHome;
	}
	
	public void setIveHome(String iveHome) {
		fIveHome = iveHome;	
	}

	/**
	 * The result is cached, so the file probe runs once. A missing file caches "" so that -jxe is
	 * left out later, while any other IOException keeps the built path.
	 */
	protected String getJXEPath() {
		if (fJXEPath == null) {
			fJXEPath = getIveHome()+SERARATOR+"lib"+SERARATOR+"jclMidpNG"+SERARATOR+"jclMidpNG.jxe";
			try {
				new FileInputStream(fJXEPath).close();
			}
			catch (ConnectionNotFoundException c) {
				fJXEPath="";
			}
			catch (IOException e) {
			}
		}
		return fJXEPath;
	}

	public String getBootclassPath() {
		return fBootclassPath;
	}

	public String getProgramName() {
		String property = System.getProperty(PROPERTY_VM_EXECUTABLE);
		// The system property overrides the default under bin of the install home.
		if (property!=null) return property;
	
		return getIveHome()+SERARATOR+"bin"+SERARATOR+"j9midpng.exe";
	}


	/**
	 * The argument line for the program getProgramName() names, to run the suite's MIDlet.
	 */
	public String getProgramArguments(MidletEntry midletEntry, String midletName) {
		StringBuffer arguments = new StringBuffer(ARG_LIBRARIES);
		// The boot class path wins over the JXE, and at most one of them is added.
		if (getBootclassPath() != null) {
			arguments.append(' ').append(ARG_BOOTPATH_PREFIX).append(quoteIfNeeded(getBootclassPath()));
		} else if (getJXEPath().length() > 0) {
			arguments.append(' ').append(ARG_JXE_PREFIX).append(quoteIfNeeded(getJXEPath()));
		}
		String[] properties = {PROPERTY_HTTP_AGENT, PROPERTY_USERHOME};
		for (int i = 0; i < properties.length; i++) {
			String value = System.getProperty(properties[i]);
			if (value != null) {
				arguments.append(" -D").append(properties[i]).append('=').append(quoteIfNeeded(value));
			}
		}
		// The class path, main class and MIDlet name always come last, as in "... -classpath
		// app.jar javax.microedition.lcdui.AppManager Game".
		arguments.append(' ').append(ARG_CLASSPATH_PREFIX).append(quoteIfNeeded(midletEntry.getJarFile()));
		arguments.append(' ').append(ARG_MAIN_CLASS).append(' ').append(midletName);
		return arguments.toString();
	}
	
	/** Puts quotation marks around arg if needed to protect spaces. */
	protected String quoteIfNeeded(String arg) {
		// Only a space triggers quoting; an argument without a space passes through unchanged.
		if (arg.indexOf(' ') != -1) {
			return '"' + arg + '"';
		}
		return arg;
	}
	
	public static String getJxeLocation() {
		return NativeGetJxeLocation();
	}
	static private native String NativeGetJxeLocation();
}
