/*
 * Bridges a native event source to a Java UI listener and holds device facts and helper dialogs as
 * static state. Class initialization calls several native queries, reads two system properties,
 * calls init(), and then reads gColorDepth and gDisplayDensity. runEventLoop calls
 * readAndDispatchEvent repeatedly. Each call fills the one shared native buffer gPalmEventPtr,
 * lets native system or menu handling consume the event, and otherwise copies its data into the
 * shared gEvent for the registered IEventListener. When no event is waiting, one runnable from the
 * queue fed by postRunnable runs instead. gLibraryLock serializes dispatch and runnables,
 * gSerialLock guards the queue, and a KeyReleasedThread started around the loop produces key
 * releases.
 */
package com.ibm.ive.midp;

import java.io.OutputStream;
import java.io.PrintStream;

public class Device {

	/**
	 * The constructor stores none of its arguments; every field of the class is static.
	 */
	public Device(Boolean doubleBufferOn, Integer screenWidth, Integer screenHeight, String monospaceFontName, String proportionalFontName, String systemFontName) {
	}

  /**
   * Values accepted by playSound, which maps each one to a different native sound code.
   */
  public static final int SOUND_ALARM = 5;
  public static final int SOUND_WARNING = 4;
  public static final int SOUND_ERROR = 3;
  public static final int SOUND_CONFIRMATION = 2;
  public static final int SOUND_INFO = 1;

  public static final int DEFAULT_DISPLAY_HEIGHT = 160;
  /**
   * Key-down character that dispatchEvent treats as navigation, reading the separate native key
   * code and matching it against the KEYCODE_ constants below.
   */
  public static final int FIVE_WAY_NAV_EVENT = 0x503;
  /**
   * Each PRESSED value equals its RELEASED value plus a low value; for example 0x404 = 0x400 + 0x4
   * and 0x1010 = 0x1000 + 0x10. Matching is by exact value in a switch, so a key code carrying any
   * other combination matches no case.
   */
  public static final int KEYCODE_UP_RELEASED = 0x100;
  public static final int KEYCODE_DOWN_RELEASED = 0x200;
  public static final int KEYCODE_LEFT_PRESSED = 0x404;
  public static final int KEYCODE_LEFT_REPEATED = 0x4;
  public static final int KEYCODE_LEFT_RELEASED = 0x400;
  public static final int KEYCODE_RIGHT_PRESSED = 0x808;
  public static final int KEYCODE_RIGHT_REPEATED = 0x8;
  public static final int KEYCODE_RIGHT_RELEASED = 0x800;
  public static final int KEYCODE_FIRE_PRESSED  = 0x1010;
  public static final int KEYCODE_FIRE_RELEASED = 0x1000;
  /**
   * Key code sent to the listener for fire presses and releases; it lies outside every range in
   * getKeyName, so getKeyName returns null for it.
   */
  public static final int FIRE_CHAR = '\u1700';

  /**
   * Values for setCoordinateSystem; getDisplayDensity falls back to K_COORDINATES_STANDARD (72)
   * when high resolution is off.
   */
  public static final int    K_COORDINATES_NATIVE      = 0;
  public static final int    K_COORDINATES_STANDARD    = 72;
  public static final int    K_COORDINATES_ONEANDAHALF = 108;
  public static final int    K_COORDINATES_DOUBLE      = 144;
  public static final int    K_COORDINATES_TRIPLE      = 216;
  public static final int    K_COORDINATES_QUADRUPLE   = 288;
  
  public static final int T3_DEVICE_CLOSE = 1284;
  public static final int T3_DEVICE_OPEN = 1285;
  
  public static final int PALM_SYMBOL_KEYBOARD_KEYCODE = 1309;
  public static final int PALM_CAPITALIZE_LAST_CHARACTER_KEYCODE = 1310;
  
  /**
   * Read by interceptEvent to decide whether characters 516 to 519 bypass native system handling.
   */
  public static boolean gDisplaybleIsCanvas = false;

  public static final int ICON_HEIGHT = 16;
  public static final int ICON_WIDTH = 16;


  static boolean gInitialized = false;
  static boolean gRunning;
  /**
   * One Event reused for every dispatch; its fields are overwritten on the next event, so a
   * listener that keeps the reference later sees other values.
   */
  static Event gEvent = new Event(-1);
  /**
   * Native event buffer created once at class load; getNextEvent refills it and every getEventData
   * call reads from it until dispose frees it.
   */
  static int gPalmEventPtr = createEvent();

  /**
   * Set once native handling consumes key-down character 264; from then on an empty poll skips the
   * runnable branch and goes down the dispatch path with event type 0.
   */
  public static boolean gStopping = false;
  
