package javax.microedition.lcdui.game;

import com.ibm.ive.midp.Device;

import javax.microedition.lcdui.Graphics;

/**
 * The Layer class is the abstract superclass of all layers.
 * A layer is a rectangular, partially-transparent or opaque area that has a 
 * position, a fixed size, and a visibility attribute.
 */
public abstract class Layer {
    // Layer attributes.
    private int     fX;
    /**
     * Width and height start at 0 and change only through the package-private setters.
     */
    private int     fY;
    private int     fWidth;
    private int     fHeight;
    private boolean fVisible;

    /**
     * Package-private, so only classes in this package can extend Layer. A new layer sits at (0,
     * 0) and is visible.
     */
    Layer() {
        fX        = 0;
        fY        = 0;
        fVisible  = true;
    }

    /**
     * Returns the height of the Layer (in pixels)
     */
    public final int getHeight() {
        // Every read and write holds the library lock, so values set on one thread are seen on
        // others.
        synchronized(Device.gLibraryLock) {
            return fHeight;
        }
    }

    /**
     * Returns the width of the Layer (in pixels)
     */
    public final int getWidth() {
        synchronized(Device.gLibraryLock) {
            return fWidth;
        }
    }

    /**
     * Returns the x-coordinate of the Layer's upper left corner
     */
    public final int getX() {
        synchronized(Device.gLibraryLock) {
            return fX;
        }
    }

    /**
     * Returns the y-coordinate of the Layer's upper left corner
     */
    public final int getY() {
        synchronized(Device.gLibraryLock) {
            return fY;
        }
    }

    /**
     * Return <code>true</code> if the Layer is visible.
     */
    public final boolean isVisible() {
        synchronized(Device.gLibraryLock) {
            return fVisible;
        }
    }

    /**
     * Moves the Layer by the specified amount
     * @param x The Layer x-coordinate to be modified
     * @param y The Layer y-coordinate to be modified
     */
    public void move(int x, int y) {
        synchronized(Device.gLibraryLock) {
            // Relative move; the coordinates use plain int addition and wrap on overflow.
            fX += x;
            fY += y;
        }
    }

    /**
     * Paint the contents of this layer.
     * @param g Graphics context, the "destination"
     */
    public abstract void paint(Graphics g);

    /**
     * Moves the Layer to the absolute specified position
     * @param x The Layer x-coordinate to be set
     * @param y The Layer y-coordinate to be set
     */
    public void setPosition(int x, int y) {
        synchronized(Device.gLibraryLock) {
            fX = x;
            fY = y;
        }
    }

    /**
     * Set the Layer's visibility
     * @param visible Layer visibility state.
     */
    public void setVisible(boolean visible) {
        synchronized(Device.gLibraryLock) {
            fVisible = visible;
        }
    }

    /**
     * Set the Layer's width
     * @param w New layer width.
     */
    void setWidth(int w) {
        // Package-private and unvalidated, so a subclass is responsible for the value it passes.
        synchronized(Device.gLibraryLock) {
            fWidth = w;
        }
    }

    /**
     * Set the Layer's height
     * @param h New layer height
     */
    void setHeight(int h) {
        synchronized(Device.gLibraryLock) {
            fHeight = h;
        }
    }
};
