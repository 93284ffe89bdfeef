/*
 * Part of the Palm device stand-in (stubs/): not the project's code. The VM's class library:
 * here the runtime's jar.
 */
package com.ibm.ive.midp.ams;

import com.ibm.oti.vm.VM;

public class LaunchConfigurationNatives {
	public static String NativeGetJxeLocation() {
		return VM.class.getProtectionDomain().getCodeSource().getLocation().getPath();
	}
}
