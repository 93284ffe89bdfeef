package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.IMIDletAccessor;
import com.ibm.ive.midp.MIDletManager;
import com.ibm.ive.midp.MidpMsg;

import javax.microedition.midlet.MIDlet;

/**
 * The display manager for a MIDlet.
 * The MIDlet must call <code>getDisplay</code> before any
 * change to the "next" displayable.
 * The correct <code>Displayable</code> is the last one set current.
 *
 */
public class Display {

    /** the normal length for a String to be displayed in a List */
    public static final int LIST_ELEMENT = 1;

    /** the normal length for a String to be displayed in a ChoiceGroup */
    public static final int CHOICE_GROUP_ELEMENT = 2;

    /** the normal length for a String to be displayed in an Alert */
    public static final int ALERT = 3;

    /** to inidcate the color of background of the display to retrieve */
    public final static int COLOR_BACKGROUND = 0;
    /** to indicate the color of the foregground foreground of the display to retrieve */
    public final static int COLOR_FOREGROUND = 1;
    /** to indicate the color of the background of a highlighted region of the display to retrieve */
    public final static int COLOR_HIGHLIGHTED_BACKGROUND = 2;
    /** to indicate the color of the fortground of a highlighted region of the display to retrieve */
    public final static int COLOR_HIGHLIGHTED_FOREGROUND = 3;
    /** to indicate the border color of the display to retrieve */
    public final static int COLOR_BORDER = 4;
    /** to indicate the border color of a highlighted region of the display to retrieve */
    public final static int COLOR_HIGHLIGHTED_BORDER = 5;

    private Displayable fCurrent = null;
    private Displayable fPrevious = null;
    /**
     * Parallel tables: the Display at index i belongs to the MIDlet at index i. They start with 10
     * slots and grow by 10 when full.
     */
    static MIDlet [] gMIDlets = new MIDlet[10];
    static Display [] gDisplays = new Display[gMIDlets.length];
    static int gNumDisplays = 0;
    private IMIDletAccessor fAccessor;
    DisplayPeer fPeer;      //Device peer for the display.

    //The current Display.
    static Display gCurrentDisplay;



    /**
     * Allocates a new <code>Display</code> for 
     * the MIDlet instance.
     *
     * @param  m           the MIDlet instance for which to get the Display
     */
    private Display(MIDlet m) {
        // The constructor also makes this Display gCurrentDisplay, so the most recently created
        // Display is the current one.
        fAccessor = MIDletManager.getAccessor(m);
        fPeer = new DisplayPeer(this);
        gCurrentDisplay = this;
    }

    /**
     * Gets the visible or the next Displayable.
     * @return the Displayable if one is current, or null otherwise.
     */
    public Displayable getCurrent() {
        synchronized(Device.gLibraryLock) {
            return fCurrent;
        }
    }

    /**
     * Gets the style of a border.
     *
     * @param highlighted true to get the style of a border around a highlighted area of the screen
     *
     * @return the Graphics.SOLID or Graphics.DOTTED style
     */

    public int getBorderStyle(boolean highlighted) {
        synchronized(Device.gLibraryLock) {
            // Highlighted borders get 0 (Graphics.SOLID) and all others get 1 (Graphics.DOTTED).
            return highlighted?0:1;
        }
    }


    /**
     * Gets a color associated with the display for the specified color specifier.
     * <p>
     * The color specifier must be one of the following and defines what the
     * returned color represents in the user interface of this
     * <code>Display</code>:<br>
     * <code>COLOR_BACKGROUND</code> = the general background color<br>
     * <code>COLOR_FOREGROUND</code> = the general foreground color<br>
     * <code>COLOR_HIGHLIGHTED_BACKGROUND</code> = the highlighted background
     * color<br>
     * <code>COLOR_HIGHLIGHTED_FOREGROUND</code> = the highlighted foreground
     * color<br>
     * <code>COLOR_BORDER</code> = the color for borders around each
     * highlight/selection region
     * <br>
     * <code>COLOR_HIGHLIGHTED_BORDER</code> = the color for borders around
     * highlight/selection regions
     *
     * @param colorSpecifier the color to retrieve
     * @return the RGB value of the color, with the blue value in the lowest order 8 bits,
     *         or 0 if there is no display peer.
     * @throws IllegalArgumentException if <code>colorSpecifier</code> is not
     *                                  one of the above
     */
    public int getColor(int colorSpecifier) {
        synchronized(Device.gLibraryLock) {
            // The accepted range 0..5 is exactly COLOR_BACKGROUND through
            // COLOR_HIGHLIGHTED_BORDER.
            if (colorSpecifier < 0 || colorSpecifier > 5) {
                throw new IllegalArgumentException();
            }

            if (fPeer == null) {
                return 0;
            }

            return DisplayPeer.getSpecifiedColor(colorSpecifier);

        }
    }

