package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.MidpMsg;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Public methods hold Device.gLibraryLock. A null time zone means the default
 * Calendar.getInstance() zone.
 */
public class DateField extends Item {

    // Constants for determining the mode
    public static final int DATE = 1;
    public static final int TIME = 2;
    public static final int DATE_TIME = 3;

    Date fDate;
    int fInputMode;
    TimeZone fTimeZone;
    DateFieldPeer fPeer;

    private static final long ONE_DAY_MILLI = 86400000;

    /**
     * Instant of 1970-01-01 00:00:00.000 in this field's zone, computed once in init(). Example:
     * in a UTC+2 zone this is -7200000.
     */
    private long zeroEpochInTimeZone;
    
    /**
     * Constructor.
     * @param label The label of the DateField.
     * @param mode The mode of the DateField. There are three modes, specified by
     * DATE, TIME, DATE_TIME.
     */
    public DateField(String label, int mode) {
        this(label, mode, null);
    }
    
    /**
     * Constructor.
     * @param label The label of the DateField.
     * @param mode The mode of the DateField. There are three modes, specified by
     * DATE, TIME, DATE_TIME.
     * @param timeZone The time zone.
     */
    public DateField(String label, int mode, TimeZone timeZone) {
        super(label);
        // fInputMode is still 0 here, so a valid mode always gets stored. A mode outside 1..3
        // throws IllegalArgumentException before anything else runs.
        setInputMode(mode);
        fTimeZone = timeZone;
        init();
    }
    
    private void init() {
        // get zero epoch in time zone
        Calendar zeroEpoch = getCalendar();
        zeroEpoch.set(Calendar.MONTH, Calendar.JANUARY);
        zeroEpoch.set(Calendar.DATE, 1);
        zeroEpoch.set(Calendar.YEAR, 1970);
        zeroEpoch.set(Calendar.HOUR_OF_DAY, 0);
        zeroEpoch.set(Calendar.MINUTE, 0);
        zeroEpoch.set(Calendar.SECOND, 0);
        zeroEpoch.set(Calendar.MILLISECOND, 0);
        zeroEpochInTimeZone = zeroEpoch.getTime().getTime();
    }
    
    /**
     * Get the date. If date == null, then return null.
     * @return date The date. If mode is DATE, hms not counted. If mode is TIME, ymd not counted.
     */
    public Date getDate() {
        synchronized (Device.gLibraryLock) {
            Date returnValue = fDate;
            returnValue = adjustDate(returnValue);
            return returnValue;
        }
    }

    /**
     * Normalizes a date to the current mode. A null date stays null. DATE clears the time of day,
     * TIME keeps only the time on 1970-01-01, and DATE_TIME clears seconds and milliseconds.
     */
    Date adjustDate(Date returnValue) {
        if (returnValue != null) {
            // clear unused fields
            Calendar currentTime = getCalendar();
            currentTime.setTime(returnValue);
            if (fInputMode == DATE) {
                currentTime.set(Calendar.HOUR_OF_DAY, 0);
                currentTime.set(Calendar.MINUTE, 0);
                currentTime.set(Calendar.SECOND, 0);
                currentTime.set(Calendar.MILLISECOND, 0);
                returnValue = currentTime.getTime();
            } else if (fInputMode == TIME) {
                // A TIME value more than one day from the zone's zero epoch counts as no value.
                // Example: a date two days after it returns null.
                if (Math.abs(zeroEpochInTimeZone - returnValue.getTime()) > ONE_DAY_MILLI) {
                    returnValue = null;
                } else {
                    currentTime.setTime(returnValue);
                    currentTime.set(Calendar.MONTH, Calendar.JANUARY);
                    currentTime.set(Calendar.DATE, 1);
                    currentTime.set(Calendar.YEAR, 1970);
                    returnValue = currentTime.getTime();
                }
            } else {
                currentTime.set(Calendar.SECOND, 0);
                currentTime.set(Calendar.MILLISECOND, 0);
                returnValue = currentTime.getTime();
            }
        }
        return returnValue;
    }
    
    /**
     * Update the date. Called by peer.
     * @param date The date
     */
    void updateDate(Date date) {
        // The date is stored as given, so callers pass it through adjustDate() first.
        fDate = date;
        // notifyStateChanged may throw IllegalStateException, which is ignored here
        try {
            notifyStateChanged();
        } catch (IllegalStateException e) {}
    }
    
    Calendar getCalendar() {
        return fTimeZone == null ? Calendar.getInstance() : Calendar.getInstance(fTimeZone);
    }
    
    /**
     * Gets the input mode of the DateField. Can be one of DATE, TIME, DATE_TIME.
     * @return The input mode
     */
    public int getInputMode() {
        synchronized (Device.gLibraryLock) {
            return fInputMode;        
        }
    }
    
    /**
     * Set the date.
     * @param newDate The new date. If the mode == DATE, then hh, mm, ss are reset
     *  to 00:00:00 of that date. If the mode == TIME, then yy, mm, dd are set to
     *  Jan, 1 1970. 
     */
    public void setDate(Date newDate) {
        synchronized (Device.gLibraryLock) {
            fDate = adjustDate(newDate);
            if (fPeer != null) {
                fPeer.setDate(fDate);
            } 
        }
    }
    
    /**
     * Set the input mode.
     * @param newInputMode The new mode.
     */
    public void setInputMode(int newInputMode) {
        synchronized (Device.gLibraryLock) {
            if (newInputMode < DATE || newInputMode > DATE_TIME) {
                throw new IllegalArgumentException(MidpMsg.getString("DateField.setInputMode.InvalidInputMode"));
            }
            // Setting the current mode again does not touch the peer.
            if (fInputMode == newInputMode) {
                return;
            }
            
            fInputMode = newInputMode;
            if (fPeer != null) {
                // Always update the input mode in the peer
                fPeer.updateInputMode();
            }
        }
    }
    
    int getType() {
        return TYPE_DATEFIELD;
    }
    
    /**
     * getHAlignment
     * If layout has explicitly set alignment, use it, otherwise use the
     * default DateField alignment.
     */
    int getHAlignment() {
        // See if an alignment has been explicitly set, and if it has, use it
        if ((fLayout & Item.LAYOUT_2) != 0) {
            return super.getHAlignment();            
        }
        // No alignment set, so use the default
        return 1;
    }
    
    ItemPeer getItemPeer() {
        return fPeer;
    }

}
