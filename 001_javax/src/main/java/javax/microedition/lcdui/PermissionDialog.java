package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.oti.vm.VM;

/*
 * Opens a modal selection dialog. Only callers loaded by the bootstrap class loader may use it.
 */
class PermissionDialog {
	/**
	 * Calls are serialised on the class. Callers not loaded by the bootstrap loader get a
	 * SecurityException before anything is shown.
	 */
	static synchronized int open(String prompt, String[] selections, int mode) {
		if (!VM.callerIsBootstrap())
			throw new SecurityException();

		return Device.standardSelectBox(MidpMsg
				.getString("DialogWindow.constructor.setText"), prompt,
				selections, mode);
	}
}