  static IEventListener gEventListener;
  /**
   * Null outside runEventLoop; dispatchEvent dereferences it for key-down events, so key dispatch
   * depends on the loop having started it.
   */
  static KeyReleasedThread gKeyReleasedThread;

  private static int gScreenWidth;
  private static int gScreenHeight;
  public static int gColorDepth;
  private static int gNumColors;
  private static boolean gIsColor;
  private static int gKeyRepeatDelay;
  public static int gDisplayDensity;
  public static int gDensityMultiplier;
  public static int gLcdui_env;
  public static boolean gPalmAlarmSoundEnabled;
  public static boolean gPalmSystemSoundEnabled;
  public static int rValue = -1000;

  static boolean gDoubleBuffer = false;
  public static boolean gHighResolution = false;
  static boolean gOnScreenCommands = false;
  public final static Object gLibraryLock = new Object();
  public static boolean gOverrideMenuHandling = false;
  /**
   * Static initializers run in textual order, so this and the other native flag queries below run
   * before the static block calls init().
   */
  public static final boolean gHasFiveWayNav = hasFiveWayNav();

  public static final int TREO_600_ALT_KEY = 5641;
  
  public static final boolean gIsTreo600 = isTreo600();
  
  public static final boolean gPressAndHoldCapitalization = pressAndHoldCapitalization();
  public static final boolean gHasKeyRepeatEvents = getHasKeyRepeatedEvents();
  
  /**
   * FIFO queue with occupied slots 0 to gSerialRunnablesSize - 1; it starts at 100 slots and
   * doubles when full.
   */
  private static Runnable[] gSerialRunnables = new Runnable[100];

  private static int gSerialRunnablesSize = 0;

  public final static Object gSerialLock = new Object();

  /**
   * While true, empty polls return at once without running queued runnables.
   */
  public static boolean gSerialLoopPaused = false;
  
  public static final int SERIAL_RUNNABLE_EVENT = 0x6000;
  
  /**
   * Both this and DEX_ROTATION_EVENT reach the listener as WINDOW_SIZE_CHANGED with no size data.
   * DEX_HANDEDNESS_EVENT has no case in dispatchEvent and is dropped.
   */
  public static final int AIA_EVENT = 0x6001;

  public static final int DEX_ROTATION_EVENT = 0x6002;
  
  public static final int DEX_HANDEDNESS_EVENT = 0x6003;

   public static final boolean gHasHawkeye = hasHawkeye();

  
  public static native int init();
  public static native int createEvent();
  public static native void freePointer(int pointer);
  public static native void processRequest(String request);

  public static native void unregisterAiaEvents();
  
  public static native void getNewWidthAndHeight(int [] result);
  
  public static native boolean hasHawkeye();
  
  /**
   * Consecutive resource ids; the static block picks one from user.language.
   */
  private static final int DEFAULT_MENU_RESOURCE_ID = 4912;
  private static final int de_MENU_RESOURCE_ID = 4913;
  private static final int es_MENU_RESOURCE_ID = 4914;
  private static final int fr_MENU_RESOURCE_ID = 4915;
  private static final int it_MENU_RESOURCE_ID = 4916;
  private static final int pt_MENU_RESOURCE_ID = 4917;

  public static int gMenuID = DEFAULT_MENU_RESOURCE_ID;

  public static final String DOUBLE_BUFFERING_SYSTEM_PROPERTY = "LcduiDoubleBuffer";
  public static final String HIGH_RESOLUTION_SYSTEM_PROPERTY = "LcduiHighResolution";
  
  /**
   * While true, empty polls return without running queued runnables.
   */
  public static boolean gObscured = false;

  static {
    // Each flag can only change from false to true, and only when its property is exactly "true"
    // (case-sensitive). An exception from getProperty is swallowed and leaves both flags false.
    gDoubleBuffer = false;
    gHighResolution = false;
    try {
      String prop = System.getProperty(DOUBLE_BUFFERING_SYSTEM_PROPERTY);
      if (prop != null) {
        gDoubleBuffer = gDoubleBuffer || prop.equals("true");
      }
      prop = System.getProperty(HIGH_RESOLUTION_SYSTEM_PROPERTY);
      if (prop != null) {
        gHighResolution = gHighResolution || prop.equals("true");
      }
    } catch (Exception e) {
    }
    // Reset before init() so that a density left at 0 forces high resolution off, whatever the
    // property said.
    gDisplayDensity = 0;
    gLcdui_env = init();
    // Number of colors is 2 raised to gColorDepth, for example depth 16 gives 65536. Java masks
    // the shift distance to five bits, so depth 32 gives 1.
    gNumColors = 1 << gColorDepth;
    if (gDisplayDensity == 0) {
      gHighResolution = false;
    }

    // Pick the menu resource matching the user's language
    String language = System.getProperty("user.language");
    // A missing language is treated as "en", which gets the default menu. Only exact lowercase
    // codes such as "de" match; "de_DE" does not.
    if (language == null) {
      language = "en";
    }
    if (language.equals("de")) {
      gMenuID = de_MENU_RESOURCE_ID;
    } else if (language.equals("es")) {
      gMenuID = es_MENU_RESOURCE_ID;
    } else if (language.equals("fr")) {
      gMenuID = fr_MENU_RESOURCE_ID;
    } else if (language.equals("it")) {
      gMenuID = it_MENU_RESOURCE_ID;
    } else if (language.equals("pt")) {
      gMenuID = pt_MENU_RESOURCE_ID;
    } else {
      gMenuID = DEFAULT_MENU_RESOURCE_ID;
    }
  }
  
