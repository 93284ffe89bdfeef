/*
 * Draws a DateField as cached date and time strings through the native painter and keeps six flags
 * for which part (date or time) is pressed, drawn as active, or focused for key input. Pointer,
 * key and traversal methods all read and set these flags. A FIRE key release, or a pointer release
 * on the part where the press began, opens the editor on the current date. The editor reports back
 * through adjustDate(Calendar) or adjustTime(Calendar), which store the new value in the DateField
 * and recache the strings. setDate and updateInputMode let the DateField push its own changes in.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.MsgDrawnCommon;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

class DateFieldPeer extends ItemPeer {
    
    // Sizing and Padding Definitions
    static final int H_PADDING = 5;
    static final int H_PADDING_TIMES_TWO = 2 * H_PADDING;
    static final int H_BOX_PADDING = 0;
    static final int V_PADDING = 2;
    static final int V_BOX_PADDING = 3;
    /**
     * H_BOX_PADDING is 0, so each box width equals the editor's width for that part; the time box
     * in DATE_TIME mode starts after the date box plus the 6 pixel gap.
     */
    static final int DATE_WIDTH = 2 * H_BOX_PADDING + DateFieldEditor.DATE_WIDTH;
    static final int TIME_WIDTH = 2 * H_BOX_PADDING + DateFieldEditor.TIME_WIDTH;
    static final int BETWEEN_TIME_DATE = 6;
    static final int DATE_TIME_WIDTH = DATE_WIDTH + BETWEEN_TIME_DATE + TIME_WIDTH;
    static final int TIME_BOX_OFFSET = DATE_WIDTH + BETWEEN_TIME_DATE;
    static final int TIME_TEXT_OFFSET = TIME_BOX_OFFSET + H_PADDING;   
    /**
     * Default font height plus 2 pixels above and below plus the box padding; a font height of 16
     * gives 16 + 4 + 3 = 23.
     */
    static final int MIN_HEIGHT = Font.getDefaultFont().getHeightImpl() + V_PADDING * 2 + V_BOX_PADDING;

    // Flags for user interaction 
    boolean fDateSelected = false;
    /**
     * Selected marks the part a pointer press began on, Highlighted the part painted as active,
     * and InFocus the part that FIRE will open for editing.
     */
    boolean fTimeSelected = false;
    boolean fDateHighlighted = false;
    boolean fTimeHighlighted = false;
    boolean fDateInFocus = false;
    boolean fTimeInFocus = false;
    
    // Cached strings for current date and time
    String fDateString;
    /**
     * Only the strings for the parts the current mode shows are refreshed; in DATE mode
     * fTimeString keeps whatever it held before.
     */
    String fTimeString;
    
    DateField fDateField;    
    DateFieldEditor fDateFieldEditor;
   
    
    /**
     * Constructor
     * @param dateField The specific DateField associated
     *
     * Also sets the Peer into the DateField.
     */
    DateFieldPeer(DateField dateField) {
        super(dateField);
        fDateField = dateField;
        fDateFieldEditor = new DateFieldEditor(dateField.getScreen().getDisplay(), 
                dateField.getScreen(),
                this);
        // The DateField gets this peer before the editor is created and the strings are cached, so
        // its later setDate and setInputMode calls reach this peer.
        fDateField.fPeer = this;
        fDateFieldEditor.create();
        refreshCachedValues();
    }
        
    void dispose() {
        fDateFieldEditor.dispose();
        fDateField.fPeer = null;
    }
 
    /**
     * A Calendar in the field's time zone is built only when a date is set; a null Calendar makes
     * the format methods return placeholder strings instead.
     */
    void refreshCachedValues() {
        Calendar cal = null;
        if (fDateField.fDate != null) {
            cal = fDateField.getCalendar();
            cal.setTime(fDateField.fDate);
        }

        switch(fDateField.fInputMode) {
            case DateField.DATE:
                fDateString = formatDate(cal);
                break;
            case DateField.TIME:
                fTimeString = formatTime(cal);
                break;
            case DateField.DATE_TIME:
                fDateString = formatDate(cal);
                fTimeString = formatTime(cal);
                break;
        }  
    }
    
    /**
     * The argument is not read; DateField.setDate has already stored the adjusted date in fDate,
     * which refreshCachedValues reads.
     */
    void setDate(Date date) {
        refreshCachedValues();
        repaint();
    }

    /**
     * Invalidates rather than only repainting because the minimum width depends on the mode.
     */
    void updateInputMode() {
        refreshCachedValues();
        invalidate();
    }
    
    /**
     * With no date set, the editor is opened at the current time.
     */
    Date getDate() {
        return fDateField.fDate == null ? new Date() : fDateField.fDate;
    }
    
    TimeZone getTimeZone() {
        return fDateField.fTimeZone;
    }
    
    protected void paint(Graphics g) {
        NativePainter.paintDateField(g, fDateString, fTimeString, 
            fDateHighlighted, fTimeHighlighted, fHeight, fDateField.fInputMode);
    }
    
    private String formatDate(Calendar cal) {
        if (cal == null) {
            return MsgDrawnCommon.getString("DateFieldPeer.DateString");
        }
        cal.setTime(fDateField.fDate);
        return fDateFieldEditor.formatDate(cal);
    }
    
    private String formatTime(Calendar cal) {
        if (cal == null) {
            return MsgDrawnCommon.getString("DateFieldPeer.TimeString");
        }
        cal.setTime(fDateField.fDate);
        return fDateFieldEditor.formatTime(cal);
    }

    int getMinContentHeight() {
        return MIN_HEIGHT;
    }
        
    /**
     * Any mode other than DATE or TIME gets the width of both boxes and the gap.
     */
    int getMinContentWidth() {
        switch(fDateField.fInputMode) {
            case DateField.DATE:
                return DATE_WIDTH;
            case DateField.TIME:
                return TIME_WIDTH;
            default:
                return DATE_TIME_WIDTH;
        }         
    }
    
    private void adjustDate() {
        fDateFieldEditor.editDate(getDate(),  
                getTimeZone(), 
                fDateField.getLabel());        
    }  
    
    private void adjustTime() {
        fDateFieldEditor.editTime(getDate(), 
                getTimeZone(), 
                fDateField.getLabel());       
    }
    
    /**
     * Starts from the current value, or the current time when none is set, so the time of day is
     * kept. The day, month and year are first reset to 1 January before the new ones are copied.
     * The result goes through DateField.adjustDate, which clears the fields the mode does not use,
     * and updateDate notifies listeners.
     */
    void adjustDate(Calendar newCal) {
        Calendar cal = fDateField.getCalendar();
        cal.setTime(getDate()); 
        // avoid IllegalArgumentException
        cal.set(Calendar.DATE, 1); 
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.YEAR, 1976);
        cal.set(Calendar.YEAR, newCal.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, newCal.get(Calendar.MONTH));
        cal.set(Calendar.DATE, newCal.get(Calendar.DATE));
        fDateField.updateDate(fDateField.adjustDate(cal.getTime()));
        refreshCachedValues();
    }
    
    /**
     * Only the hour and minute are copied from the editor. In TIME mode the date is forced to 1
     * January 1970 in the field's zone, so DateField.adjustDate finds it within one day of its
     * zero epoch and keeps it instead of returning null.
     */
    void adjustTime(Calendar newCal) {
        Calendar cal = fDateField.getCalendar();
        cal.setTime(getDate());
        cal.set(Calendar.MINUTE, newCal.get(Calendar.MINUTE));
        cal.set(Calendar.HOUR_OF_DAY, newCal.get(Calendar.HOUR_OF_DAY));
        if (fDateField.fInputMode == DateField.TIME) {
            cal.set(Calendar.DATE, 1); 
            cal.set(Calendar.MONTH, Calendar.JANUARY);
            cal.set(Calendar.YEAR, 1970);
        }
        fDateField.updateDate(fDateField.adjustDate(cal.getTime()));
        refreshCachedValues();
    }

    /**
     * The key code is mapped through the same game action table as a Canvas; only FIRE acts, and
     * it opens the editor for whichever part has focus.
     */
    void keyReleased(int keyCode) {
        if (CustomItemPeer.getGameAction(keyCode) == Canvas.FIRE) {
           if (fDateInFocus) {
               adjustDate();
               repaint();
           } else if (fTimeInFocus) {
               adjustTime();
               repaint();
           }
        }
    }

    /**
     * The date box spans x from 0 up to, but not including, DATE_WIDTH, so x equal to DATE_WIDTH
     * is outside it.
     */
    boolean isInDateRegion(int x, int y) {
        // If in TIME only, we can't touch on the date
        if (fDateField.fInputMode != DateField.TIME) {
            if (x >= 0 && x < DATE_WIDTH && y >= 0 && y < fHeight) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * In TIME mode the time box starts at x 0; in DATE_TIME it starts after the date box and gap
     * and reaches the peer's right edge. A point in the gap matches neither region.
     */
    boolean isInTimeRegion(int x, int y) {
        if (y >= 0 && y < fHeight && fDateField.fInputMode != DateField.DATE) {
            if (fDateField.fInputMode == DateField.TIME) {
                if (x >= 0 && x < TIME_WIDTH) {
                    return true;
                }
            } else {
                if (x >= DATE_WIDTH + BETWEEN_TIME_DATE && x < fWidth) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The two regions never overlap, so at most one part is selected; a press outside both clears
     * selection and highlight but leaves focus where it was.
     */
    void pointerPressed(int x, int y) {
        fDateHighlighted = fDateSelected = isInDateRegion(x, y);
        fTimeHighlighted = fTimeSelected = isInTimeRegion(x, y);
        // In case this is the current one in focus, take it
        if (fDateSelected) {
            fDateInFocus = true;
            fTimeInFocus = false;
        }
        if (fTimeSelected) {
            fTimeInFocus = true;
            fDateInFocus = false;
        }
        repaint();
    }

    /**
     * Only the part the press began on is tracked; its highlight flips when the pointer crosses
     * that region's edge, and a repaint happens only on such a change.
     */
    void pointerDragged(int x, int y) {
        if (!fDateSelected && !fTimeSelected) {
            return;
        }
        if (fDateSelected) {
            boolean isInRegion = isInDateRegion(x, y);
            if (fDateHighlighted && isInRegion) {
                return;            
            }
            if (!fDateHighlighted && !isInRegion) {
                return;
            }
            fDateHighlighted = isInRegion;
        } else if (fTimeSelected) {
            boolean isInRegion = isInTimeRegion(x, y);
            if (fTimeHighlighted && isInRegion) {
                return;
            }
            if (!fTimeHighlighted && !isInRegion) {
                return;
            }
            fTimeHighlighted = isInRegion;
        }
        repaint();
    }

    /**
     * The editor opens only when the release lands in the same part where the press began; a
     * release elsewhere only repaints.
     */
    void pointerReleased(int x, int y) {
        if (fDateSelected && isInDateRegion(x, y)) {
            adjustDate();
        } else if (fTimeSelected && isInTimeRegion(x, y)) {
            adjustTime();
        }
        repaint();

    }

    /**
     * The whole viewport is reported as visible. When entering the item, UP and LEFT land on the
     * time part if the mode shows one, and RIGHT and DOWN on the date part if shown. Any other
     * direction falls through to the in-focus handling.
     */
    boolean traverse(int direction, int viewWidth, int viewHeight,
            int[] visibleRectangle, int x, int y) {
        // Just return the complete viewport
        visibleRectangle[0] = 0;
        visibleRectangle[1] = 0;
        visibleRectangle[2] = viewWidth;
        visibleRectangle[3] = viewHeight;
        
        if (!hasFocus()) {
            // Traversing into the item
            switch (direction) {
                case CustomItem.NONE:
                    return true;
                case Canvas.UP:
                case Canvas.LEFT:
                    // Highlight the time or the date
                    if (fDateField.fInputMode == DateField.TIME
                            || fDateField.fInputMode == DateField.DATE_TIME) {
                        fTimeInFocus = true;
                        fTimeHighlighted = true;
                        fTimeSelected = false;
                    } else {
                        fDateInFocus = true;
                        fDateHighlighted = true;
                        fDateSelected = false;
                    }
                    repaint();
                    return true;
                case Canvas.RIGHT:
                case Canvas.DOWN:
                    // Highlight the dateField or the timefield
                    if (fDateField.fInputMode == DateField.DATE
                            || fDateField.fInputMode == DateField.DATE_TIME) {
                        fDateInFocus = true;
                        fDateHighlighted = true;
                        fDateSelected = false;
                    } else {
                        fTimeInFocus = true;
                        fTimeHighlighted = true;
                        fTimeSelected = false;
                    }
                    repaint();
                    return true;
            }
        }
        
     // Do the in focus logic
        switch(direction) {
                case CustomItem.NONE:
                    // Signal that we want to receive key up event
                    return true;
                case Canvas.UP:
                case Canvas.DOWN:
                    // Vertical movement traverses out of the item
                    return false;
                // LEFT and RIGHT move between the parts only in DATE_TIME mode; returning false at
                // either end lets focus leave the item.
                case Canvas.LEFT:
                    // Move from time to date
                    if (fDateField.fInputMode == DateField.DATE_TIME && fTimeInFocus) { 
                        fDateInFocus = true;
                        fDateHighlighted = true;
                        fTimeInFocus = false;
                        fTimeHighlighted = false;                
                        repaint();
                        return true;
                    }
                    return false;
                case Canvas.RIGHT:
                    // Move from date to time 
                    if (fDateField.fInputMode == DateField.DATE_TIME && fDateInFocus) { 
                        fDateInFocus = false;
                        fDateHighlighted = false;
                        fTimeInFocus = true;
                        fTimeHighlighted = true;                
                        repaint();
                        return true;
                    }
                    return false;
                // Any other direction code keeps focus in the item.
                default:
                    return true;
        }
    }

    /**
     * Clearing every flag means nothing stays highlighted, and the next traversal into the item
     * picks its part anew.
     */
    void traverseOut() {
        fTimeSelected = false;
        fTimeHighlighted = false;
        fTimeInFocus = false;
        fDateInFocus = false;
        fDateSelected = false;
        fDateHighlighted = false;
        repaint();
    }
}
