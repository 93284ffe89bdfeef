package javax.microedition.lcdui;

/**
 * Row represents a row of peers.
 */
class Row {
	/**
	 * Item components are containers for ItemPeers. 
	 */
	ItemComponent[] fComponents;
	int fComponentsLength;

	/**
	 * Current width is the sum of the widths assigned to the peers. 
	 */
	int fCurrentWidth;

	/**
	 * Preferred width is the sum of the preferred widths of the peers. 
	 */
	int fPreferredWidth;

	/**
	 * Current height is the greatest height of the peers. 
	 */
	int fCurrentHeight;

	/**
	 * The x position of the top leftmost corner of the row.
	 */
	int fX;
	
	/**
	 * The y position of the top left corner of the row.
	 */
	int fY;

	/**
	 * Maximum width is the maximum number of pixels this row can consume.
	 */
	int fMaxWidth;
	
	/**
	 * Pixels lost by items that can shrink.
	 */
	int fPixelsLostByShrunkenItems;
	
	/**
	 * The number of items left within this row expandable. More precisely, 
	 * the number of item peers in this row whose canExpand() method returns 
	 * true 
	 */
	int fExpandableItemsCount;

	/**
	 * The alignment of this row, left, right, or center justified.
	 */
	int fAlignment;

	/**
	 * The number of pixels between each row.
	 */
	static int V_MARGIN = 3;

void add(ItemComponent c) {
	
	/* Check if we have space to store another component. */
	if (fComponentsLength == fComponents.length) {
		// Doubling keeps appends cheap; the constructor starts with capacity 5, so the length is
		// never 0 and doubling always grows the array.
		ItemComponent[] newArray = new ItemComponent[fComponents.length * 2];
		System.arraycopy(fComponents, 0, newArray, 0, fComponents.length);
		fComponents = newArray;
	}
	fComponents[fComponentsLength] = c;
	fComponentsLength++;
}
boolean matchesAlignment(ItemComponent item) {
	int itemAlignment = item.getHAlignment();
	// An item with horizontal alignment 0 fits a row of any alignment; otherwise it must equal the
	// row's alignment exactly.
	if (itemAlignment == 0) {
		return true;
	}
	if (itemAlignment == fAlignment) {
		return true;
	}
	return false;
}
public Row(int x, int y, int maxWidth, int alignment) {
	super();
	fComponents = new ItemComponent[5];
	fX = x;
	fY = y;
	fMaxWidth = maxWidth;
	fCurrentWidth = 0;
	fCurrentHeight = 0;
	fPixelsLostByShrunkenItems = 0;
	fAlignment = alignment;
}
/**
 * Create the next row. The next row starts below this row's current height.
 * An alignment of 0 keeps this row's alignment.
 */
public Row createNextRow(int alignment) {
	if (alignment == 0)
		alignment = fAlignment;
	// The next row starts below this row's tallest peer plus V_MARGIN, so this row must be fully
	// filled before it is called.
	return new Row(fX, fY + fCurrentHeight + V_MARGIN, fMaxWidth, alignment);
}
/**
 * Try to add an item peer to the row. If we fail to place the item peer on the row, 
 * then return false. All the peers are added in a left to right manner regardless
 * of whether the row is left, right, or center aligned. Only after the peers are laid
 * out, do we try to align them, by changing their offsets but keeping their relative 
 * positions constant.
 */
public boolean addPeer(ItemComponent peer) {
	int shrinkDelta = 0;
	
	/* Make sure the item's alignment matches this row's. If it 
	 * doesn't go to the next row.
	 */
	if (!matchesAlignment(peer)) {
		return false;
	}
	
	int preferredWidth = peer.getPreferredWidth();
	
	int width;
	/* If the item can shrink then use is minimum width and keep track
	 * of the space we lost. Otherwise use it's preferred width.
	 */
	if (peer.canShrink()) {
		width = peer.getMinimumWidth();
		shrinkDelta = preferredWidth - width;
	} else {
		width = preferredWidth;
	}
	
	/*
	 * Truncate the item's width to the row's maximum width.
	 */
	width = Math.min(width, fMaxWidth);

	// Width was capped to fMaxWidth, so an oversized item still fits an empty row, but never a row
	// that already holds content.
	int newWidth = width + fCurrentWidth;
	
	/*
	 * Does this item fit completely within the row. If it fits then add it
	 * to the row, otherwise return false to indicate that it must be placed 
	 * on the next row.
	 */
	if (newWidth > fMaxWidth) {
		// A rejected peer leaves every field of the row untouched; the caller must place it on a
		// new row.
		return false;
	}
	fCurrentWidth = newWidth;
	fPreferredWidth += preferredWidth;

	/* Set the initial width of the item, it may be bigger later if we 
	 * determine the row has extra space. 
	 */ 
	peer.fWidth = width;
	
	/*
	 * Count the items that can take up extra space in this row.
	 */
	if (peer.canExpand()) {
		fExpandableItemsCount++;
	}
	
	// Added only after the fit check, so rejected peers never count as lost pixels.
	fPixelsLostByShrunkenItems += shrinkDelta;
	
	// A peer that can shrink vertically only asks for its minimum height from the row.
	int peerHeight = peer.canVShrink() ? peer.getMinimumHeight() : peer.getPreferredHeight(); 
	if (peerHeight > fCurrentHeight)
		fCurrentHeight = peerHeight;
	
	add(peer);
	
	return true;
}
/**
 * This method determine the origins of each peer component in this row.
 * It does this by first assigning sizes each peer and then shifting each 
 * peer element to the correct location, based on the desired alignment.
 */
public void layoutPeers() {

	int availableSpace = fMaxWidth - fCurrentWidth;
	
	int x, i;

	/*
	 * If some items can shrink, give back their lost pixels proportionally
	 * to how much each one shrank.
	 */
	if (fPixelsLostByShrunkenItems > 0) {
		
		/* 
		 * How many of the lost pixels get picked up by the remaining space 
		 * the rest get taken up by the shrink items.
		 */
		int pixelsForShrinkItems = Math.min(availableSpace, fPixelsLostByShrunkenItems);
		// Shrunken items are paid back first; the expand pass only gets what is left.
		availableSpace -= pixelsForShrinkItems;
		
		/*
		 * Cycle through each peer, and assign a pixel increase, based on it's original
		 * preferred size.
		 */
		for (i = 0; i < fComponentsLength; i++) {
			ItemComponent peer = fComponents[i];
			
			if (peer.canShrink()) {
				// fWidth still holds the minimum width from addPeer here. This is why this pass
				// must run before the expand pass adds to fWidth. Example: lost 30 (deltas 20 and
				// 10), 15 available: the peers get 20*15/30=10 and 10*15/30=5.
				int delta = peer.getPreferredWidth() - peer.fWidth;
				/*
				 * Adjust the pixelcount proportionally to peer's original
				 * preferred size.
				 */
				int pixels = (delta * pixelsForShrinkItems)
					/ fPixelsLostByShrunkenItems;
				peer.fWidth += pixels;
			}
		}

	}
	
	/*
	 * If some items can expand, then expand the items to fill the rest
	 * of the space.
	 */
	if (fExpandableItemsCount > 0) {
		int pixelsForExpandItems = availableSpace;
		// Integer division drops the remainder. For example, 10 pixels over 3 items gives 3 each,
		// and 1 pixel stays in availableSpace.
		int expandPixels = pixelsForExpandItems / fExpandableItemsCount;

		for (i = 0; i < fComponentsLength; i++) {
			ItemComponent peer = fComponents[i];
			if (peer.canExpand()) {
				peer.fWidth += expandPixels;
			}
		}
	}
	
	// Start the x an appropriate location as determined by the alignment.
	x = 0;
	// Alignment 1 lays peers rightwards from fX, and 2 lays them leftwards from the right edge.
	// Anything else centers.
	if (fAlignment == 1) {
		x = fX;
	} else if (fAlignment == 2) {
		x = fX + fMaxWidth;
	} else {
		if (fExpandableItemsCount == 0) {
			/*
			 * Put one half of the leftover pixels on the right side and the other
			 * half on the left side.
			 */
			x = fX + (availableSpace >> 1);
		} else {
			/*
			 * Put all the leftover pixels on the right side.
			 */
			x = fX;
		}
	}
	
	for (i = 0; i < fComponentsLength; i++) {
		// A right-aligned row is laid from its right edge, last peer first, so the peers keep their
		// order.
		ItemComponent peer = fComponents[fAlignment == 2 ? fComponentsLength - 1 - i : i];

		if (fAlignment == 2) {
			x = x - peer.fWidth;
			peer.fX = x;
		} else {
			peer.fX = x;
			x = x + peer.fWidth;
		}
		
		/*
		 * If the peer can grow vertically, then try to make 
		 * it the height of the row, otherwise make it its
		 * preferred height.
		 */
		if (peer.canVShrink()) {
			// Capped to the row height, which may be taller than the minimum height used in
			// addPeer.
			peer.fHeight = Math.min(fCurrentHeight, peer.getPreferredHeight());
		} else if (peer.canVExpand()) {
			peer.fHeight = fCurrentHeight;
		} else {
			peer.fHeight = peer.getPreferredHeight();
		}
		
		/*
		 * If the peer's height is equal to the height of the row
		 * then set its bounds with the row's y origin. Otherwise
		 * adjust its y position based on whether it's top, bottom,
		 * or vertically centered.
		 */
		if (peer.fHeight == fCurrentHeight) {
			// A peer as tall as the row needs no vertical alignment.
			peer.setBounds(peer.fX, fY, peer.fWidth, peer.fHeight);
		} else {
			/*
			 * Find the peer's vertical alignment and calculate
			 * the y origin based on that alignment.
			 */
			int peerVAlignment = peer.getVAlignment();
			if (peerVAlignment == Graphics.TOP) {
				peer.fY = fY;
			} else if (peerVAlignment == Item.LAYOUT_VCENTER) {
				// Centered: half the spare height above. For example, a row of 20 and a peer of 11
				// gives an offset of 4.
				peer.fY = fY + (fCurrentHeight - peer.fHeight) / 2;
			} else {
				// Any alignment other than TOP or VCENTER is bottom-aligned.
				peer.fY = fY + fCurrentHeight - peer.fHeight;
			}
			peer.setBounds(peer.fX, peer.fY, peer.fWidth, peer.fHeight);
		}
	}
}
	void paintPeers(Graphics g) {
		for (int i = 0; i < fComponentsLength; i++) {
			ItemComponent item = fComponents[i];
			item.setOriginAndClip(g);
			item.paint(g);
		}
	}
boolean isVisible(int scrollX, int scrollY, int width, int height) {
	// The edges are exclusive: a row that only touches the viewport edge counts as not visible.
	if (fY + fCurrentHeight - scrollY <= 0)
		return false;
	if (fY - scrollY >= height)
		return false;
	if (fX + fCurrentWidth - scrollX <= 0)
		return false;
	if (fX - scrollX >= width)
		return false;
	return true;
}
/**
 * Return the first component that contains the given x and y point.
 */
ItemComponent getPeerAt(int x, int y) {
	for (int i = 0; i < fComponentsLength; i++) {
		if (fComponents[i].contains(x, y))
			return fComponents[i];
	}
	return null;
}
/**
 * Return true if the component is contained in this row.
 */
boolean contains(Component peer) {
	for (int i = 0; i < fComponentsLength; i++) {
		if (fComponents[i] == peer)
			return true;
	}
	return false;
}
ItemComponent getNearestPeer(int x) {
	// An empty row has no nearest peer.
	if (fComponentsLength == 0)
		return null;
	
	/*
	 * If the row is right aligned, choose the right most 
	 */
	if (fAlignment == 2) {
		for (int i = fComponentsLength - 1; i >= 0; i--) {
			ItemComponent next = fComponents[i];
			// Scanning from the rightmost peer, the first with fX <= x is the one under x or left of it.
			if (x >= next.fX)
				return next;
		}
		/* If we get here, use the left most component */
		return fComponents[0];
	} else {
		for (int i = 0; i < fComponentsLength; i++) {
			ItemComponent next = fComponents[i];
			if (x <= next.fX + next.fWidth)
				return next;
		}
		/* If we get here, use the right most component */
		return fComponents[fComponentsLength - 1];
	}
}
/*
 * Return the index of a component in this row. Return -1 if the component is
 * not in this row.
 */
int getIndex(Component peer) {
	for (int i = 0; i < fComponentsLength; i++) {
		if (fComponents[i] == peer)
			return i;
	}
	return -1;
}
/**
 * Notify peers in this row that the parent Item has been hidden.
 */
void hideNotifyPeers() {
	for (int i = 0; i < fComponentsLength; i++) {
		ItemComponent item = fComponents[i];
		if (item.fItemPeer != null && item.fItemPeer instanceof CustomItemPeer)
			((CustomItemPeer)item.fItemPeer).hideNotify();
	}
}
/**
 * Notify peers in this row that the parent Item has been shown.
 */
void showNotifyPeers() {
	for (int i = 0; i < fComponentsLength; i++) {
		ItemComponent item = fComponents[i];
		if (item.fItemPeer != null && item.fItemPeer instanceof CustomItemPeer)
			((CustomItemPeer)item.fItemPeer).showNotify();
	}
}
}
