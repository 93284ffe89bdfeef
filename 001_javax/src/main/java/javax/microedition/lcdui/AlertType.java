/*
 * Each predefined alert kind carries a device sound code. playSound hands that code to
 * Device.playSound and returns its result, so the display argument is only checked for null.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

/**
 * The kind of an alert, which chooses the sound it plays.
 */
public class AlertType {
	public static final AlertType INFO = new AlertType(Device.SOUND_INFO);
	public static final AlertType WARNING = new AlertType(Device.SOUND_WARNING);
	public static final AlertType ERROR = new AlertType(Device.SOUND_ERROR);
	public static final AlertType ALARM = new AlertType(Device.SOUND_ALARM);
	public static final AlertType CONFIRMATION = new AlertType(Device.SOUND_CONFIRMATION);

	private int fSound;

	/**
	 * Subclasses made through this constructor get sound code 0.
	 */
	protected AlertType() {
		fSound = 0;
	}

	private AlertType(int sound) {
		fSound = sound;
	}

	public boolean playSound(Display display) {
		if (display == null) {
			throw new NullPointerException();
		}
		return Device.playSound(fSound);
	}
}
