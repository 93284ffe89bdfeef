package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.Event;
import com.ibm.ive.midp.IEventListener;
import com.ibm.oti.util.NetworkActivityHook;
import com.ibm.oti.util.NetworkActivityListener;

/**
 * This class implements the peer used to get device dependent,
 * and platform dependent features.
 */

class DisplayPeer implements IEventListener, NetworkActivityListener {

    /**
     * The colors without an initializer stay 0 until initColors runs. Because the static block
     * comes after these declarations, any value initColors stores replaces the defaults below.
     */
    static int COLOR_DISPLAYABLE_ALERT_BACKGROUND_RGB;
    static int COLOR_DISPLAYABLE_ALERT_BORDER_RGB;
    static int COLOR_DISPLAYABLE_FORM_BACKGROUND_RGB;
    static int COLOR_DISPLAYABLE_FORM_BORDER_RGB;
    static int COLOR_DISPLAYABLE_BACKGROUND_RGB;
    static int COLOR_DISPLAYABLE_BORDER_RGB;

    static int COLOR_BACKGROUND_RGB;
    static int COLOR_BORDER_RGB;
    static int COLOR_FOREGROUND_RGB;
    static int COLOR_HIGHLIGHTED_BACKGROUND_RGB;
    static int COLOR_HIGHLIGHTED_BORDER_RGB = 0x000000;
    static int COLOR_HIGHLIGHTED_FOREGROUND_RGB;
    static int COLOR_TITLE_BACKGROUND_RGB = 0x2c0088;
    static int COLOR_TITLE_FOREGROUND_RGB = 0xffffff;
    static int COLOR_HYPERLINK_RGB = 0xff;
    static int COLOR_HIGHLIGHTED_HYPERLINK_RGB = 0xff0000;

    static int COLOR_TEXT_HIGHLIGHT_RGB;
    static int COLOR_TEXT_HIGHLIGHT_FOREGROUND_RGB;

    /**
     * These are compile-time constants, so initColors cannot change them.
     */
    static final int COLOR_TICKER_BACKGROUND = 0x0000FF;
    static final int COLOR_TICKER_FOREGROUND = 0xFFFFFF;

    static final int MENU_PRIMARY_ITEM_ID = 7000;
    static final int MENU_HELP_ITEM_ID = 8000;
    static final int MENU_NAVIGATION_ITEM_ID = 9000;


    /* Palm specific virtual key definitions. */
    static final int FIRE_CHAR = 0x1700;
    /**
     * Negative virtual key codes produced by convertKey and acted on by handleKeyboardInvocation.
     */
    static final int PALM_KEYBOARD = -20;
    static final int PALM_KEYBOARD_ALPHA = -21;
    static final int PALM_KEYBOARD_NUMERIC = -22;
    static final int PALM_MENU = -23;
    static final int NETWORK_ATTENTION_ID = 0x1010ABCD;

    /**
     * Native handles. 0 means not allocated, which dispose checks before freeing.
     */
    int fOffScreenWindow;// handle to the off screen Window
    int fOnScreenForm;   // handle to the on-screen Form and window
    int fEditField;
    Display fDisplay;
    Displayable fDisplayable;
    boolean fCreated = false;
    /**
     * -1 means no network activity has been reported yet, so the first report always shows the
     * indicator.
     */
    static long fLastNetworkActivityTime = -1;
    static boolean fDisplayingNetworkActivity = false;


    static {
        initColors();
    }

    /**
     * Store the lcdui color defaults.
     */
    static native void initColors();

    /**
     *  Get the offscreen FormWindow
     */
    static native int getFormWindow(int form);

    /**
     * Convert the specified keycode to the Unicode value.  Returns the specified
     * keycode if unicode code point is not availble for the specified keycode.
     *
     * @param keyCode - the keycode to be converted to Unicode.
     *
     * @return - the properly converted keycode or the unmodified specified keycode
     * if there is no unicode codepoint available.
     */
    static native char convertToUnicode(int keyCode);


    /**
     * Construct this peer with it's knowledge of the current display.
     */
    DisplayPeer(Display display) {
        fDisplay = display;
    }


