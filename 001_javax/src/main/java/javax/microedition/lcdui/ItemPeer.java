package javax.microedition.lcdui;

/**
 * The Item Peer contains the content of an item.
 * 
 */

abstract class ItemPeer extends Component {
	Item fItem;

	ItemComponent fItemComponent;


	/**
	 * Constructor.
	 */
	ItemPeer(Item item) {
		fItem = item;
	}

	/**
	 * Return the minimum content width.
	 */
	abstract int getMinContentWidth();

	/**
	 * Return the minimum content height.
	 */
	abstract int getMinContentHeight();

	/**
	 * Return true if a point is inside the rectangle of the item.
	 */
	boolean contains(int x, int y) {
		// Coordinates are peer-relative. The right and bottom edges are excluded.
		if (x >= 0 && x < fWidth && y >= 0 && y < fHeight)
			return true;
		return false;
	}


	/**
	 * Dispose of native resources.
	 */
	abstract void dispose();

	/**
	 * Repaint the whole peer.
	 */
	void repaint() {
		fItemComponent.repaintItemPeer(0, 0, fWidth, fHeight);
	}

	/**
	 * Repaint a specific area.
	 * Translate x, y to the component.
	 */
	void repaint(int x, int y, int w, int h) {
		fItemComponent.repaintItemPeer(x, y, w, h);
	}

	/**
	 * Return the preferred content width.
	 * Only include the contentPeer width.
	 * The commands needs may need more space than the item.
	 */	
	int getPrefContentWidth() {
		// By default the preferred size equals the minimum size.
		return getMinContentWidth();
	}


	/**
	 * Return the preferred content height.
	 * Only include the contentPeer height.
	 * The commands needs may need more space than the item.
	 */	
	int getPrefContentHeight() {
		return getMinContentHeight();
	}

	/**
	 * Return minimum width that the Item needs (Label and Commands included).
	 */
	final int getMinimumWidth() {
		return fItemComponent.getMinimumWidth();
	}

	/**
	 * Return minium height that the Item needs (Label and Commands included).
	 */
	final int getMinimumHeight() {
		return fItemComponent.getMinimumHeight();
	}

	/**
	 * Returns a preferred width for this item (Label and Commands included).
	 */
	final int getPreferredWidth() {
		return fItemComponent.getPreferredWidth();
	}

	/**
	 * Returns a preferred height for this item (Label and Commands included).
	 */
	final int getPreferredHeight() {
		return fItemComponent.getPreferredHeight();
	}

	/**
	 * Returns whether the Item has the focus
	 */
	boolean hasFocus() {
		// True only when the item has focus and this peer is its focused child.
		if (fItemComponent.hasFocus() && 
			fItemComponent.fFocusComponent == this)
			return true;		
		return false;
	}

	/**
	 * Invalidate the layout.
	 */
	void invalidate() {
		// A peer not yet attached to an ItemComponent has nothing to invalidate.
		if (fItemComponent != null)
			fItemComponent.invalidate();
	}

	/**
	 * Set the preferred size for an item.
	 */
	void setPreferredSize(int width, int height) {
   		// -1 means unset. A height below the minimum is raised to the minimum. A width is first
   		// cut to the content width and then raised to the minimum width, so the minimum wins when
   		// both apply.
   		int minHeight = getMinimumHeight();
		if (height != -1 && height < minHeight) { 	
    		fItem.fPreferredHeight = minHeight;
    	}
	   	
    	int maxWidth = fItemComponent.getMaxContentWidth();
    	if (width > maxWidth) {
    		fItem.fPreferredWidth = maxWidth;
    	}
    	
   		int minWidth = getMinimumWidth();
		if (width != -1 && width < minWidth) { 	
    		fItem.fPreferredWidth = minWidth;
    	}
		invalidate();
	}

	boolean isEditable() {
		return true;
	}

	void showNotify(){}
	void sizeChanged(int w,int h){}
	void updateCommands() {}
}