    /**
     * Attempts to flash the backlight for the specified duration.
     *
     * @param duration the duration in milliseconds for which to turn the
     *                 backlight on
     * @return Returns true if it actually changed the backlight duration
     * @throws IllegalArgumentException if <code>duration</code> is out of range
     */
    public boolean flashBacklight(int duration) {
        synchronized(Device.gLibraryLock) {
            if (duration < 0) {
                throw new IllegalArgumentException();
            }
            if (fPeer == null) return false;

            // Only an active MIDlet may control the backlight.
            if (fAccessor.getState() != MIDletManager.MIDLET_ACTIVE) return false;

            return Device.flashBacklight(duration);
        }
    }


    /**
     * Attempts to cause the device to vibrate for the specified duration.
     *
     * @param duration the duration in milliseconds for which to vibrate
     * @return Returns true if it actually changed vibration.
     * @throws IllegalArgumentException if <code>duration</code> is out of range
     */

    public boolean vibrate(int duration) {
        synchronized(Device.gLibraryLock) {
            if (duration < 0) {
                throw new IllegalArgumentException();
            }

            if (fPeer == null) return false;

            // Only an active MIDlet may control vibration.
            if (fAccessor.getState() != MIDletManager.MIDLET_ACTIVE) return false;

            return Device.vibrate(duration);
        }
    }

    /**
     * Returns the number of levels of alpha transparency supported by this device.
     *
     * @return the number of levels of alpha transparency supported by this device.
     */
    public int numAlphaLevels() {
        synchronized(Device.gLibraryLock) {
            return Device.numAlphaLevels();
        }
    }

    /**
     * Sets the given Item to be the current Item in its containing
     * <code>Form</code> and shows the <code>Form</code>.
     *
     * @param item the desired current <code>Item</code>
     * @throws IllegalStateException if the given <code>Item</code>
     * is not contained within a <code>Form</code>.
     * @throws NullPointerException if the given <code>Item</code> is
     * null.
     */
    public void setCurrentItem(Item item) {
        synchronized(Device.gLibraryLock) {
            if (item == null) {
                throw new NullPointerException();
            }
            // Displayable type 3 is an Alert.
            if (item.getScreen() == null || item.getScreen().getDisplayableType() == Displayable.TYPE_ALERT) {
                throw new IllegalStateException(MidpMsg.getString("Display.setCurrentItem.NonItem"));
            }
            //Any other screen holding an Item is a Form.
            Form f = (Form) item.getScreen();
            f.setCurrentItem(item);
            setCurrent(f);
        }

    }


    /**
     * Gets the Display object for a MIDlet.
     *
     * The MIDlet must call getDisplay before any change
     * to the "next" displayable. The correct displayable
     * is the last one set current via setCurrent.
     *
     *
     * @param  m           the MIDlet instance for which to get the Display
     * @return the Display object for the given MIDlet.
     */
    public static Display getDisplay(MIDlet m)
    {
        synchronized(Device.gLibraryLock) {
            if (m == null)
                throw new NullPointerException();

            // Fast path for the MIDlet in slot 0, which is always filled first.
            if (gMIDlets[0] == m)
                return gDisplays[0];

            // An empty slot 0 means no MIDlet has been registered, so the table starts with this
            // one entry.
            if (gMIDlets[0] == null) {
                gNumDisplays = 1;
                gMIDlets[0] = m;
                gDisplays[0] = new Display(m);
                return gDisplays[0];
            }

            // New entries always go into the first null slot, so filled slots are contiguous and
            // the scan can stop at the first null.
            int i = 1;
            while (i<gMIDlets.length && gMIDlets[i] != null) {
                if (m == gMIDlets[i]) return gDisplays[i];
                i++;
            }

            // Grow only when every slot is taken. For example, with 10 full slots both tables grow
            // to 20 and the new MIDlet goes at index 10.
            if (i>=gMIDlets.length) {
                MIDlet[] newMIDletArray = new MIDlet[gMIDlets.length + 10];
                Display[] newDisplayArray = new Display[gDisplays.length + 10];
                System.arraycopy(gMIDlets, 0, newMIDletArray, 0, gMIDlets.length);
                System.arraycopy(gDisplays, 0, newDisplayArray, 0, gDisplays.length);
                gMIDlets = newMIDletArray;
                gDisplays = newDisplayArray;
            }
            gMIDlets[i] = m;
            gDisplays[i] = new Display(m);
            // Count of filled slots, one past the index just used.
            gNumDisplays = i+1;
            return gDisplays[i];
        }
    }

    /**
     * Get the best size for an Image: Icon, small Image in an ImageItem, large Image in an ImageItem.
     * @param imageType
     *                 one of Display.LIST_ELEMENT, Display.CHOICE_GROUP_ELEMENT, or Display.ALERT
     * @return
     *                 preferred height for the specified image type
     * @throws IllegalArgumentException
     *                 if the specified image type is not one of the above
     */
    public int getBestImageHeight(int imageType) {
        synchronized(Device.gLibraryLock) {
            // The range checked is exactly LIST_ELEMENT, CHOICE_GROUP_ELEMENT and ALERT, so the
            // switch always returns before the final 0.
            if (imageType < LIST_ELEMENT || imageType > ALERT) {
                throw new IllegalArgumentException();
            }
            switch(imageType) {
            case LIST_ELEMENT:
            case CHOICE_GROUP_ELEMENT:
                return Device.getIconHeight();
            case ALERT:
                // An alert image gets a third of the display height. For example, 160 gives 53
                // after integer division.
                return Device.getDisplayHeight()/3;
            }
            return 0;
        }
    }