    /**
     * Determines whether a request for a menu event is permitted.
     *
     * @return <code>true</code> if menu events are permitted; <code>false</code>
     * otherwise.
     */
    public boolean getAllowMenuEvents()
    {
        // Menu events are allowed only while the current displayable has a live peer whose menu
        // bar is present and not using its list form.
        if ((fDisplayable != null) && (fDisplayable.fPeer != null)  && (fDisplayable.fPeer.fInvalidated == false) &&
            (fDisplayable.fPeer.fMenuBarComponent != null) && (fDisplayable.fPeer.fMenuBarComponent.fUseList == false)) {	    	  	         
                    return true;
        }
        else
            return false;
    }

    /**
     * Get a Graphics object for the On-screen window
     */
    public GraphicsThreadsafe getDisplayGraphics() {
        // Each call builds a new Graphics on the window of the on-screen form.
        return new GraphicsThreadsafe(getFormWindow(fOnScreenForm));
    }

    void convertEventFields(Event e) {
        switch (e.fType) {
            case Event.KEY_PRESSED:
            case Event.KEY_RELEASED:
            case Event.KEY_REPEATED:
                e.fKeyCode = convertKey(e.fKeyCode);
                break;
            case Event.MENU_SELECTED:
                //Convert the selectionIndex to a Java index.
                e.fSelectionIndex--;
                break;
        }
    }

    /**
     * Return true if the event is consumed.
     */
    boolean handleKeyboardInvocation(Event ev) {
        // Keyboard and menu keys are consumed on press, and their releases are consumed too, so
        // the displayable never sees half of the pair.
        if (ev.fType == Event.KEY_PRESSED) {
            if ((ev.fKeyCode == PALM_KEYBOARD) || (ev.fKeyCode == PALM_KEYBOARD_ALPHA) || (ev.fKeyCode == PALM_KEYBOARD_NUMERIC)) {
                TextFieldEditor.editText(ev.fKeyCode);
                return true;
            }
            else if (ev.fKeyCode == PALM_MENU) {
                MenuBarComponent menuBarComponent = fDisplayable.fPeer.fMenuBarComponent;
                if (menuBarComponent != null) {
                    menuBarComponent.show();
                }
                return true;
            }
        }
        else if (ev.fType == Event.KEY_RELEASED)  {
            /* Consume the release of the keys whose press is handled above. */
            if ((ev.fKeyCode == PALM_KEYBOARD) || (ev.fKeyCode == PALM_KEYBOARD_ALPHA) || (ev.fKeyCode == PALM_KEYBOARD_NUMERIC)) {
                return true;
            }
            else if (ev.fKeyCode == PALM_MENU) {
                return true;
            }
        }
        return false;
    }


    static native boolean isGSIEnabled();
    static native void enableGSI(boolean enable);
    static native void setGSILocation(int x, int y);

    void updateGSI() {
        if ((fDisplayable != null) && (fDisplayable.fPeer != null) && (fDisplayable.fPeer.fScrollBarComponent != null)) {

            // The GSI state comes from ScrollBarComponent statics and is only applied when the
            // displayable has a scroll bar.
            enableGSI(ScrollBarComponent.gGsiEnabledState);
            setGSILocation(ScrollBarComponent.gGsiXPosition, ScrollBarComponent.gGsiYPosition);
        }
    }

    //================================================================
    // IEventListener implementation
    //================================================================

