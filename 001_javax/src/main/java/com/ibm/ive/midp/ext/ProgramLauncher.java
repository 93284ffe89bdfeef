package com.ibm.ive.midp.ext;

import com.ibm.ive.midp.Device;

/**
 * Starts another program of the device for a suite that is not in the untrusted domain.
 */
public class ProgramLauncher {

	/**
	 * Launches a program of the device; a suite in the untrusted domain is refused.
	 * @param programName fully qualified path of program to be launched
	 * @param launchArguments arguments passed to launched program
	 * @param waitForProgram true if caller should wait for program completion
	 * @return the program's result when waited for
	 * @throws SecurityException if the running suite is untrusted
	 */
	public int launchProgram(String programName, String launchArguments, boolean waitForProgram) {
		if ("untrusted".equals(Device.getSecurityDomain())) {
			throw new SecurityException();
		}
		return NativeLaunch(programName, launchArguments, waitForProgram ? 1 : 0);
	}

	/**
	 * Static synchronized, so native calls serialize on the class; the wait flag is passed as an
	 * int.
	 */
	private static native synchronized int NativeLaunch(String programName, String launchArguments, int waitForProgram);
	
	}
