package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats the date and time of a DateField and lets the user change them: select boxes pick
 * the year (among the ten before and after the date's), the month and the day, or the hour and
 * the minute. A box that is left as it was keeps the value.
 */
class DateFieldEditor {
	static final int DATE_WIDTH = Component.gFont.getStringWidth("00/00/00") + 10;
	static final int TIME_WIDTH = Component.gFont.getStringWidth("00:00 pm") + 10;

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
		Calendar cal = calendar(current, zone);
		String date = formatDate(cal);
		int day = cal.get(Calendar.DATE);
		// the day is picked last, among the days of the month picked
		cal.set(Calendar.DATE, 1);
		pick(label, date, cal, Calendar.YEAR, cal.get(Calendar.YEAR) - 10, 21);
		pick(label, date, cal, Calendar.MONTH, Calendar.JANUARY, 12);
		int days = cal.getActualMaximum(Calendar.DATE);
		cal.set(Calendar.DATE, Math.min(day, days));
		pick(label, date, cal, Calendar.DATE, 1, days);
		fPeer.adjustDate(cal);
	}

	void editTime(Date current, TimeZone zone, String label) {
		Calendar cal = calendar(current, zone);
		String time = formatTime(cal);
		pick(label, time, cal, Calendar.HOUR_OF_DAY, 0, 24);
		pick(label, time, cal, Calendar.MINUTE, 0, 60);
		fPeer.adjustTime(cal);
	}

	private static Calendar calendar(Date current, TimeZone zone) {
		Calendar cal = Calendar.getInstance(zone == null ? TimeZone.getDefault() : zone);
		cal.setTime(current);
		return cal;
	}

	/**
	 * Sets the field of cal to the value the user picks among count values from first; the box
	 * shows the date or time being changed. Months count from 1 as they are shown.
	 */
	private static void pick(String label, String now, Calendar cal, int field, int first, int count) {
		String[] strings = new String[count];
		int shown = field == Calendar.MONTH ? first + 1 : first;
		for (int i = 0; i < count; i++) {
			strings[i] = field == Calendar.MINUTE ? twoDigits(shown + i) : String.valueOf(shown + i);
		}
		cal.set(field, first + Device.standardSelectBox(label, now, strings, cal.get(field) - first));
	}
}