    public void dispatchEvent(Event ev) {
        switch (ev.fType) {
        case Event.WINDOW_ACTIVATE:
            // Resume the Event Loop.

            synchronized(Device.gSerialLock) {
                // Resumes the serial loop that create() paused.
                Device.gSerialLoopPaused = false;
                Device.gSerialLock.notifyAll();
            }

            // Before the on-screen form exists, any event of this type resumes the loop.
            // Afterwards, only events for our own form are handled.
            if (fOnScreenForm != 0) {
                if (ev.fHandle != fOnScreenForm)
                    return;
                if (Device.gObscured) {
                    Device.gObscured = false;
                    // The caller must hold Device.gLibraryLock here, because notifyAll without
                    // that monitor throws IllegalMonitorStateException.
                    Device.gLibraryLock.notifyAll();
                    updateGSI();
                }
            }
            break;

        case Event.WINDOW_SIZE_CHANGED:
            // The display size changed.
            int[] newWidthHeight = new int[2];
            // The device fills the array as {width, height}.
            Device.getNewWidthAndHeight(newWidthHeight);
            int newWidth = newWidthHeight[0];
            int newHeight = newWidthHeight[1];
            Device.setDisplaySize(newWidth, newHeight);

            if (fDisplayable != null) {
                fDisplayable.changePeerSize(newWidth, newHeight);
            }
            return;  //return now; this event isn't routed to the current Displayable.

        case Event.WINDOW_OBSCURED:
            // This is set for any handle, unlike the form check in case 10.
            Device.gObscured = true;
            return;  //return now; this event isn't routed to the current Displayable.

        case Event.WINDOW_DEACTIVATE:
            if (ev.fHandle != fOnScreenForm)
                return;

            // Mark the display obscured while the form is in the background.
            if (fOnScreenForm != 0) {
                Device.gObscured = true;
            }
            break;
        }

        // If we don't have a displayable, or it is being disposed, don't do anything.
        if (fDisplayable == null || fDisplayable.fPeer.fInvalidated) {
            return;
        }

        // Keys must be converted first, because handleKeyboardInvocation compares against the
        // PALM_* codes that convertKey produces.
        convertEventFields(ev);
        if (handleKeyboardInvocation(ev)) return;
        fDisplayable.fPeer.dispatchEvent(ev);
    }

    public void dispatchPointerEvent(Event ev) {
        // Pointer events skip key conversion and keyboard handling, and are dropped unless the
        // peer is shown.
        if ((fDisplayable == null) || (! fDisplayable.fPeer.isShown())) return;
        fDisplayable.fPeer.dispatchPointerEvent(ev);
    }

    /**
     * Return the specified color.
     */
    static int getSpecifiedColor(int id) {
        // Ids match the Display.COLOR_* constants. The default 0 is unreachable from
        // Display.getColor, which checks the range first.
        switch (id) {
        case Display.COLOR_BACKGROUND:
            return COLOR_BACKGROUND_RGB;
        case Display.COLOR_FOREGROUND:
            return COLOR_FOREGROUND_RGB;
        case Display.COLOR_HIGHLIGHTED_BACKGROUND:
            return COLOR_HIGHLIGHTED_BACKGROUND_RGB;
        case Display.COLOR_HIGHLIGHTED_FOREGROUND:
            return COLOR_HIGHLIGHTED_FOREGROUND_RGB;
        case Display.COLOR_BORDER:
            return COLOR_BORDER_RGB;
        case Display.COLOR_HIGHLIGHTED_BORDER:
            return COLOR_HIGHLIGHTED_BORDER_RGB;
        default:
            return 0;
        }
    }


    void setCurrent(Displayable newDisplayable, boolean reallocateForm, int width, int height, int mask, int direction) {
    }



    /**
     * Schedules on the event thread the setup of the display and its contens to be the specified displayable.
     *
     * @param newDisplayable - the new displayable to be made current.
     */
    void setCurrent(final Displayable newDisplayable) {
        // The first call allocates the window and form and pauses the serial loop. The loop
        // resumes on the WINDOW_ACTIVATE event in dispatchEvent.
        if (!fCreated) create();

        Runnable runnable = new Runnable () {
            public void run() {
                if (fDisplayable != null) {
                    // Marking the old peer invalidated before disposing it makes dispatchEvent
                    // drop events still aimed at it.
                    fDisplayable.fPeer.fInvalidated = true;
                    fDisplayable.fPeer.dispose();
                    fDisplayable.fPeer = null;
                    // A Screen may also hold a separate form peer, which is torn down the same
                    // way.
                    if ((fDisplayable instanceof Screen) && 
                            (((Screen)fDisplayable).fFormPeer != null)) {
                        ((Screen)fDisplayable).fFormPeer.fInvalidated = true;
                        ((Screen)fDisplayable).fFormPeer.dispose();
                        ((Screen)fDisplayable).fFormPeer = null;
                    }
                }
                // This must be assigned before createDisplayablePeer, which reads the type of
                // fDisplayable.
                fDisplayable = newDisplayable;

                // Displayable type 0 is a Canvas.
                Device.gDisplaybleIsCanvas = (newDisplayable.getDisplayableType() == Displayable.TYPE_CANVAS);
                // Create a peer for the new displayable.
                newDisplayable.fPeer = createDisplayablePeer();
                // updateGSI runs after the peer is created because it reads the new peer's scroll
                // bar.
                newDisplayable.fPeer.create();
                updateGSI();
            }
        };

        fDisplay.callSerially(runnable);
    }



