package javax.microedition.lcdui.game;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.FastVector;
import com.ibm.ive.midp.MidpMsg;

import javax.microedition.lcdui.Graphics;

/**
 * Maintains a set of ordered Sprite layers for automatic display management.
 * 
 */
public class LayerManager {

	// A Vector used by the LayerManager
	private FastVector fLayers;
	/**
	 * The view window is in world coordinates. It defaults to origin (0, 0) with Integer.MAX_VALUE
	 * size, meaning no window limit until setViewWindow is called.
	 */
	private int        fViewWindowX;
	private int        fViewWindowY;
	private int        fViewWindowW;
	private int        fViewWindowH;
	
    /**
     * Creates an empty <code>LayerManager</code>.
     * <P>
     * 
     */
    public LayerManager() {
    	super();
    	fLayers      = new FastVector();
        fViewWindowX = 0;
        fViewWindowY = 0;
        fViewWindowW = Integer.MAX_VALUE;
        fViewWindowH = Integer.MAX_VALUE;
    }

    /**
     * Appends a <code>Layer</code> to the end of the <code>LayerManager</code>.
     * Layers are painted from the last index to the first, so layers
     * appended later are rendered behind earlier ones.
     * <P>
     */
    public void append(Layer layer) {
        // Null is rejected before the lock, so the list never holds null.
        if (layer == null) {
            throw new NullPointerException(MidpMsg.getString("LayerManager.NullLayer"));
        }
        
        synchronized(Device.gLibraryLock) {
        	// Removing first keeps each layer in the list at most once. Appending a layer already
        	// present moves it to the end, which is the back.
        	fLayers.removeElement(layer);
        	fLayers.addElement(layer);
        }
    }

    /**
     * Returns the layer at a specified index in the <code>LayerManager</code>.
     * <P>
     * @param index index (0-based) of the layer to return
     */
    public Layer getLayerAt(int index) {
    	synchronized(Device.gLibraryLock) {
            // Valid indices run from 0 to size - 1.
            if (index < 0 || index >= fLayers.size()) {
            	throw new IndexOutOfBoundsException(MidpMsg.getString("LayerManager.InvalidIndex"));
            }
            
            return (Layer) fLayers.elementAt(index);
    	}
    }

    /**
     * Returns the number of layers managed by the <code>LayerManager</code>.
     */
    public int getSize() {
    	synchronized(Device.gLibraryLock) {
    		return fLayers.size();
    	}
    }

    /**
     * Inserts a layer at a specified index in the <code>LayerManager</code>.
     * Layer insertion works like the <CODE>append</CODE> method, except that
     * the layer is put at the specified index rather than at the end of the
     * <code>LayerManager</code>.
     * <P>
     */
    public void insert(Layer layer, int index) {
        if (layer == null) {
            throw new NullPointerException(MidpMsg.getString("LayerManager.NullLayer"));
        }
        
        synchronized(Device.gLibraryLock) {
        	// Index may equal the size, meaning the end; for a layer already here the size is
        	// counted without its old entry, so a refused insert changes nothing.
        	if (index < 0 || index > fLayers.size() - (fLayers.contains(layer) ? 1 : 0)) {
        		throw new IndexOutOfBoundsException(MidpMsg.getString("LayerManager.InvalidIndex"));
        	}
        	
        	// Removal shifts every later layer down one index before the insert.
        	fLayers.removeElement(layer);
        	fLayers.insertElementAt(layer, index);
        }
    }

    /**
     * Paints Layers managed by this <code>LayerManager</code>.
     * Only <code>Layer</code>s that are visible (isVisible
     * == <code>true</code>) are painted, clipped to the current view window.
     * <P>
     */
    public void paint(Graphics g, int x, int y) {
        if (g == null) {
            throw new NullPointerException(MidpMsg.getString("LayerManager.paint.NullGraphics"));
        }
        
        synchronized(Device.gLibraryLock) {
			int translateX, translateY;
			int clipX, clipY, clipW, clipH;
	
			// Save the current graphics state before rendering 
			// all the visible layers on-screen.
			translateX = g.getTranslateX();
			// Translation and clip are saved so they can be restored after painting. Translation
			// is restored by translating by the difference, because translate is relative.
			translateY = g.getTranslateY();
			clipX      = g.getClipX();
			clipY      = g.getClipY();
			clipW      = g.getClipWidth();
			clipH      = g.getClipHeight();
	
			// Clip only that area
			g.clipRect(x, y, fViewWindowW, fViewWindowH);
	
			// Translate such that (viewWindowX, viewWindowY) on-screen
			// aligns with point (x, y)
			g.translate(x - fViewWindowX, y - fViewWindowY);
	
			// Display the layers, from 'back' to 'front'
			for(int i = fLayers.size() - 1; i >= 0; i--) {	
				// Painting runs from the last index to 0, so index 0 is drawn last and ends up on
				// top.
				Layer layer = (Layer) fLayers.elementAt(i);
				// Invisible layers are skipped. Each visible layer paints itself in world
				// coordinates.
				if (layer.isVisible()) {
					layer.paint(g);
				}
			}
			
			// Restore the original translation
			g.translate(translateX - g.getTranslateX(), 
						translateY - g.getTranslateY());
			
			// Restore the original clip
			g.setClip(clipX, clipY, clipW, clipH);
        }
    }

    /**
     * Removes a layer from the <code>LayerManager</code>.
     * <P>
     * @param layer the layer to be removed
     */
    public void remove(Layer layer) {
        if (layer == null) {
            throw new NullPointerException(MidpMsg.getString("LayerManager.NullLayer"));
        }
        
        synchronized(Device.gLibraryLock) {
        	fLayers.removeElement(layer);
        }
    }

    /**
     * Sets the view window into the world-space of this layer manager,
     * enabling only the parts of the world-space within the window to be
     * shown. The <code>Layer</code>s within the <code>LayerManager</code>'s 
     * world-space have their own cartesian coordinate system with its 
     * origin at the top-left corner (point (0, 0)). The x coordinate increases
     * to the right, while the y coordinate increases towards the bottom.
     * <p>
     * At any paint request, <code>LayerManager</code> paints only the part of 
     * the layers that fit in the view window.
     *
     * @param x the x-coordinate of the upper-left corner of the view window
     * @param y the y-coordinate of the upper-left corner of the view window
     * @param width the width of the view window (not negative)
     * @param height the height of the view window (not negative)
     * @exception IllegalArgumentException if the <code>width</code> or 
     * <code>height</code> of the box is negative
     */
    public void setViewWindow(int x, int y, int width, int height) {
        // Negative sizes are rejected before the lock. Zero is allowed and leaves an empty clip,
        // so nothing is painted.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException(MidpMsg.getString("LayerManager.setViewWindow.WidthHeight"));
        }
        
        synchronized(Device.gLibraryLock) {
	        // The position is not range-checked and may be negative.
	        fViewWindowX = x;
	        fViewWindowY = y;
	        fViewWindowW = width;
	        fViewWindowH = height;
        }
    }
}