  public static native void setInputAreaState(boolean enable, boolean hide);
  public static native boolean getInputAreaShown();
  public static native boolean getTriggerEnabled();  
  public native static boolean isPortraitOrientation(); 

  private static native void nativeMessageBox(String title, String message, String buttonLabel1, String buttonLabel2, String title2, String message2, String message2Label1, String message2Label2, int x, int y, int width, int height);
  private static native int nativeSelectBox(String title, String message, String[] style, int defaultValue, String buttonLabel1);
  
  /**
   * A null title becomes "" and a null message becomes the localized error text. The button label
   * comes from the common strings. A native result of -1 is replaced by defaultValue, so with
   * defaultValue 2 the caller gets 2.
   */
  public static int standardSelectBox(String title, String message, String[] style, int defaultValue) {

    if (title == null) {
      title = "";
    }
    if (message == null) {
      message = getPalmString("J9Pref.Error");
    }
    String buttonLabel1 = getCommonString("DateFieldEditor.OkayCommand");
    int retVal = nativeSelectBox(title.trim(), message.trim(), style, defaultValue, buttonLabel1.trim());
    if (retVal == -1) {
      retVal = defaultValue;
    }
    return retVal;
  }

  public static void standardMessageBox(String title, String message, String button) {
    // The box height is capped at 160. The box fills the lower half: x = 2, y = h/2, width =
    // screen width - 4, height = h - y - 2. A 320x480 screen gives y 80, width 316, height 78; a
    // height of 155 gives y 77, height 76.
    int displayHeight = Math.min(gScreenHeight, DEFAULT_DISPLAY_HEIGHT);

    if (title == null) {
      title = "";
    }
    if (message == null) {
      message = getPalmString("J9Pref.Error");
    }
    if (button == null) {
      button = "";
    }
    final int y = displayHeight / 2;
    // The five parameters for the second set of labels are passed as empty strings, so only one
    // button is labelled.
    nativeMessageBox(title.trim(), message.trim(), button.trim(), "", "", "", "", "", 2, y, gScreenWidth-4, (displayHeight - y) - 2);
  }

  /**
   * Uses the same geometry as standardMessageBox. The Quit and Details labels fill the two
   * buttons, the Details label is reused as title2, and detail goes in as message2 with the Done
   * and Save labels. getPalmString never returns null, so the trim calls on the labels never meet
   * null.
   */
  public static void detailMessageBox(String title, String message, String detail) {
    int displayHeight = Math.min(gScreenHeight, DEFAULT_DISPLAY_HEIGHT);

    final int y = displayHeight / 2;
    String button1 = getPalmString("J9Pref.Quit");
    String button2 = getPalmString("J9Pref.Details");
    String title2 = button2;
    String message2Label1 = getPalmString("J9Pref.Done");
    String message2Label2 = getPalmString("J9Pref.Save");
    if (title == null) {
      title = "";
    }
    if (message == null) {
      message = getPalmString("J9Pref.Error");
    }
    if (detail == null) {
      detail = "";
    }
    nativeMessageBox(title.trim(), message.trim(), button1.trim(), button2.trim(), title2.trim(), detail.trim(), message2Label1.trim(), message2Label2.trim(), 2, y, gScreenWidth - 4, (displayHeight - y) - 2);
  }

  /**
   * Any Throwable raised while building or showing the dialog is swallowed, so reporting an error
   * never throws to the caller.
   */
  public static void errorDialog(String title, String message) {
    try {
      String button = getPalmString("J9Pref.Quit");
      standardMessageBox(title, message, button);
    } catch (Throwable e) {
    }
  }

  public static void errorDialog(String title, String message, String detail) {
    try {
      detailMessageBox(title, message, detail);
    } catch (Throwable e) {
    }
  }

