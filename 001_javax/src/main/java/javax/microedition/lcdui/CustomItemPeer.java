package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.IMediaContainerListener;
import com.ibm.ive.midp.MsgDrawnCommon;

/**
 * Peer that draws a CustomItem inside a frame BORDER_WIDTH pixels wide on each side. It converts
 * sizes, pointer positions and viewports between peer units and the item's units. With
 * Device.gHighResolution set, item units are the peer units times Device.gDensityMultiplier.
 */
class CustomItemPeer extends ItemPeer {
    private static final int LINE_WIDTH = 1;
    private static final int BORDER_WIDTH = 2*LINE_WIDTH;
    /**
     * Total border along one axis: 2 on each side, so 4.
     */
    private static final int BORDER_WIDTH_TIMES_TWO = 2 * BORDER_WIDTH;
    
    private static final boolean SUPPORT_H_TRAVERSAL = true;
    private static final boolean SUPPORT_V_TRAVERSAL = true;
    CustomItem fCustomItem;
    boolean fShown = false;
    GraphicsThreadsafe fDisplayGraphics;
    
    // This is the value used to cache the interaction modes the first time this
    // custom object is run on this device. This is initialized on the first time
    // this static method is accessed (to avoid a potential static initializer problem).
    private static int gInteractionModes;
    
    /**
     * Constructor
     * @param item The specific CustomItem associated
     *
     * Also sets the Peer into the CustomItem.
     */
    CustomItemPeer(CustomItem item) {
        super(item);
        fCustomItem = item;
        // The back reference lets the item reach its peer; dispose() clears it again.
        fCustomItem.fPeer = this;
    }
    
    FormPeer getForm() {
        return (FormPeer)fItemComponent.fDisplayablePeer;
    }
    
    /**
     * paint
     */
    void paint(Graphics g) {
        // Draw line around canvas when focus
        if (hasFocus()) {
            g.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);            
            g.setStrokeStyle(Graphics.DOTTED);
            // The frame hugs the outer edge of the peer's fWidth by fHeight area.
            g.drawRect(0, 0, fWidth - LINE_WIDTH, fHeight - LINE_WIDTH);
        } else {
            // When not in focus, draw the rectangle with the background color.
            g.setColor(DisplayPeer.COLOR_DISPLAYABLE_BACKGROUND_RGB);            
            g.drawRect(0, 0, fWidth - LINE_WIDTH, fHeight - LINE_WIDTH);
        }
 
        
        int paintX, paintY, paintWidth, paintHeight, translate;
        int contentWidth = fWidth - BORDER_WIDTH_TIMES_TWO;
        int contentHeight = fHeight - BORDER_WIDTH_TIMES_TWO;
                
        // The content area is the peer inset by the 2 pixel border on every side, and the part of
        // it in the clip is painted. Example: clip 0,0,50,30 of a 50 x 30 peer gives a paint area
        // of 2,2,46,26.
        paintX = Math.max(g.fClipRect.x, BORDER_WIDTH);
        paintY = Math.max(g.fClipRect.y, BORDER_WIDTH);
        paintWidth = Math.min(g.fClipRect.x + g.fClipRect.width, fWidth - BORDER_WIDTH) - paintX;
        paintHeight = Math.min(g.fClipRect.y + g.fClipRect.height, fHeight - BORDER_WIDTH) - paintY;
        translate = 2;
        
        int oldDensity = 0;

        // From here on, positions and sizes are in item units. Example with multiplier 2:
        // 2,2,46,26 becomes 4,4,92,52 and the translation becomes 4.
        if (Device.gHighResolution) {
            // Switch to the display coordinate system and scale the paint area,
            // the translation and the restricted clip up by the density multiplier.
            oldDensity = Device.setCoordinateSystem(Device.gDisplayDensity);
            paintX *= Device.gDensityMultiplier;
            paintY *= Device.gDensityMultiplier;
            paintWidth *= Device.gDensityMultiplier;
            paintHeight *= Device.gDensityMultiplier;            
            contentWidth *= Device.gDensityMultiplier;
            contentHeight *= Device.gDensityMultiplier;
            translate *= Device.gDensityMultiplier;
            
            g.fTranslateX *= Device.gDensityMultiplier;
            g.fTranslateY *= Device.gDensityMultiplier;
            g.fRestrictedClipX *= Device.gDensityMultiplier;
            g.fRestrictedClipY *= Device.gDensityMultiplier;
            g.fRestrictedClipWidth *= Device.gDensityMultiplier;
            g.fRestrictedClipHeight *= Device.gDensityMultiplier;
        }
        
