/*
 * Part of the Palm device stand-in (stubs/): not the project's code. The device's program
 * launch: a program of this machine, started with the arguments split at spaces.
 */
package com.ibm.ive.midp.ext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProgramLauncherNatives {
	/** The program's exit status when waited for, else 0; -1 when it cannot be started. */
	public static int NativeLaunch(String programName, String launchArguments, int waitForProgram) {
		List<String> command = new ArrayList<>();
		command.add(programName);
		if (launchArguments != null && launchArguments.trim().length() > 0) {
			command.addAll(Arrays.asList(launchArguments.trim().split(" +")));
		}
		try {
			Process process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.INHERIT)
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			return waitForProgram == 1 ? process.waitFor() : 0;
		} catch (IOException | InterruptedException e) {
			return -1;
		}
	}
}
