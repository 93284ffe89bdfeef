package javax.microedition.lcdui.game;

import com.ibm.ive.midp.Device;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * To support the game APIs, the Canvas class is augmented with the GameCanvas
 * class.  The GameCanvas object provides a flag for suppressing key events,
 * as well as methods that provide enhanced input handling.
 */
public abstract class GameCanvas extends Canvas {
    /**
     * Bit position for the Firing Game Action code.
     */
    public static final int FIRE_PRESSED   = (1 << Canvas.FIRE);

    /**
     * Bit position for the Game Action "UP" code.
     */
    public static final int UP_PRESSED     = (1 << (Canvas.UP & 7));

    /**
     * Bit position for the Game Action "DOWN" code.
     */
    public static final int DOWN_PRESSED   = (1 << (Canvas.DOWN & 7));

    /**
     * Bit position for the Game Action "LEFT" code.
     */
    public static final int LEFT_PRESSED   = (1 << (Canvas.LEFT & 7));

    /**
     * Bit position for the Game Action "RIGHT" code.
     */
    public static final int RIGHT_PRESSED  = (1 << Canvas.RIGHT);

    /**
     * Bit position for the Game Action "A" soft button code.
     */
    public static final int GAME_A_PRESSED = (1 << Canvas.GAME_A);

    /**
     * Bit position for the Game Action "B" soft button code.
     */
    public static final int GAME_B_PRESSED = (1 << Canvas.GAME_B);

    /**
     * Bit position for the Game Action "C" soft button code.
     */
    public static final int GAME_C_PRESSED = (1 << Canvas.GAME_C);
    /**
     * Bit position for the Game Action "D" soft button code.
     */
    public static final int GAME_D_PRESSED = (1 << Canvas.GAME_D);

    /**
     * Off-screen image that every drawing call targets. It reaches the display only through
     * flushGraphics or paint.
     */
    private Image   fOffscreenBuffer;
    private boolean fKeysSuppressed;
    private int     fKeyStates;
    private int     fKeysDown;

    /**
     * Constructor.
     */
    protected GameCanvas(boolean gameKeyEventsSuppressed) {
        // The buffer is sized once from the physical device dimensions, not from the canvas width
        // and height.
        fOffscreenBuffer = Image.createImage(Device.getPhysicalWidth(),
                                             Device.getPhysicalHeight());
        fKeysSuppressed = gameKeyEventsSuppressed;
    }

    /**
     * Latches the game action of a pressed key into fKeyStates and returns true when the key maps
     * to one. Keys with no game action, or codes rejected by getGameAction, return false and
     * record nothing.
     */
    private boolean hiddenKeyDown(int keycode) {
        try {
            int ga = getGameAction(keycode);
            if (ga == 0)
                return false;
            
            synchronized(Device.gLibraryLock) {
                // Latched bits are not cleared on release, so a press between two getKeyStates
                // polls is still reported.
                fKeyStates |= (1 << ga);
                fKeysDown |= (1 << ga);
            }
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Notes that the key of the game action is no longer held.
     */
    private void hiddenKeyUp(int keycode) {
        try {
            int ga = getGameAction(keycode);
            synchronized(Device.gLibraryLock) {
                fKeysDown &= ~(1 << ga);
            }
        } catch (IllegalArgumentException e) {
        }
    }
    /**
     * Flush the whole GameCanvas graphics.
     * 
     */
    public void flushGraphics() {
        flushGraphics(0, 0, getWidth(), getHeight());
    }

    /**
     * Flush part of the GameCanvas graphics.
     * 
     */
    public void flushGraphics(int x, int y, int width, int height) {
        // A zero or negative width or height flushes nothing.
        if (width < 1 || height < 1)
            return;

        synchronized(Device.gLibraryLock) {
            // While hidden, nothing is flushed, and the buffer keeps its contents for a later
            // flush.
            if (!isShown()) return;
            flushGraphicsImpl(fOffscreenBuffer, x, y, width, height);
        }
    }

    native void flushGraphicsImpl(Image offscreenBuffer, int x, int y,
                                  int width, int height);

    /**
     * Get a Graphics context for this offscreen Image.
     * 
     */
    protected Graphics getGraphics() {
        // Drawing through this context changes only the off-screen buffer. Nothing appears until a
        // flush or repaint.
        synchronized(Device.gLibraryLock) {
            return fOffscreenBuffer.getGraphics();
        }
    }

    /**
     * Return the state of Game Action keys.
     * 
     */
    public int getKeyStates() {
        synchronized(Device.gLibraryLock) {
            // While hidden, this returns 0 and leaves the latched bits untouched.
            if (!isShown()) return 0;
            int states = fKeyStates;
            // Reading clears the latch down to the keys still held, so a press is reported by
            // every call while its key is down.
            fKeyStates = fKeysDown;
            return states;
        }
    }

    /**
     * Paints the offscreen buffer into the given graphics context.
     */   
    public void paint(Graphics g) {
        hiddenPaint(g);
    }

    /****************************************************
     * Lifecycle methods
     ****************************************************/

    private void hiddenPaint(Graphics g) {
        // Rejects null before the library lock is taken.
        if (g == null) {
            throw new NullPointerException();
        }

        // Copy the offscreen buffer into the specified graphics object.
        synchronized(Device.gLibraryLock) {
            // Anchor 0 places the buffer's top-left corner at the origin of g.
            g.drawImage(fOffscreenBuffer, 0, 0, 0);
        }
    }

    private void hiddenShowNotify() {
        // Forget presses latched before the canvas was shown so they are not reported afterwards.
        fKeyStates = 0;
    }

    private void hiddenHideNotify() {
    }
}