    /**
     * Get the best size for an Image: Icon, small Image in an ImageItem, large Image in an ImageItem.
     * @param imageType
     *                 one of Display.LIST_ELEMENT, Display.CHOICE_GROUP_ELEMENT, or Display.ALERT
     * @return
     *                 preferred width for the specified image type
     * @throws IllegalArgumentException
     *                 if the specified image type is not one of the above
     */
    public int getBestImageWidth(int imageType) {
        synchronized(Device.gLibraryLock) {
            if (imageType < LIST_ELEMENT || imageType > ALERT) {
                throw new IllegalArgumentException();
            }
            switch(imageType) {
            case LIST_ELEMENT:
            case CHOICE_GROUP_ELEMENT:
                return Device.getIconWidth();
            case ALERT:
                // An alert image gets half the display width. For example, 160 gives 80.
                return Device.getDisplayWidth()/2;
            }
            return 0;
        }
    }


    public boolean isColor() {
        synchronized(Device.gLibraryLock) {
            return Device.isColor();
        }
    }

    public int numColors() {
        synchronized(Device.gLibraryLock) {
            return Device.getNumColors();
        }
    }

    /**
     * Sets an <code>Alert</code> as the current <code>Displayable</code>
     * and returns immediately.
     * The next <code>Displayable</code> to be shown after the
     * <code>Alert</code> is dismissed is specified by <code>nextDisplayable</code>.
     * This method is similar to {@link #setCurrent(Displayable)}
     * except that a transition to a different <code>Screen</code>
     * can be made immediately after the <code>Alert</code> is
     * dismissed.
     *
     * <p>The <code>nextDisplayable</code> shall be
     * non-<code>null</code> and must not be an instance of <code>Alert</code>.
     * Calling <code>setCurrent(alert, nextDisplayable)</code> is
     * equivalent to calling a pair of <code>setCurrent</code>s:</p>
     *
     * <ol><li><code>setCurrent(alert)</code></li>
     * <li>[&nbsp;after the user dismisses the alert&nbsp;]
     * <code>setCurrent(nextDisplayable)</code></li></ol>
     *
     * @param alert         the <code>Alert</code> to be made current
     * @param nextDisplayable a <code>Displayable</code> to be made current
     * after the alert is dismissed
     * @throws NullPointerException if <code>alert</code> or
     * <code>nextDisplayable</code> is <code>null</code>
     * @throws IllegalArgumentException if <code>nextDisplayable</code> is
     * an instance of <code>Alert</code>
     * @see #setCurrent(Displayable)
     */
    public void setCurrent(Alert alert, Displayable nextDisplayable) {
        synchronized(Device.gLibraryLock) {
            if (nextDisplayable == null || alert == null) {
                throw new NullPointerException();
            }
            if (nextDisplayable instanceof Alert) {
                throw new IllegalArgumentException();
            }
            // Unlike setCurrent(Displayable), fPrevious here is the screen to show after the
            // alert, not the screen being replaced. The alert is also shown even if it is already
            // current.
            fPrevious = nextDisplayable;
            fCurrent = alert;
            if (fPeer != null) {
                fPeer.setCurrent(alert);
            }
        }
    }



    /**
     * Set a Displayable as the current screen in this Display.
     * The new Displayable is made visible on the Display.
     * @param newDisplayable the Displayable to be made visible on the Display.
     */
    public void setCurrent(Displayable newDisplayable) {
        synchronized(Device.gLibraryLock) {
            // A null displayable or one that is already current is ignored without an exception,
            // so its peer is not rebuilt.
            if (newDisplayable == null || newDisplayable == fCurrent) return;
            fPrevious = fCurrent;
            fCurrent = newDisplayable;
            if (fPeer != null) {
                fPeer.setCurrent(newDisplayable);
            }
        }
    }

    /**
     * Request the MIDlet's event thread to execute
     * the <code>run()</code> method of the target <code>Runnable</code>
     * object.  This method returns immediately,
     * without waiting for <code>run()</code> to execute.
     *
     * @param r the <code>Runnable</code> object whose
     * <code>run()</code> method is to be called
     */
    public void callSerially(Runnable r) {
        // A null Runnable is silently ignored. This method does not take gLibraryLock.
        if (r != null) {
            Device.postRunnable(r);
        }
    }

    /**
     * This is either the Displayable replaced by the last setCurrent, or the one queued to follow
     * an Alert.
     */
    Displayable getPrevious() {
        return fPrevious;
    }
}