  public static void errorDialog(String title, String message, Throwable throwable) {
    try {
      // Converts the throwable to text with getStackTrace and shows it as the detail part of the
      // two-button dialog.
      errorDialog(title, message, getStackTrace(throwable));
    } catch (Throwable e) {
    }
  }

  static native void callThrowablePrintStackTrace(Throwable t, PrintStream ps);

  public static String getStackTrace(Throwable throwable) {
    // The wrapped stream discards every byte written to it, so the returned text comes only from
    // what StringPrintStream keeps and hands back through getString.
    StringPrintStream ps = new StringPrintStream(new OutputStream() {
      public void write(int b) {
      }

    });
    callThrowablePrintStackTrace(throwable, ps);
    return ps.getString();
  }

  /**
   * A failed lookup becomes "" so callers can trim without a null check; getCommonString does the
   * same.
   */
  public static String getPalmString(String res) {
    String r = MsgDrawnPalm.getString(res);
    return r == null ? "" : r;
  }

  public static String getCommonString(String res) {
    String r = MsgDrawnCommon.getString(res);
    return r == null ? "" : r;
  }

  /**
   * Passes all nulls to the main constructor, which ignores them.
   */
  Device() {
	  this(null, null, null, null, null, null);
  }
  
  /**
   * Ignores its argument; no instance is kept.
   */
  public static void setDevice(Device dev) {
  }

  public static native int setCoordinateSystem(int coordinateSystem);
  public static native int getCoordinateSystem();
  
  static native boolean hasFiveWayNav();

  static native boolean isTreo600();
  
  static native boolean pressAndHoldCapitalization();
  
  public static int getIconHeight() {
    return ICON_HEIGHT;
  }

  public static int getIconWidth() {
    return ICON_WIDTH;
  }
  
  public static int getDisplayWidth() {
    return gScreenWidth;
  }

  public static int getDisplayHeight() {
    return gScreenHeight;
  }
  
  /**
   * Logical size times gDensityMultiplier only when high resolution is on; a width of 160 with
   * multiplier 2 gives 320.
   */
  public static int getPhysicalWidth() {
  	if (gHighResolution)
      return gScreenWidth * gDensityMultiplier;
  	return gScreenWidth;
  }
  public static int getPhysicalHeight() {
  	if (gHighResolution)
      return gScreenHeight * gDensityMultiplier;
  	return gScreenHeight;
  }

  /**
   * The only shown writer of the screen size. Dialog geometry and the pen-region test in
   * dispatchEvent read these values.
   */
  public static void setDisplaySize(int width, int height) {
    gScreenWidth = width;
    gScreenHeight = height;
  }

  public static int getNumColors() {
    return gNumColors;
  }

  public static boolean isColor() {
    return gIsColor;
  }


  public static int getDisplayDensity() {
    return gHighResolution ? gDisplayDensity : Device.K_COORDINATES_STANDARD;
  }


  public static int numAlphaLevels() {
    return 2;
  }

  public static boolean isDoubleBuffered() {
    return gDoubleBuffer;
  }
  
  public static boolean hasPointerEvents() {
    return true;
  }

  public static boolean hasPointerDragEvents() {
    return true;
  }

  /**
   * Evaluated once, during class initialization, into gHasKeyRepeatEvents. It is false only when
   * os.arch is exactly "INTEL"; a null or any other value gives true.
   */
  static boolean getHasKeyRepeatedEvents() {
    String arch = System.getProperty("os.arch");
    if (arch != null && "INTEL".equals(arch)) {
      return false;
    } else {
      return true;
    }
  }

  public static boolean hasKeyRepeatEvents() {
    return gHasKeyRepeatEvents;
  }

  public static int getKeyRepeatDelay() {
    return gKeyRepeatDelay;
  }

  static native void playSoundImpl(int type);

  /**
   * Maps INFO to 1, CONFIRMATION to 6, ERROR to 3, WARNING to 2 and ALARM to 5. The first four
   * play only if system sounds are enabled, and ALARM only if alarm sounds are enabled. True is
   * returned for all five known types even when nothing plays; false only for other values.
   */
  public static boolean playSound(int type) {

    boolean isPlatformSound = true;
    switch (type) {
      case Device.SOUND_INFO:
        if (gPalmSystemSoundEnabled)
          playSoundImpl(1);
        break;
      case Device.SOUND_CONFIRMATION:
        if (gPalmSystemSoundEnabled)
          playSoundImpl(6);
        break;
      case Device.SOUND_ERROR: {
        if (gPalmSystemSoundEnabled)
          playSoundImpl(3);
        break;
      }
      case Device.SOUND_WARNING: 
        if (gPalmSystemSoundEnabled)
          playSoundImpl(2);
        break;
      case Device.SOUND_ALARM:
        if (gPalmAlarmSoundEnabled){
            playSoundImpl(5);
        }
        break;
      default:
        isPlatformSound = false;
    }

    return isPlatformSound;
  }

