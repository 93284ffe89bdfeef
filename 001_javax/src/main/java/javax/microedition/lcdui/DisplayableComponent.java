/*
 * Base for components placed inside a DisplayablePeer, keeping bounds in peer coordinates and
 * drawing through the peer's shared Graphics. repaint does nothing while the peer is hidden;
 * otherwise it clears the region to the background colour, lets the subclass paint it and flushes
 * the component's area.
 */
package javax.microedition.lcdui;

abstract class DisplayableComponent extends Component {
	DisplayablePeer fDisplayablePeer;
	
	DisplayableComponent (DisplayablePeer displayablePeer) {
		fDisplayablePeer = displayablePeer;
	}
	
	void dispose () {
		// Drops focus so the peer does not keep pointing at a disposed component.
		if (fDisplayablePeer.fFocusComponent == this) {
			fDisplayablePeer.fFocusComponent = null;
		}
	}
	
	boolean contains (int x, int y) {
    	// Right and bottom edges are exclusive, e.g. fX 10 and fWidth 20 cover x from 10 to 29.
    	if (x >= fX && y >= fY && x - fX < fWidth && y - fY < fHeight) {
    		return true;
    	}
    	return false;
    }
	
	boolean hasFocus () {
		if (fDisplayablePeer.fFocusComponent == this) {
			return true;
		}
		return false;
	}
	
	void repaint () {
		repaint (0, 0, fWidth, fHeight);
	}

	void repaint (int x, int y, int w, int h) {
		if (!fDisplayablePeer.isShown ()) {
			return;
		}
		
		Graphics graphics = fDisplayablePeer.fGraphics;
		graphics.activate ();
		// Origin moves to the component's corner so paint works in local coordinates; the clip
		// limits drawing to the requested region, but the flush below covers the whole component.
		setOriginAndClip (graphics, x, y, w, h);
		graphics.setColor (DisplayPeer.COLOR_DISPLAYABLE_BACKGROUND_RGB);
		graphics.fillRect (x, y, w, h);
		paint (graphics);
		graphics.flush (fX, fY, fWidth, fHeight);
	}
	
	void setBounds (int x, int y, int w, int h) {
		fX = x;
		fY = y;
		fWidth = w;
		fHeight = h;
	}
	
	void setOriginAndClip (Graphics graphics) {
		graphics.fTranslateX = fX;
		graphics.fTranslateY = fY;
		graphics.setClip (0, 0, fWidth, fHeight);
	}
	
	void setOriginAndClip (Graphics graphics, int x, int y, int w, int h) {
		graphics.fTranslateX = fX;
		graphics.fTranslateY = fY;
		graphics.setClip (x, y, w, h);
	}
}