    DisplayablePeer createDisplayablePeer() {
        // Each peer is sized to the full display at the origin. Any other type yields null.
        switch (fDisplayable.getDisplayableType()) {
        case Displayable.TYPE_CANVAS:
            return new CanvasPeer(fDisplay, (Canvas)fDisplayable, 0, 0, getWidth(), getHeight());
        case Displayable.TYPE_LIST:
            return new ListPeer(fDisplay, (List)fDisplayable, 0, 0, getWidth(), getHeight());
        case Displayable.TYPE_FORM:
            return new FormPeer(fDisplay, (Form)fDisplayable, 0, 0, getWidth(), getHeight());
        case Displayable.TYPE_ALERT:
            return  new PalmAlertPeer(fDisplay, (Alert)fDisplayable, 0, 0, getWidth(), getHeight());
        case Displayable.TYPE_TEXTBOX:
            return new TextBoxPeer(fDisplay, (TextBox)fDisplayable, 0, 0, getWidth(), getHeight());
        }
        return null;
    }

    int getHeight() {
        return Device.getDisplayHeight();
    }

    int getWidth() {
        return Device.getDisplayWidth();
    }

    boolean isObscured() {
        return  Device.gObscured;
    }


    static native int createOffscreenWindow(int width, int height);
    native int createForm(int width, int height);

    /**
     * Allocate any windows or forms etc needed to support drawing.
     */
    void create() {

        // Stop the Event Loop.
        synchronized(Device.gSerialLock) {
            Device.gSerialLoopPaused = true;
        }

        if (Device.gHighResolution) {
            // High-resolution devices switch coordinate system, and the cached active graphics
            // handle is reset to 0.
            Device.setCoordinateSystem(Device.K_COORDINATES_STANDARD);
            Graphics.gActiveGraphicsHandle = 0;
        }

        int temp_width = getWidth();
        int temp_height = getHeight();
        if (Device.gHasHawkeye) { // Hawkeye devices get surfaces enlarged by half.
            // For example, a 160x160 display gets 240x240 surfaces.
            temp_width = temp_width + temp_width / 2;
            temp_height = temp_height + temp_height / 2;
        }

        // Create the OffScreen Window
        fOffScreenWindow = createOffscreenWindow(temp_width, temp_height);

        // Create the On-screen form.
        fOnScreenForm =  createForm(temp_width, temp_height);

        // Later setCurrent calls skip create until dispose clears this flag.
        fCreated = true;

        // Listeners are registered only after the window and form exist, so events always find a
        // form handle.
        Device.setEventListener(this);
        NetworkActivityHook.setListener(this);
    }

    /**
     * This will close the peer and destroy any highlevel ui on the device.
     */
    void close() {
    }


    native void disposeForm(int form);
    native void disposeWindow(int window);
    static native int setDrawWindow(int window);

    /**
     * Dispose all of the device dependent resources held by this peer.
     */
    void dispose() {
        // The indicator is stopped before the native resources are released.
        if (fDisplayingNetworkActivity) {
            stopNetworkActivityIndicator(NETWORK_ATTENTION_ID);
            fDisplayingNetworkActivity = false;    		
        }    	        	
    	
        // Teardown order is displayable peer, then on-screen form, then off-screen window. Each
        // handle is zeroed so a repeated dispose is harmless.
        if (fDisplayable != null) {
            if (fDisplayable.fPeer != null) {
                fDisplayable.fPeer.fInvalidated = true;
                fDisplayable.fPeer.dispose();
                fDisplayable.fPeer = null;
            }
            // a Screen's form peer went with it
            if (fDisplayable instanceof Screen) {
                ((Screen)fDisplayable).fFormPeer = null;
            }
            fDisplayable = null;
        }
        if (fOnScreenForm != 0) {
            disposeForm(fOnScreenForm);
            fOnScreenForm = 0;
        }

        if (fOffScreenWindow != 0) {
            disposeWindow(fOffScreenWindow);
            fOffScreenWindow = 0;
        }

        fCreated = false;
    }