        // Set the clip and translate to account for line around the canvas
        g.setClip(paintX, paintY, paintWidth, paintHeight);
        // Translating by the border makes the item's (0,0) the first pixel inside the frame.
        g.translate(translate, translate);
        g.restrictClip(g.fRestrictedClipX + paintX, g.fRestrictedClipY + paintY, 
                paintWidth, paintHeight);

        // Reset state attributes in graphics object defined by user
        g.setColor(0x000000);
        g.setStrokeStyle(Graphics.SOLID);
        g.setFont(Font.getDefaultFont());
        
        // Call user paint
        try {
            // Width and height passed here are in item units, so they match what sizeChanged()
            // reported.
            fCustomItem.paint(g, contentWidth, contentHeight);
        } catch (Exception e) {
            // Avoid having an uncaught Exception in Paint
            System.err.println(MsgDrawnCommon.getString("CustomItemPeer.UncaughtExceptionInPaint"));
            e.printStackTrace();
        }
        
        // The catch above keeps an Exception from skipping this restore.
        if (Device.gHighResolution) {
            // Set the coordinate system back to the way it had been before we messed with it.
            Device.setCoordinateSystem(oldDensity);                    
        }
            
        // Reset draw attributes in graphics for wrong clients of the API
        g.setFont(Font.getDefaultFont());
        g.setStrokeStyle(Graphics.SOLID);
    }


    static int getGameAction(int keyCode) {
        // Use the same values as defined for canvas peer
        return CanvasPeer.getGameAction(keyCode);
    }
    
    
    /**
     * Computed lazily and cached. 0 means "not computed yet". KEY_PRESS and KEY_RELEASE are always
     * set, so after the first call the value is never 0 and is never recomputed.
     */
    static int getInteractionModes() {
        if (gInteractionModes == 0) {
            // If we have already called into a custom item on this device, we don't go and bother 
            // recalculating all the modes. Recalculate them once on the first time this code is
            // accessed to avoid a potential static initializer problem.
            gInteractionModes |= CustomItem.KEY_PRESS | CustomItem.KEY_RELEASE;
            if (Device.hasPointerEvents()) {
                gInteractionModes |= CustomItem.POINTER_PRESS | CustomItem.POINTER_RELEASE;
            }
            if (Device.hasPointerDragEvents()) {
                gInteractionModes |= CustomItem.POINTER_DRAG;
            }
            if (Device.hasKeyRepeatEvents()) {
                gInteractionModes |= CustomItem.KEY_REPEAT;
            }
            gInteractionModes |= CustomItem.TRAVERSE_HORIZONTAL;
            gInteractionModes |= CustomItem.TRAVERSE_VERTICAL;
        }
        return gInteractionModes;
    }
    
    void pointerPressed(int x, int y) {
        // Pointer positions arrive relative to the peer. Removing the border and then scaling
        // gives item coordinates. Example: (10,7) with multiplier 2 gives (16,10).
        x -= 2;
        y -= 2;
        if (Device.gHighResolution) {        
            x *= Device.gDensityMultiplier;
            y *= Device.gDensityMultiplier;
        }
        // An Exception thrown by the application's handler is printed and not passed back to the
        // event dispatcher.
        try {
            fCustomItem.pointerPressed(x, y);
        } catch (Exception e) {
            // Avoid having an uncaught exception in this method
            e.printStackTrace();
        }                    
    }

    void pointerReleased(int x, int y) {
        x -= 2;
        y -= 2;
        if (Device.gHighResolution) {        
            x *= Device.gDensityMultiplier;
            y *= Device.gDensityMultiplier;
        }
        try {        
            fCustomItem.pointerReleased(x, y);
        } catch (Exception e) {
            // Avoid having an uncaught exception in this method
            e.printStackTrace();
        }                    
    }

    void pointerDragged(int x, int y) {
        x -= 2;
        y -= 2;
        if (Device.gHighResolution) {        
            x *= Device.gDensityMultiplier;
            y *= Device.gDensityMultiplier;
        }
        try {        
            fCustomItem.pointerDragged(x, y);
        } catch (Exception e) {
            // Avoid having an uncaught exception in this method
            e.printStackTrace();
        }                    
    }

    /**
     * Key codes are passed to the item unchanged.
     */
    void keyPressed(int keyCode) {
        try {        
            fCustomItem.keyPressed(keyCode);
        } catch (Exception e) {
            // Avoid having an uncaught exception in this method
            e.printStackTrace();
        }                    
    }

    void keyReleased(int keyCode) {
        try {        
            fCustomItem.keyReleased(keyCode);
        } catch (Exception e) {
            // Avoid having an uncaught exception in this method
            e.printStackTrace();
        }                    
    }

    void keyRepeated(int keyCode) {
        try {        
            fCustomItem.keyRepeated(keyCode);
        } catch (Exception e) {
            // Avoid having an uncaught exception in this method
            e.printStackTrace();
        }                    
    }
    
    
    /**
     * Dispose the peer.
     */
    void dispose() {
        fCustomItem.fPeer = null;
    }

    /**
     * The area is in the item's content, inside the border.
     */
    void repaint(int x, int y, int w, int h) {
        super.repaint(x + BORDER_WIDTH, y + BORDER_WIDTH, w, h);
    }

    
    /**
     * Fetched once and cached until it is disposed, by hideNotify() or the media accessor. The
     * next call after that fetches a new one.
     */
    GraphicsThreadsafe getDisplayGraphics() {
        // the media accessor disposes the one it had before asking again
        if (fDisplayGraphics == null || fDisplayGraphics.fHandle == 0) {
            fDisplayGraphics = fItemComponent.fDisplayablePeer.fDisplay.fPeer.getDisplayGraphics();
        }
        return fDisplayGraphics;
    }
    
    /*
     * Calculate methods 
     */
    
    /**
     * getMinContentHeight
     * @return Minimum height of the item
     */
    int getMinContentHeight() {
        // Ceiling division turns item units into peer units, so the content never gets less than
        // it asked for. Then the border is added. Example: 35 with multiplier 2 gives (35+1)/2 =
        // 18, plus 4 = 22.
        if (Device.gHighResolution) {        
            // Return the scaled height plus the border around the item
            return (fCustomItem.getMinContentHeight() + Device.gDensityMultiplier - 1) 
                    / Device.gDensityMultiplier + BORDER_WIDTH_TIMES_TWO;
        } else {
            return fCustomItem.getMinContentHeight() + BORDER_WIDTH_TIMES_TWO;
        }
    }
    
    /**
     * getMinContentWidth
     * @return Minimum width of the item
     */    
    int getMinContentWidth()  {
        if (Device.gHighResolution) {        
            // Return the scaled width plus the border around the item
            return (fCustomItem.getMinContentWidth() + Device.gDensityMultiplier - 1) 
                 / Device.gDensityMultiplier + BORDER_WIDTH_TIMES_TWO;
        } else {
            return fCustomItem.getMinContentWidth() + BORDER_WIDTH_TIMES_TWO;
        }
    }
    
    /**
     * getPrefContentHeight
     * @return Preferred height of the item
     */    
    int getPrefContentHeight()  {
        if (Device.gHighResolution) {        
            // -1 means the other dimension is unlocked and is passed through unscaled. Any other
            // value is scaled into item units before the item sees it.
            int width = fCustomItem.fPreferredWidth;
            if (width != -1) {
                width *= Device.gDensityMultiplier;
            }        
            // Return the scaled height plus the border around the item
            return (fCustomItem.getPrefContentHeight(width) + Device.gDensityMultiplier - 1) 
                 / Device.gDensityMultiplier + BORDER_WIDTH_TIMES_TWO;        
        } else {
            return fCustomItem.getPrefContentHeight(fCustomItem.fPreferredWidth) 
                + BORDER_WIDTH_TIMES_TWO;
        }
    }
    
    /**
     * getPrefContentWidth
     * @return Preferred width of the item
     */    
    int getPrefContentWidth()  {
        if (Device.gHighResolution) {        
            int height = fCustomItem.fPreferredHeight;
            if (height != -1) {
                height *= Device.gDensityMultiplier;                
            }
            
            // Return the scaled width plus the border around the item
            return (fCustomItem.getPrefContentWidth(height) +  (Device.gDensityMultiplier - 1)) 
                / Device.gDensityMultiplier + BORDER_WIDTH_TIMES_TWO;        
        } else {
            return fCustomItem.getPrefContentWidth(fCustomItem.fPreferredHeight) 
                 + BORDER_WIDTH_TIMES_TWO;
        }         
    }
    
    void sizeChanged(int w, int h) {
        // The width and height passed to the item do not include the border.
        w -= BORDER_WIDTH_TIMES_TWO;
        h -= BORDER_WIDTH_TIMES_TWO;
        
        if (Device.gHighResolution) {        
            // Pass on the sizeChanged() with values in canvas units.
            w *= Device.gDensityMultiplier;
            h *= Device.gDensityMultiplier;
        }
        
        fCustomItem.sizeChanged(w, h);
    }

    public Graphics getGraphics() {
        return fItemComponent.fDisplayablePeer.getGraphics();
    }
    
    /**
     * visibleRect is changed in place. The item's answer is returned to the caller in peer units,
     * with integer division rounding toward zero. x and y are not used.
     */
    protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visibleRect, 
        int x, int y) {
        if (Device.gHighResolution) {        
            // Scale the viewport and the visible rectangle up for the item, then
            // divide the values the item returned back down.
            viewportWidth *= Device.gDensityMultiplier;
            viewportHeight *= Device.gDensityMultiplier;
            for (int i=0;i<visibleRect.length;i++) {
                visibleRect[i] *= Device.gDensityMultiplier;
            }
            boolean retval = fCustomItem.traverse(dir, viewportWidth, viewportHeight, visibleRect);
            for (int i=0;i<visibleRect.length;i++) {
                visibleRect[i] /= Device.gDensityMultiplier;
            }
            return retval;
        } else {
            return fCustomItem.traverse(dir, viewportWidth, viewportHeight, visibleRect);
        }
        
    }
    
    protected void traverseOut() {       
        fCustomItem.traverseOut();        
	}
	
	/**
	 * fShown keeps item and media notifications paired: show fires only after a hide, and hide
	 * only after a show.
	 */
	void showNotify() {
	    // Never call showNotify() twice in a row without a hideNotify() in between.
	    if (!fShown) {
	        fShown = true;
	        fCustomItem.showNotify();
	        // For media items, give a rectangle to the IMediaContainerListener.
	        if (fCustomItem.isMediaItem) {
	            ((IMediaContainerListener)fCustomItem).showMedia(
	                fItemComponent.getOriginX(this), 
	                fItemComponent.getOriginY(this), 
	                fWidth, fHeight);
	        }
	    }
	}
	
	void hideNotify() {
	    if (fShown) {
	        fShown = false;
	        fCustomItem.hideNotify();
	        if (fCustomItem.isMediaItem) {
	            ((IMediaContainerListener)fCustomItem).hideMedia();
	        }
	    }
	    // The display graphics are released on every hide, even when the item was not shown.
	    if (fDisplayGraphics != null) {
	        fDisplayGraphics.dispose();
	        fDisplayGraphics = null;
	    }
	}
}
