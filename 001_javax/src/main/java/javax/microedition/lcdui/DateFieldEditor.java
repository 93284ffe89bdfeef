package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats the date and time of a DateField and lets the user change them: a select box
 * offers the days around the date, or the times around the time in quarter hours.
 */
class DateFieldEditor {
	static final int DATE_WIDTH = Component.gFont.getStringWidth("00/00/00") + 10;
	static final int TIME_WIDTH = Component.gFont.getStringWidth("00:00 pm") + 10;

	private static final int CHOICES = 15;

	DateFieldPeer fPeer;

	DateFieldEditor(Display display, Screen screen, DateFieldPeer peer) {
		fPeer = peer;
	}

	void create() {
	}

	void dispose() {
	}

	String formatDate(Calendar cal) {
		return (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DATE) + "/"
			+ twoDigits(cal.get(Calendar.YEAR) % 100);
	}

	String formatTime(Calendar cal) {
		int hour = cal.get(Calendar.HOUR);
		return (hour == 0 ? 12 : hour) + ":" + twoDigits(cal.get(Calendar.MINUTE))
			+ (cal.get(Calendar.AM_PM) == Calendar.AM ? " am" : " pm");
	}

	private static String twoDigits(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	void editDate(Date current, TimeZone zone, String label) {
		Calendar cal = pick(current, zone, label, Calendar.DATE, 1, true);
		if (cal != null) {
			fPeer.adjustDate(cal);
		}
	}

	void editTime(Date current, TimeZone zone, String label) {
		Calendar cal = pick(current, zone, label, Calendar.MINUTE, 15, false);
		if (cal != null) {
			fPeer.adjustTime(cal);
		}
	}

	/**
	 * The value picked among the CHOICES steps around current, the current one in the middle;
	 * null when it is kept.
	 */
	private Calendar pick(Date current, TimeZone zone, String label, int field, int step, boolean date) {
		Calendar[] values = new Calendar[CHOICES];
		String[] strings = new String[CHOICES];
		for (int i = 0; i < CHOICES; i++) {
			values[i] = Calendar.getInstance(zone == null ? TimeZone.getDefault() : zone);
			values[i].setTime(current);
			values[i].add(field, (i - CHOICES / 2) * step);
			strings[i] = date ? formatDate(values[i]) : formatTime(values[i]);
		}
		int index = Device.standardSelectBox(label, "", strings, CHOICES / 2);
		return index == CHOICES / 2 ? null : values[index];
	}
}