    /**
     * Converts the specified virtual keycode to MIDP keycode. Keycodes without a
     * specific mapping are converted to their Unicode value.
     *
     * @param keyCode - the virtual keycode delivered to the platform event loop.
     *
     */
    static int convertKey(int keyCode) {
        // Arrow keys from either key set map to -1 up, -2 down, -3 left, -4 right, and fire maps
        // to -5.
        switch (keyCode) {
        case 0x00: return -13;
        case 0x08: return -11;
        case 0x09: return -10;
        case 0x0a: return '\n';
        case 0x0b:
        case 0x1e: return -1;   // up
        case 0x0c:
        case 0x1f: return -2;   // down
        case 0x1c:
        case 0x205: return -3;  // left
        case 0x1d:
        case 0x206: return -4;  // right
        case '#': return Canvas.KEY_POUND;
        case '*': return Canvas.KEY_STAR;
        case 0x7f: return -12;
        case 0x105: return PALM_MENU;
        case 0x109:
        case Device.PALM_SYMBOL_KEYBOARD_KEYCODE: return PALM_KEYBOARD;
        case 0x110: return PALM_KEYBOARD_ALPHA;
        case 0x111: return PALM_KEYBOARD_NUMERIC;
        case 0x132: return -1;  // up
        case 0x133: return -2;  // down
        case 0x134: return -3;  // left
        case 0x135: return -4;  // right
        case 0x136: return -5;  // fire
        case 0x204: return 'A';
        case 0x207:
        case FIRE_CHAR: return -5;  // fire
        default:
            // Digits map onto the Canvas number keys. For example, '7' gives KEY_NUM0 + 7.
            if (keyCode >= '0' && keyCode <= '9') {
                return keyCode - '0' + Canvas.KEY_NUM0;
            }
            else if (Device.gPressAndHoldCapitalization && keyCode == Device.PALM_CAPITALIZE_LAST_CHARACTER_KEYCODE) {
                return keyCode;
            }
            else if (Device.gIsTreo600 && keyCode == Device.TREO_600_ALT_KEY) {
                return PALM_KEYBOARD_ALPHA;
            } else {
                // Any other code falls back to its Unicode value. A char widened to int is never
                // negative, so it cannot collide with the virtual codes above.
                return (int)convertToUnicode(keyCode);
            }
        }
    }


    native void startNetworkActivityIndicator(int networkActivityId);
    native void stopNetworkActivityIndicator(int networkActivityId);
    
    /**
     * The indicator is restarted at most once every 500 ms. For example, starts at t=1000 and
     * t=1600 both show it, but a report at t=1300 is ignored even if the indicator was stopped in
     * between.
     */
    public synchronized void networkActivityStarted(String hostname) {
        if (fLastNetworkActivityTime == -1) {
            fLastNetworkActivityTime = System.currentTimeMillis();
            fDisplayingNetworkActivity = true;
            startNetworkActivityIndicator(NETWORK_ATTENTION_ID);
        }
        else {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - fLastNetworkActivityTime) >= 500) {
                fLastNetworkActivityTime = currentTime;
                fDisplayingNetworkActivity = true;
                startNetworkActivityIndicator(NETWORK_ATTENTION_ID);
            }
        }
   }

    /**
     * The indicator is stopped only while it is showing, so repeated completions stop it once.
     */
    public synchronized void networkActivityComplete(String hostname) {
        if (fDisplayingNetworkActivity) {
            fDisplayingNetworkActivity = false;
            stopNetworkActivityIndicator(NETWORK_ATTENTION_ID);
        }
	 }
}