  public static native boolean vibrate(int duration);
  public static native boolean flashBacklight(int duration);
  
  public static boolean dialPhone(String number) {
    return false;
  }

  /**
   * The loop ends when gRunning is cleared by stopEventLoop or by event type 22. The finally block
   * stops the helper thread even if dispatch throws.
   */
  public static void runEventLoop() throws Throwable {
    gRunning = true;
    startKeyReleasedThread();
    try {
      while (gRunning) {
        readAndDispatchEvent();
      }
    } finally {
      stopKeyReleasedThread();
    }
  }

  /**
   * Does nothing if a helper thread already exists, so only one is ever created by this method at
   * a time.
   */
  static void startKeyReleasedThread() {
    if (gKeyReleasedThread == null) {
      gKeyReleasedThread = new KeyReleasedThread();
      gKeyReleasedThread.start();
    }
  }

  /**
   * fRunning is cleared before the notify, so a thread woken from wait sees the stop flag; the
   * notify must hold the thread's monitor.
   */
  public static void stopKeyReleasedThread() {
    if (gKeyReleasedThread != null) {
      gKeyReleasedThread.fRunning = false;
      synchronized (gKeyReleasedThread) {
        gKeyReleasedThread.notify();
      }
      gKeyReleasedThread = null;
    }
  }

  static native boolean handleSystemEvent(int palmEvent);
  static native int getEventDataKeyDownChr(int palmEvent);
  static native int getNextEvent(int palmEvent);
  static native boolean handleMenuEvent(int palmEvent);

  public static native void flushPenQueue();

  public static void readAndDispatchEvent() {
    // Fills gPalmEventPtr and returns the event type; 0 means no event was waiting.
    int eventType = getNextEvent(gPalmEventPtr);
    
    // No pending event: run a queued runnable or idle briefly
    if (eventType == 0 && !gStopping) {
      
      synchronized (Device.gSerialLock) {
        if (gSerialLoopPaused) {
          return;
        }
      }
      
      if (Device.gObscured) {
        return;
      }
      // At most one runnable runs per poll, so pending events are checked between runnables.
      Runnable r = getNextSerialRunnable();
      if (r != null) {
        // The runnable holds gLibraryLock, so it never overlaps event dispatch. Exceptions are
        // printed and the loop continues; Errors propagate out of runEventLoop.
        synchronized (gLibraryLock) {
          try {
            r.run();
          } catch (Exception exception) {
            exception.printStackTrace();
          }
        }
      }
      else {

        try {
          // Idles 50 ms when there is neither an event nor a runnable; an interrupt only ends the
          // sleep early.
          Thread.sleep(50);
        }
        catch (InterruptedException s) {
        }
      }
      return;
    }
    
  synchronized (gLibraryLock) {
    // Type 4 is key down; the character is read only then and is 0 otherwise.
    boolean isKeyDownEvent = eventType == 4;
    int keyDownChr = isKeyDownEvent ? getEventDataKeyDownChr(gPalmEventPtr) : 0;

    // Characters chosen by interceptEvent skip native system handling and go on to the listener.
    // Any other event that handleSystemEvent consumes ends here, and a consumed character 264
    // marks the loop as stopping.
    if (!isKeyDownEvent || !interceptEvent(keyDownChr)) {
        if (handleSystemEvent(gPalmEventPtr)) {
            if (isKeyDownEvent && keyDownChr == 264) {
                gStopping = true;
            }
            return;
        }
    }

    // Without a listener nothing is dispatched, but the type 22 check below still runs.
    if (gEventListener != null) {
      if (gEventListener.getAllowMenuEvents()) {
        // Character 261 reaches the listener as a WINDOW_OBSCURED event before handleMenuEvent
        // gets the same event.
        if (isKeyDownEvent && keyDownChr == 261) {
            if (gEventListener != null) {
                gEvent.fType = Event.WINDOW_OBSCURED;
                gEventListener.dispatchEvent(gEvent);
            }
        }

        // An event consumed by menu handling returns here, which also skips the type 22 check
        // below.
        if (handleMenuEvent(gPalmEventPtr)) {
            return;
        }
      }

      dispatchEvent(gPalmEventPtr, eventType, keyDownChr);
    }
    // application stop
    if (eventType == 22) {
        flushPenQueue();
        gRunning = false;
    }
  }
}

