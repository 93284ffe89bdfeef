package javax.microedition.lcdui;

/**
 * Peer to a spacer. A spacer is an empty space place on a form.
 */
class SpacerPeer extends ItemPeer {
	SpacerPeer(Spacer spacer) {
		super(spacer);
		spacer.fPeer = this;
	}
	/**
	 * Dispose this item peer.
	 */
	void dispose() {
	}
	/**
	 * Set the minimum Size of the spacer.
	 */
	void setMinimumSize(int width, int height) {
		/*
		 * Limit a dimension to the largest content size
		 * along the x or y dimension.
		 */
		int maxWidth = fItemComponent.getMaxContentWidth();
		int maxHeight = fItemComponent.getMaxContentHeight();
		
		Spacer spacer = (Spacer) fItem;
		// Each dimension is clamped to the largest content size the item component allows.
		if (width > maxWidth) {
			spacer.fMinWidth = maxWidth;
		}
		if (height > maxHeight) {
			spacer.fMinHeight = maxHeight;
		}
		// Forces a relayout so the new minimum size takes effect.
		invalidate();
	}
	/**
	 * Paint the contents of the spacer.
	 */
	void paint(Graphics g) {
		g.setColor(DisplayPeer.COLOR_DISPLAYABLE_BACKGROUND_RGB);
		g.fillRect(0, 0, fWidth, fHeight);
	}
	/**
	 * Retrieve the minimum content height.
	 */
	int getMinContentHeight() {
		// The minimum content size is read back from the Spacer, not from this peer.
		return ((Spacer)fItem).fMinHeight;
	}
	/**
	 * Retrieve the minimum content width.
	 */
	int getMinContentWidth() {
		return ((Spacer)fItem).fMinWidth;
	}
	boolean isEditable() {
		return false;
	}
}
