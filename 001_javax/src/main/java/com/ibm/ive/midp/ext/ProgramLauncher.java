package com.ibm.ive.midp.ext;

/**
 * Every launchProgram call ends in an Error, so callers never get a return code.
 */
public class ProgramLauncher {

	/**
	 * Program launching is unavailable in this build; always throws an Error.
	 * @param programName fully qualified path of program to be launched
	 * @param launchArguments arguments passed to launched program
	 * @param waitForProgram true if caller should wait for program completion
	 * @return never returns normally
	 */
	public int launchProgram(String programName, String launchArguments, boolean waitForProgram) {
		throw new Error("Unresolved compilation problem: \n\tThe method getSecurityDomain() is undefined for the type Device\n");
	}

	/**
	 * Static synchronized, so native calls serialize on the class; the wait flag is passed as an
	 * int.
	 */
	private static native synchronized int NativeLaunch(String programName, String launchArguments, int waitForProgram);
	
	}