  /**
   * Returns true for characters that must bypass handleSystemEvent. 11 and 12 are intercepted
   * unless gIsTreo600. 28 to 31, 265, 272, 273 and the symbol keyboard code are always
   * intercepted. 261 follows gOverrideMenuHandling. 516 to 519 are intercepted only without
   * five-way navigation, with a canvas displayed and with gIsTreo600 false.
   */
  static boolean interceptEvent(int keyDownChr) {
    switch (keyDownChr) {
    case 11:
    case 12:
        return !gIsTreo600;

    case 28:
    case 29:
    case 30:
    case 31:
    case 265:
    case 272:
    case 273:
    case PALM_SYMBOL_KEYBOARD_KEYCODE:
        return true;

    case 261:
        return gOverrideMenuHandling;

    case 262:
        return false;

    case 516:
    case 517:
    case 518:
    case 519:
        if (!gHasFiveWayNav && gDisplaybleIsCanvas && !gIsTreo600) {
            return true;
        }
        return false;

    default:
        return false;
    }
  }
  
  /**
   * Setting null stops all listener dispatch from the next event onward.
   */
  public static void setEventListener(IEventListener l) {
    gEventListener = l;
  }

  static native void dispatchFormEvent(int palmEvent);
  static native int getEventDataKeyDownKeyCode(int palmEvent);
  static native int getEventScreenX(int palmEvent);
  static native int getEventScreenY(int palmEvent);
  static native int getEventDataPenUpEndX(int palmEvent);
  static native int getEventDataPenUpEndY(int palmEvent);
  static native int getEventDataMenuItemID(int palmEvent);
  static native int getEventDataWinEnterEnterWindow(int palmEvent);
  static native int getEventDataWinExitExitWindow(int palmEvent);
  /**
   * Copies the native event into gEvent and passes it to the listener: pen events go to
   * dispatchPointerEvent and all others to dispatchEvent. The caller has already checked that
   * gEventListener is non-null.
   */
  static void dispatchEvent(int palmEvent, int type, int chr) {
    switch (type) {
    case 1: { // pen down
      int y = getEventScreenY(palmEvent);
      // Only positions strictly below the screen bottom go back to native form handling. With
      // gScreenHeight 160, y 160 reaches the listener and y 161 does not.
      if (y > gScreenHeight) {
        dispatchFormEvent(palmEvent);
      } else {
        gEvent.fType = Event.POINTER_PRESSED;
        gEvent.fX = getEventScreenX(palmEvent);
        gEvent.fY = y;
        gEventListener.dispatchPointerEvent(gEvent);
      }
      break;
    }
    case 2: // pen up
      // The region test uses the event's screen Y, but the reported point is the pen-up end
      // position.
      if (getEventScreenY(palmEvent) > gScreenHeight) {
        dispatchFormEvent(palmEvent);
      } else {
        gEvent.fType = Event.POINTER_RELEASED;
        gEvent.fX = getEventDataPenUpEndX(palmEvent);
        gEvent.fY = getEventDataPenUpEndY(palmEvent);
        gEventListener.dispatchPointerEvent(gEvent);
      }
      break;
    case 3: { // pen move
      int y = getEventScreenY(palmEvent);
      if (y > gScreenHeight) {
        dispatchFormEvent(palmEvent);
      } else {
        gEvent.fType = Event.POINTER_DRAGGED;
        gEvent.fX = getEventScreenX(palmEvent);
        gEvent.fY = y;
        gEventListener.dispatchPointerEvent(gEvent);
      }
      break;
    }
    case 4: // key down
        // Maps navigation codes to key codes 28 for left, 29 for right, and 11 and 12 for up and
        // down releases, plus FIRE_CHAR. Any unmatched code dispatches nothing, and the break
        // below keeps it from falling into later cases.
        if (chr == Device.FIVE_WAY_NAV_EVENT) {
          switch (getEventDataKeyDownKeyCode(palmEvent)) {
            case KEYCODE_LEFT_REPEATED:
              gEvent.fType = Event.KEY_REPEATED;
              gEvent.fKeyCode = 28;
              gEventListener.dispatchEvent(gEvent);
              break;
            case KEYCODE_RIGHT_REPEATED:
              gEvent.fType = Event.KEY_REPEATED;
              gEvent.fKeyCode = 29;
              gEventListener.dispatchEvent(gEvent);
              break;
            case KEYCODE_UP_RELEASED:
              gEvent.fType = Event.KEY_RELEASED;
              gEvent.fKeyCode = 11;
              gEventListener.dispatchEvent(gEvent);
              break;
            case KEYCODE_DOWN_RELEASED:
              gEvent.fType = Event.KEY_RELEASED;
              gEvent.fKeyCode = 12;
              gEventListener.dispatchEvent(gEvent);
              break;
            case KEYCODE_LEFT_RELEASED:
              gEvent.fType = Event.KEY_RELEASED;
              gEvent.fKeyCode = 28;
              gEventListener.dispatchEvent(gEvent);
              break;
            case KEYCODE_LEFT_PRESSED:
              gEvent.fType = Event.KEY_PRESSED;
              gEvent.fKeyCode = 28;
              gEventListener.dispatchEvent(gEvent);
              break;
            case KEYCODE_RIGHT_RELEASED:
              gEvent.fType = Event.KEY_RELEASED;
              gEvent.fKeyCode = 29;
              gEventListener.dispatchEvent(gEvent);
              break;
            case KEYCODE_RIGHT_PRESSED:
              gEvent.fType = Event.KEY_PRESSED;
              gEvent.fKeyCode = 29;
              gEventListener.dispatchEvent(gEvent);
              break;
            case KEYCODE_FIRE_RELEASED:
              gEvent.fType = Event.KEY_RELEASED;
              gEvent.fKeyCode = FIRE_CHAR;
              gEventListener.dispatchEvent(gEvent);
              break;
            case KEYCODE_FIRE_PRESSED:
              gEvent.fType = Event.KEY_PRESSED;
              gEvent.fKeyCode = FIRE_CHAR;
              gEventListener.dispatchEvent(gEvent);
              break;
          }

          break;
        }

        if (isValidKeyCode(chr)) {
            // A repeat sets fReset on the helper thread before reporting KEY_REPEATED with the
            // same character.
            if (isKeyRepeated(palmEvent)) {
                gKeyReleasedThread.fReset = true;
              gEvent.fType = Event.KEY_REPEATED;
                gEvent.fKeyCode = chr;
                gEventListener.dispatchEvent(gEvent);
            } else {
                // While the helper is sleeping, the pending character gets its release first. A
                // press of 'b' while 'a' is pending yields release 'a' then press 'b'. Otherwise
                // the character is stored and the helper is woken.
                if (gKeyReleasedThread.fSleeping) {
                  gKeyReleasedThread.fReset = true;
                  dispatchKeyReleasedEvent(gKeyReleasedThread.fCh);
                  gKeyReleasedThread.fCh = chr;
                } else {
                  gKeyReleasedThread.fCh = chr;
                    synchronized (gKeyReleasedThread) {
                    gKeyReleasedThread.notify();
            }
        }

              gEvent.fType = Event.KEY_PRESSED;
                gEvent.fKeyCode = chr;
                gEventListener.dispatchEvent(gEvent);
                break;
            }
        }
        // repeated and invalid keys fall through

      case 2049:
          gEvent.fType = Event.MENU_OPENING;
          gEventListener.dispatchEvent(gEvent);
            break;
      case 2050:
          gEvent.fType = Event.MENU_CLOSING;
          gEventListener.dispatchEvent(gEvent);
            break;
      case 21: // menu
        gEvent.fType = Event.MENU_SELECTED;
        // The native menu item id is passed in fSelectionIndex.
        gEvent.fSelectionIndex= getEventDataMenuItemID(palmEvent);
          gEventListener.dispatchEvent(gEvent);
            break;

      case 5: // window enter
        gEvent.fType = Event.WINDOW_ACTIVATE;
        // fHandle carries the native window entered; the exit case below carries the window left.
        gEvent.fHandle= getEventDataWinEnterEnterWindow(palmEvent);
          gEventListener.dispatchEvent(gEvent);
            break;

      case 6: // window exit
        gEvent.fType = Event.WINDOW_DEACTIVATE;
        gEvent.fHandle = getEventDataWinExitExitWindow(palmEvent);
          gEventListener.dispatchEvent(gEvent);
            break;

      case AIA_EVENT:
        gEvent.fType = Event.WINDOW_SIZE_CHANGED;
          gEventListener.dispatchEvent(gEvent);
        break;
      case DEX_ROTATION_EVENT:
        gEvent.fType = Event.WINDOW_SIZE_CHANGED;
          gEventListener.dispatchEvent(gEvent);
        break;
      default:
            break;
        }
  }
    
  /**
   * With five-way navigation, releases for 11 and 12 are dropped here. The five-way branch of
   * dispatchEvent sends its up and down releases directly, without this filter.
   */
  static void dispatchKeyReleasedEvent(final int ch) {
    if (gHasFiveWayNav) {
      if (ch == 11) {
        return;
      }
      if (ch == 12)  {
        return;
      }
    }


      gEvent.fType = Event.KEY_RELEASED;
      gEvent.fKeyCode = ch;
      gEventListener.dispatchEvent(gEvent);
    }

  static native int getEventDataKeyDownModifiers(int palmEvent);
  /**
   * Tests bit 0x40 of the modifiers: 0x48 gives true and 0x08 gives false.
   */
  static boolean isKeyRepeated(int palmEvent) {
    // auto-repeat modifier bit
    if ((getEventDataKeyDownModifiers(palmEvent) & 0x40) != 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Only these six characters are rejected; every other value, including negatives, counts as
   * valid.
   */
  static boolean isValidKeyCode(int chr) {
    switch (chr) {
      case 262:
      case 264:
      case 266:
      case 267:
      case T3_DEVICE_CLOSE:
      case T3_DEVICE_OPEN:
        return false;
      default:
        return true;
    }
  }
  
  
  /**
   * Only clears the flag; the loop exits after the current iteration, which may include a 50 ms
   * idle sleep.
   */
  public static void stopEventLoop() {
    gRunning = false;
  }

  static int silkscreenKeyboardInvocation(int palmEvent) {
    return 0;

  }

  static native void disposeLcduiEnv(int lcduiEnv);

  /**
   * Frees the two native pointers obtained during class initialization and unregisters the native
   * size events. The stored pointer values are left unchanged.
   */
  public static void dispose() {
   
    freePointer(gLcdui_env);
    freePointer(gPalmEventPtr);
    
    unregisterAiaEvents();
    gInitialized = false;
  }

  public static boolean getRequiresInitialFocus() {
    return false;
  }

  /**
   * The running suite's security domain, as its application manager has it.
   */
  public static String getSecurityDomain() {
    return MIDletManager.getAppManager().getSecurityDomain();
  }

  /**
   * Letters and digits return themselves, the negative codes -1 to -5, -10 and -11 get names, and
   * a fixed set of ASCII punctuation gets its symbol. Anything else gives null, for example 65
   * gives "A", -3 gives "left" and 37 gives null.
   */
  public static String getKeyName(int k) {

      if ((k >= 'a' && k <= 'z') || (k >= 'A' && k <= 'Z') || (k >= '0' && k <= '9')) {
        return String.valueOf((char) k);
      }

      switch (k) {
        case -1 : return "up";
        case -2 : return "down";
        case -3 : return "left";
        case -4 : return "right";
        case -5 : return "select";
        case -11 : return "backspace";
        case -10 : return "tab";
        case 10 : return "enter";
        case 32 : return "space";

        case 33 : return "!";
        case 34 : return "\"";
        case 35 : return "#";
        case 36 : return "$";
        case 39 : return "'";
        case 40 : return "(";
        case 41 : return ")";
        case 42 : return "*";
        case 43 : return "+";
        case 44 : return ",";
        case 45 : return "-";
        case 46 : return ".";
        case 47 : return "/";
        case 58 : return ":";
        case 63 : return "?";
        case 64 : return "@";
        case 95 : return "_";
        case 126 : return "~";

      default :
          return null;
      }
  }

  /**
   * Removes the head by shifting the rest down one slot and clearing the old last slot. With size
   * 3, two entries are copied and slot 2 is nulled, so order stays FIFO.
   */
  static Runnable getNextSerialRunnable() {
    synchronized (Device.gSerialLock) {
      if (Device.gSerialRunnablesSize == 0) {
        return null;
      } else {
        Runnable result = Device.gSerialRunnables[0];
        System.arraycopy(Device.gSerialRunnables, 1,
            Device.gSerialRunnables, 0, Device.gSerialRunnablesSize - 1);
        Device.gSerialRunnables[--Device.gSerialRunnablesSize] = null;
        return result;
      }
    }
  }
  
  /**
   * Capacity doubles when full, for example 100 to 200. A null runnable is stored like any other;
   * when dequeued it looks like an empty queue, so the poll idles, and flushRunnableQueue stops
   * there with later entries still queued.
   */
  public static void postRunnable(Runnable r) {
    synchronized (gSerialLock) {
      if (gSerialRunnablesSize == gSerialRunnables.length) {
        Runnable[] newArray = new Runnable[gSerialRunnablesSize << 1];
        System.arraycopy(gSerialRunnables, 0, newArray, 0, 
            gSerialRunnablesSize);
        gSerialRunnables = newArray;
      }
      gSerialRunnables[gSerialRunnablesSize++] = r;
    }
  }

  /**
   * Runs queued runnables in order under gLibraryLock until the queue is empty. postRunnable needs
   * only gSerialLock, so runnables posted during the flush run in the same flush. Exceptions are
   * printed and the flush goes on.
   */
  public static void flushRunnableQueue() {
    synchronized (Device.gLibraryLock) {
      for (;;) {
        Runnable r = Device.getNextSerialRunnable();
        if (r == null) {
          break;
        }
        try {
          r.run();
        }
        catch (Exception exception) {
          exception.printStackTrace();
        }
      }
    }    
  }
}
