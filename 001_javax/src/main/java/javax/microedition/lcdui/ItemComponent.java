package javax.microedition.lcdui;

import com.ibm.ive.midp.Rectangle;

/**
 * Container for the item components of a displayable. It contains the item
 * component, the command component if the item has commands other than a
 * single default command, and the label component if there is a label.
 */

class ItemComponent extends DisplayableComponent {

	/** The label for the item's label */
	LabelComponent fLabelComponent;

	/** The item shown by this component */
	Item fItem;

	/** The peer for this item */
	ItemPeer fItemPeer;

	/** The current focus component */
	ItemPeer fFocusComponent;

	/** The peer which shows the item's commands */
	ItemCommandPeer fCommandComponent;
	
	/** Margins between the label and the content of the item */
	static final int LABEL_RIGHT_MARGIN = 3;

	/**
	 * -1 marks a cached size as not yet computed. invalidate() resets all four, so any change to
	 * label, content or commands must go through it.
	 */
	private int fPreferredHeight = -1;
	private int fPreferredWidth = -1;
	private int fMinimumHeight = -1;
	private int fMinimumWidth = -1;

	// Internal focus of the item.
	Object fInternalFocus;

	/*
	 * Constructor.
	 */
	ItemComponent(DisplayablePeer parent, Item item, ItemPeer peer) {
		super(parent);
		fItem = item;
		fItemPeer = peer;
		// The back link lets the peer's repaint and size requests reach this container.
		fItemPeer.fItemComponent = this;

		// An empty label counts as no label: no label component is made and no label size is
		// added.
		if (fItem.getLabel() != null && fItem.getLabel().length() > 0)
			fLabelComponent = new LabelComponent(fDisplayablePeer, fItem);

		createCommandComponent();
	}

	/**
	 * The item's commands changed while it is shown: its command row is made again, or dropped,
	 * and the item is laid out again.
	 */
	void updateCommands() {
		if (fCommandComponent != null) {
			if (fFocusComponent == fCommandComponent)
				fFocusComponent = null;
			fCommandComponent.dispose();
			fCommandComponent = null;
		}
		createCommandComponent();
		invalidate();
	}

	void createCommandComponent() {
		if (fItem.fCommands != null && fItem.fCommands.size() > 0) {
			boolean createCommandComponent = true;
			int type = fItem.getType();
			// For a string or image item, one command that is also the default command gets no
			// command component. Any other type gets one whenever it has commands.
			if (type == Item.TYPE_IMAGE || type == Item.TYPE_STRING) {
				// A single default command gets no command component.
				createCommandComponent =
					fItem.fCommands.size() > 1||
					fItem.fCommands.elementAt(0) != fItem.fDefaultCommand;
			}
			if (createCommandComponent) {
				fCommandComponent = new ItemCommandPeer(fItem);
				fCommandComponent.fItemComponent = this;
			}
		}
	}

	/**
	 * Dispose the item.
	 */
	void dispose() {
		// Each child is nulled after disposal, so a second dispose() skips it.
		super.dispose();
		
		if (fLabelComponent != null) {
			fLabelComponent.dispose();
			fLabelComponent = null;
		}

		if (fItemPeer != null) {
			fItemPeer.dispose();
			fItemPeer = null;
		}

		if (fCommandComponent != null) {
			fCommandComponent.dispose();
			fCommandComponent = null;
		}
	}

	/* 
	 * Determines whether the label should be 
	 * displayed on a separate line from the content.
	 */
	boolean willBreakAfterLabel() {
		// 5 is the left margin of the label
		boolean nl = fLabelComponent != null &&
			fLabelComponent.fWidth + fItemPeer.getPrefContentWidth() + 5 + LABEL_RIGHT_MARGIN >=
				fDisplayablePeer.fWidth;

		// The label breaks once label, content and both margins reach the displayable width. E.g.
		// label 40, content 150, margins 5 and 3 on a 198 wide display: 198 >= 198, so the content
		// goes below the label. Without a label component this is always false, so callers that
		// see true may use fLabelComponent.
		return nl;
	}

	/**
	 * Return the minimum width of the item.  This include content
	 * plus label width if there is one.
	 */
	int getMinimumWidth() {
		// Computed once, then cached until invalidate(). A label beside the content adds its width
		// plus LABEL_RIGHT_MARGIN. A label on its own line adds no width.
		if (fMinimumWidth == -1) {
			fMinimumWidth = fItemPeer.getMinContentWidth();
			if (!willBreakAfterLabel() && fLabelComponent != null)
				fMinimumWidth += fLabelComponent.fWidth + LABEL_RIGHT_MARGIN;
		}
		return fMinimumWidth;
	}

	/**
	 * Return the minimum height of the item.  This include content
	 * plus label height if there is one.
	 */
	int getMinimumHeight() {
		// A label on its own line stacks its height above the content. A label beside the content
		// only raises the height to the taller of the two. A command row is added below in both
		// cases.
		if (fMinimumHeight == -1) {
			fMinimumHeight = fItemPeer.getMinContentHeight();
			if (willBreakAfterLabel())
				fMinimumHeight += fLabelComponent.getMinimumHeight();
			else if (fLabelComponent != null)
				fMinimumHeight =
					Math.max(fMinimumHeight, fLabelComponent.getMinimumHeight());
			if (fCommandComponent != null)
				fMinimumHeight += fCommandComponent.getMinContentHeight();
		}
		return fMinimumHeight;
	}

	/**
	 * Return the preferred width of the item.
	 * This include content plus label width if there is one.
	 */
	int getPreferredWidth() {
		// Commands add no width: the wider of the content row and the command row is used. A
		// width locked on the item wins, never below the minimum, as the height below does.
		if (fItem.fPreferredWidth != -1)
			return Math.max(fItem.fPreferredWidth, getMinimumWidth());
		else if (fPreferredWidth == -1) {
			fPreferredWidth = fItemPeer.getPrefContentWidth();
			if (!willBreakAfterLabel() && fLabelComponent != null)
				fPreferredWidth +=
					fLabelComponent.getPreferredWidth() + LABEL_RIGHT_MARGIN;
			if (fCommandComponent != null) {
				fPreferredWidth = Math.max(fCommandComponent.getPrefContentWidth(), fPreferredWidth);
			}
		}
		
		return fPreferredWidth;
	}

	/**
	 * Return the preferred height of the item.
	 * This include content plus label height if there is one.
	 */
	int getPreferredHeight() {
		// An explicit preferred height on the item bypasses the cache, but it is never returned
		// below the minimum height.
		if (fItem.fPreferredHeight != -1)
			return Math.max(fItem.fPreferredHeight, getMinimumHeight());
		else if (fPreferredHeight == -1) {
			fPreferredHeight = fItemPeer.getPrefContentHeight();
			if (willBreakAfterLabel())
				fPreferredHeight += fLabelComponent.getPreferredHeight();
			else if (fLabelComponent != null)
				fPreferredHeight =
					Math.max(fPreferredHeight, fLabelComponent.getPreferredHeight());
			if (fCommandComponent != null)
				fPreferredHeight += fCommandComponent.fHeight;
		}
		
		return fPreferredHeight;
	}

	/**
	 * Paint the specified rectangle of an item.
	 * This is called when the content of the item changes.
	 * The specified rectangle (x, y, w, h) is relative to the item peer area.
	 * The rectangle can be a subset or what is actually visible.
	 */
	void repaintItemPeer(int x, int y, int w, int h) {
		// Nothing is drawn or flushed while the displayable is hidden.
		if (fDisplayablePeer.isShown() == false)
			return;

		// Paint the item graphics and flush only the specified area.
		// Translate x and y from the item to the screen
		Graphics g = fDisplayablePeer.fGraphics;
		g.activate();

		// x, y, w, h are relative to the peer. The clip restriction is reset right after painting.
		setOriginAndClip(g, fItemPeer, x, y, w, h);
		fItemPeer.paint(g);
		g.resetClipRestriction();

		Rectangle bounds = fDisplayablePeer.fContentBounds;
		// Flush needs screen coordinates: content origin plus item, peer and requested offsets,
		// minus the scroll. E.g. bounds.x 0, fX 10, peer fX 30, x 2, scroll 0 gives 42.
		g.flush(
			bounds.x + fX + fItemPeer.fX + x - fDisplayablePeer.fContentScrollX,
			bounds.y + fY + fItemPeer.fY + y - fDisplayablePeer.fContentScrollY,
			w,
			h);

	}

	/**
	 * Paint the item and its immediate components.
	 */
	void paint(Graphics g) {
		// The label draws at the current origin, which callers such as repaint() set to the item's
		// top-left.
		if (fLabelComponent != null) {
			fLabelComponent.paint(g);
		}

		setOriginAndClip(g, fItemPeer);
		fItemPeer.paint(g);

		if (fCommandComponent != null) {
			setOriginAndClip(g, fCommandComponent);
			fCommandComponent.paint(g);
		}

		g.resetClipRestriction();
	}

	/**
	 * Return the maximum width available to display an Item.
	 */
	int getMaxContentWidth() {
		return fDisplayablePeer.fContentBounds.width;
	}

	/**
	 * Return the maximum height available to display an Item.
	 */
	int getMaxContentHeight() {
		return fDisplayablePeer.fContentBounds.height;
	}

	/**
	 * Returns whether a newline should be inserted before the item.
	 */
	boolean newlineBefore() {
		// An explicit LAYOUT_NEWLINE_BEFORE always wins.
		if ((fItem.fLayout & Item.LAYOUT_NEWLINE_BEFORE) != 0)
			return true;

		// Without LAYOUT_2, choice groups, date fields, text fields and gauges always
		// start a new row.
		if ((fItem.fLayout & Item.LAYOUT_2) == 0) {
			switch (fItem.getType()) {
				case Item.TYPE_CHOICEGROUP:
				case Item.TYPE_DATEFIELD:
				case Item.TYPE_TEXTFIELD:
				case Item.TYPE_GAUGE:
					return true;
				default :
					break;
			}
		}

		// For a string item, leading spaces are skipped. A newline reached first forces a break. Any
		// other character, or text of only spaces, does not.
		if (fItem.getType() == Item.TYPE_STRING) {
			StringItem item = (StringItem) fItem;
			String text = item.getText();
			if (text == null)
				return false;
			int length = text.length();
			for (int i = 0; i < length; i++) {
				char c = text.charAt(i);
				if (c == '\n')
					return true;
				if (c != ' ')
					return false;
			}
		}

		return false;
	}

	/**
	 * Returns whether a newline should be inserted after the item.
	 */
	boolean newlineAfter() {
		// An explicit LAYOUT_NEWLINE_AFTER always wins.
		if ((fItem.fLayout & Item.LAYOUT_NEWLINE_AFTER) != 0)
			return true;

		// Without LAYOUT_2, choice groups, date fields, text fields and gauges always
		// end their row.
		if ((fItem.fLayout & Item.LAYOUT_2) == 0) {
			switch (fItem.getType()) {
				case Item.TYPE_CHOICEGROUP:
				case Item.TYPE_DATEFIELD:
				case Item.TYPE_TEXTFIELD:
				case Item.TYPE_GAUGE:
					return true;
				default :
					break;
			}
		}

		// Trailing spaces are scanned from the end. A newline reached first forces a break after
		// the item.
		if (fItem.getType() == Item.TYPE_STRING) {
			StringItem item = (StringItem) fItem;
			String text = item.getText();
			if (text == null)
				return false;
			for (int i = text.length() - 1; i >= 0; i--) {
				char c = text.charAt(i);
				if (c == '\n')
					return true;
				if (c != ' ')
					return false;
			}
		}

		return false;
	}

	/**
	 * Repaint the whole item
	 */
	void repaint() {
		repaint(0, 0, fWidth, fHeight);
	}

	/**
	 * Repaint the specified rectangle of an item.
	 * The specified rectangle (x, y, w, h) is relative to the itemComponent.
	 * The rectangle can be a subset or what is actually visible.
	 */
	void repaint(int x, int y, int w, int h) {
		if (fDisplayablePeer.isShown() == false)
			return;

		// Paint the item graphics and flush only the specified area.
		// Translate x and y from the item to the canvas
		Graphics g = fDisplayablePeer.fGraphics;
		g.activate();
		// The origin moves to the item's top-left and the clip to its visible part, so the
		// arguments are item-relative.
		setOriginAndClip(g, x, y, w, h);
		// The area is cleared to the background first, so pixels outside the label, content and
		// command rectangles do not keep old drawing.
		g.setColor(DisplayPeer.COLOR_DISPLAYABLE_BACKGROUND_RGB);
		g.fillRect(x, y, w, h);
		paint(g);

		Rectangle bounds = fDisplayablePeer.fContentBounds;
        // Same mapping to screen as repaintItemPeer, but without a peer offset.
        g.flush(bounds.x + fX + x - fDisplayablePeer.fContentScrollX,
			bounds.y + fY + y- fDisplayablePeer.fContentScrollY, w, h);
	}

	/**
	 * Flush the specified ItemPeer.
	 */
	void flush(Graphics g, ItemPeer peer) {
		Rectangle bounds = fDisplayablePeer.fContentBounds;
		g.flush(
			bounds.x + fX + peer.fX - fDisplayablePeer.fContentScrollX,
			bounds.y + fY + peer.fY - fDisplayablePeer.fContentScrollY, 
			peer.fWidth, 
			peer.fHeight);
	}

	/*=========================================================================
	 * Methods relative to the LayoutManager
	 *=========================================================================*/

	/**
	 * Returns horizontal align of the item, taken from the layout field
	 * of the item. Image items without LAYOUT_2 get LAYOUT_DEFAULT.
	 * 
	 * @see javax.microedition.lcdui.Item#LAYOUT_CENTER
	 * @see javax.microedition.lcdui.Item#LAYOUT_RIGHT
	 * @see javax.microedition.lcdui.Item#LAYOUT_LEFT
	 */
	int getHAlignment() {
		if (fItem.getType() == Item.TYPE_IMAGE &&	
				(fItem.fLayout & Item.LAYOUT_2) == 0) {
				return Item.LAYOUT_DEFAULT;
		}
		// horizontal alignment bits, as the item type reads them
		return fItem.getHAlignment();
	}

	/**
	 * The shrink and expand flags only count together with LAYOUT_2, and both bits must be set.
	 */
	boolean canVShrink() {
		if ((fItem.fLayout & (Item.LAYOUT_VSHRINK | Item.LAYOUT_2))
			== (Item.LAYOUT_VSHRINK | Item.LAYOUT_2))
			return true;
		return false;
	}

	boolean canVExpand() {
		if ((fItem.fLayout & (Item.LAYOUT_VEXPAND | Item.LAYOUT_2))
			== (Item.LAYOUT_VEXPAND | Item.LAYOUT_2))
			return true;
		return false;
	}

	boolean canShrink() {
		// Image items without LAYOUT_2 can always shrink
		if (fItem.getType() == Item.TYPE_IMAGE &&	
				(fItem.fLayout & Item.LAYOUT_2) == 0) {
				return true;
		}

		if ((fItem.fLayout & (Item.LAYOUT_SHRINK | Item.LAYOUT_2))
			== (Item.LAYOUT_SHRINK | Item.LAYOUT_2))
			return true;
		return false;
	}

	boolean canExpand() {
		if ((fItem.fLayout & (Item.LAYOUT_EXPAND | Item.LAYOUT_2))
			== (Item.LAYOUT_EXPAND | Item.LAYOUT_2))
			return true;
		return false;
	}

	public int getVAlignment() {
		// vertical alignment bits
		return fItem.fLayout & Item.LAYOUT_VCENTER;
	}

	/**
	 * Set bounds for label, item and commands.
	 * By this time, the width already fits the container view,
	 * but the height can be less than what it needs for displaying all the info.
	 */
	void setBounds(int x, int y, int w, int h) {
		// super.setBounds stores fWidth and fHeight, which the layout below reads.
		super.setBounds(x, y, w, h);

		int itemX = 0;
		int itemY = 0;
		int itemWidth = fWidth;
		int itemHeight = fHeight;

		// Layout Label
		if (fLabelComponent != null) {
			fLabelComponent.fX = 0;
			fLabelComponent.fY = 0;
			// A label on its own line takes its height from the top. A label beside the content
			// takes its width plus LABEL_RIGHT_MARGIN from the left.
			if (willBreakAfterLabel()) {
				itemY += fLabelComponent.fHeight;
				itemHeight -= fLabelComponent.fHeight;
			} else {
				int labelWidth = fLabelComponent.fWidth + LABEL_RIGHT_MARGIN;	
				itemX += labelWidth;
				itemWidth -= labelWidth;
			}
		}

		// Layout Command Component
		if (fCommandComponent != null) {
			fCommandComponent.fX = 0;
			// The command row keeps its own height, spans the full width and is pinned to the
			// bottom. The content loses that height.
			fCommandComponent.fY = fHeight - fCommandComponent.fHeight;
			fCommandComponent.fWidth = fWidth;
			fCommandComponent.fHeight = fCommandComponent.fHeight;
			fCommandComponent.sizeChanged(fWidth, fCommandComponent.fHeight);
			itemHeight -= fCommandComponent.fHeight;			
		}

		// Layout Item
		fItemPeer.fX = itemX;
		fItemPeer.fY = itemY;
		// Content never grows past its preferred width. Its height is whatever is left after label
		// and commands, which may be less than it prefers.
		fItemPeer.fWidth = Math.min(fItemPeer.getPrefContentWidth(), itemWidth);
		fItemPeer.fHeight = itemHeight;
		fItemPeer.sizeChanged(fItemPeer.fWidth, fItemPeer.fHeight);

	}

	/*=========================================================================
	 * Methods relative to clip and origin 
	 *=========================================================================*/

	int getOriginY(ItemPeer peer) {	
		// Screen origin of a peer: content origin plus item and peer offsets, minus the scroll.
		Rectangle bounds = fDisplayablePeer.fContentBounds;
		return bounds.y + fY + peer.fY - fDisplayablePeer.fContentScrollY;
	}

	int getOriginX(ItemPeer peer) {
		Rectangle bounds = fDisplayablePeer.fContentBounds;
		return bounds.x + fX + peer.fX - fDisplayablePeer.fContentScrollX;
	}

	/**
	 * Set the clip and the origin to the clip of this item.
	 */
	void setOriginAndClip(Graphics g) {
		Rectangle bounds = fDisplayablePeer.fContentBounds;

		// The translation is zeroed before setClip, so the clip is given in screen coordinates.
		// Only then does the origin move to the item.
		g.fTranslateX = 0;
		g.fTranslateY = 0;
		g.setClip(
			bounds.x,
			bounds.y,
			bounds.width,
			bounds.height);

		int x = bounds.x + fX - fDisplayablePeer.fContentScrollX;
		int y = bounds.y + fY - fDisplayablePeer.fContentScrollY;
		g.translate(x, y);
	}

	/**
	 * Set the origin and clip for the component (ie Label, Commands)
	 */
	void setOriginAndClip(Graphics g, Component c) {
		setOriginAndClip(g, c, 0, 0, c.fWidth, c.fHeight);
	}

	/**
	 * Set the origin and clip for the component (ie Label, Commands, Item)
	 */
	void setOriginAndClip(
		Graphics g,
		Component c,
		int x,
		int y,
		int w,
		int h) {

		Rectangle bounds = fDisplayablePeer.fContentBounds;
		// Set the origin to the origin of the component
		g.fTranslateX = 0;
		g.fTranslateY = 0;
		// The component origin in screen coordinates.
		int peerX = bounds.x + fX + c.fX - fDisplayablePeer.fContentScrollX;
		int peerY = bounds.y + fY + c.fY - fDisplayablePeer.fContentScrollY;

		// The restriction is the component rectangle from x, y, cut to the content bounds. E.g.
		// bounds x 0 to 200, peerX 180, width 40, x 0: xMax 200, clipWidth 20.
		int xMax = Math.min(peerX + c.fWidth, bounds.x + bounds.width);
		int yMax = Math.min(peerY + c.fHeight, bounds.y + bounds.height);

		int clipX = peerX + x;
		int clipY = peerY + y;
		int clipWidth = Math.max(0, Math.min(xMax - clipX, xMax - bounds.x));
		int clipHeight = Math.max(0, Math.min(yMax - clipY, yMax - bounds.y));

		g.restrictClip(
			Math.max(clipX, bounds.x),
			Math.max(clipY, bounds.y),
			clipWidth,
			clipHeight);

		g.translate(peerX, peerY);

		// Set after the translation, so x, y are component-relative.
		g.setClip(x, y, w, h);
	}

	/**
	 * The origin is set to the item and the clip is set to the visible area.
	 */
	void setOriginAndClip(Graphics g, int x, int y, int w, int h) {

		Rectangle bounds = fDisplayablePeer.fContentBounds;
		// Set the origin to the origin of the item
		g.fTranslateX = 0;
		g.fTranslateY = 0;
		// Same as the component version, using this item's own rectangle.
		int itemX = bounds.x + fX - fDisplayablePeer.fContentScrollX;
		int itemY = bounds.y + fY - fDisplayablePeer.fContentScrollY;

		int xMax = Math.min(itemX + fWidth, bounds.x + bounds.width);
		int yMax = Math.min(itemY + fHeight, bounds.y + bounds.height);

		int clipWidth = Math.max(0, Math.min(xMax - itemX, xMax - bounds.x));
		int clipHeight = Math.max(0, Math.min(yMax - itemY, yMax - bounds.y));
		g.restrictClip(
			Math.max(itemX, bounds.x),
			Math.max(itemY, bounds.y),
			clipWidth,
			clipHeight);

		g.translate(itemX, itemY);

		g.setClip(x, y, w, h);
	}

	/*=========================================================================
	 * Methods relative to the focus 
	 *=========================================================================*/

	/**
	 * Translate the Component specified visibleRectangle into the child's visibleRectangle.
	 * Only the visible area is converted. Visible area is the origin X,Y plus width height.
	 * 
	 * The visibleRectangle is formed as follow:
	 * visibleRectangle[0] = visible origin x
	 * visibleRectangle[1] = visible origin y
	 * visibleRectangle[2] = visible width
	 * visibleRectangle[3] = visible height
	 */
	int[] translateComponentRectToChildRect(
		Component child,
		int[] visRect) {

		// The result is a new array in child coordinates: the part of visRect that overlaps the
		// child, with negative sizes floored to 0. visRect itself is unchanged. E.g. visRect
		// {0,20,100,50}, child at y 40 with height 100: y 0, height 30.
		int[] cVisRect = new int[4];

		int visRight = visRect[0] + visRect[2];
		int visBottom = visRect[1] + visRect[3];

		int cRight = child.fX + child.fWidth;
		int cBottom = child.fY + child.fHeight;

		int right = cRight < visRight ? cRight : visRight;
		int bottom = cBottom < visBottom ? cBottom : visBottom;

		cVisRect[0] = ((visRect[0] > child.fX)? (visRect[0] - child.fX) : 0);
		cVisRect[1] = ((visRect[1] > child.fY)? (visRect[1] - child.fY) : 0);

		int width = right - child.fX - cVisRect[0];
		int height = bottom - child.fY - cVisRect[1];

		cVisRect[2] = (width < 0 ? 0 : width);
		cVisRect[3] = (height < 0 ? 0 : height);

		return cVisRect;
	}

	/**
	 * Translate a child Component specified visibleRectangle into its visibleRectangle.
	 * The origin is offset by the child's position, the size is the view size.
	 */
	void translateChildRectToComponentRect(
		Component child,
		int[] childRect,
		int viewWidth,
		int viewHeight,
		int[] visRect) {

		// Only the origin is mapped back. The size becomes the whole view size.
		visRect[0] = (childRect[0] + child.fX);
		visRect[1] = (childRect[1] + child.fY);
		visRect[2] = viewWidth;
		visRect[3] = viewHeight;
	}

	/** 
	 * Return true if rectangle 2 is contained in rectangle 1
	 */
	boolean contains(int[] rect1, int[] rect2) {
		// Touching edges count as contained.
		if (rect2[0] < rect1[0]) // first check x
			return false;
		if (rect2[1] < rect1[1]) // check y
			return false;

		if (rect2[0] + rect2[2] > rect1[0] + rect1[2]) // check x + width
			return false;

		if (rect2[1] + rect2[3] > rect1[1] + rect1[3]) // check y + height
			return false;

		return true; // rectangle 2 is contained in rectangle 1 (ie visRect)

	}

	boolean traverseComponent(
		ItemPeer child,
		int direction,
		int viewWidth,
		int viewHeight,
		int[] visRect,
		int x, 
		int y) {
		
		int[] childRect =
			translateComponentRectToChildRect(child, visRect);
			
		// The child sees the view clamped to its own size.
		int childViewWidth = viewWidth > child.fWidth ? child.fWidth : viewWidth;
		int childViewHeight = viewHeight > child.fHeight ? child.fHeight : viewHeight;
		if (child.traverse(
			direction,
			childViewWidth,
			childViewHeight,
			childRect,
			x,
			y)) {
			// Focus moves to the child as soon as it accepts.
			fFocusComponent = child;
			// visRect is rewritten from the child's rectangle only when that rectangle is not
			// already inside it.
			if (contains(visRect, childRect))
				return true;
			translateChildRectToComponentRect(
				child,
				childRect,
				viewWidth,
				viewHeight,
				visRect);
			return true;
		} else
			return false;
			
	}

	/**
	 * Traverse to the component if there is one in focus.
	 * 
	 * Direction 0 selects the component at (x, y). Up and left try the
	 * command component before the item peer, down and right the other way round.
	 * 
	 * If the child accepts the traversal and its rectangle is not contained in
	 * the visRect, the visRect is updated from the child's rectangle.
	 * 
	 * Returns true if the traversal was accepted.
	 */
	boolean traverse(
		int direction,
		int viewWidth,
		int viewHeight,
		int[] visRect,
		int x, 
		int y) {

			if (!hasFocus() || fFocusComponent == null) {
			
				switch (direction) {
					case CustomItem.NONE: // pointer selection
						ItemPeer peer = getPeer(x, y);
						if (peer == null) {
							return false;
						}
						return traverseComponent(peer, direction, viewWidth, viewHeight, visRect, x, y);
	
					case Canvas.UP:
					case Canvas.LEFT :
						if (fCommandComponent != null &&
							traverseComponent(
								fCommandComponent,
								direction,
								viewWidth,
								viewHeight,
								visRect, x, y))
							return true;
	
						if (traverseComponent(
							fItemPeer,
							direction,
							viewWidth,
							viewHeight,
							visRect, x, y))
							return true;
	
						return false;
	
					case Canvas.DOWN :
					case Canvas.RIGHT :
						if (traverseComponent(
							fItemPeer,
							direction,
							viewWidth,
							viewHeight,
							visRect, x, y))
							return true;
	
						if (fCommandComponent != null &&
							traverseComponent(
								fCommandComponent,
								direction,
								viewWidth,
								viewHeight,
								visRect, x, y))
							return true;
	
						return false;
					default :
						break; // Any other direction values
				}
			}
			
			// If there's a component with the focus,
			// only it can deal with the direction.
			// If it has more transversal to do within itself,
			// it should return true.
			if (traverseComponent(
				fFocusComponent,
				direction,
				viewWidth,
				viewHeight,
				visRect,
				x, y))
				return true;
				
			// The focused child declined, so focus may move between the content and the command
			// row. The child being left is sent traverseOut only after the other child accepts.
			switch (direction) {
				case CustomItem.NONE:
					return false;
					
				case Canvas.UP :
				case Canvas.LEFT :
					if (fFocusComponent == fCommandComponent &&
						traverseComponent(
							fItemPeer,
							direction,
							viewWidth,
							viewHeight,
							visRect, x, y)) {
						fCommandComponent.traverseOut();	
						return true;						
					}
					return false;
	
				case Canvas.DOWN :
				case Canvas.RIGHT :
					if (fFocusComponent == fItemPeer) {
						if (fCommandComponent == null)
							return false;
						if (traverseComponent(
							fCommandComponent,
							direction,
							viewWidth,
							viewHeight,
							visRect, x, y)) {
							fItemPeer.traverseOut();
							return true;
						}
					}
			}
			return false;
	}

	/**
	 * Traverse outside of the item. 
	 */
	void traverseOut() {
		// Inner focus is cleared before the repaint, so the item repaints with no focused child.
		if (fFocusComponent != null) {
			fFocusComponent.traverseOut();
			fFocusComponent = null;
		}
		repaint();
	}

	/**
	 * Invalidate the bounds associated with this item
	 */
	void invalidate() {
		fPreferredWidth = -1;
		fPreferredHeight = -1;
		fMinimumWidth = -1;
		fMinimumHeight = -1;
            
		// All cached sizes are reset together before the displayable lays out again.
		fDisplayablePeer.layoutChanged(this);
	}

	/**
	 * Return the peer that contains the point.
	 */
	ItemPeer getPeer(int x, int y) {
		// Points are item-relative and are shifted into each child's coordinates. The content is
		// tested before the command row.
		if (fItemPeer.contains(x - fItemPeer.fX, y - fItemPeer.fY))
			return fItemPeer;
		if (fCommandComponent !=  null && fCommandComponent.contains(x - fCommandComponent.fX, y - fCommandComponent.fY))
			return fCommandComponent;
		return null;
	}


	/** 
	 * Dispatch the event to the internal component that is in focus, if any.
	 */
	void pointerPressed(int x, int y) {
		// A press on a different child moves inner focus. The old child traverses out, and the new
		// one is entered with direction 0 and a rectangle covering all of it. A press outside both
		// children clears focus and is not forwarded.
		ItemPeer peer = getPeer(x, y);
		if (fFocusComponent != peer) {
			if (fFocusComponent != null)
		 		fFocusComponent.traverseOut();
			if (peer != null) {
				peer.traverse(CustomItem.NONE, peer.fWidth, peer.fHeight, new int[] { 0, 0, peer.fWidth, peer.fHeight }, x, y);
			}
			fFocusComponent = peer;
		}
		if (fFocusComponent != null)
			fFocusComponent.pointerPressed(x - fFocusComponent.fX, y - fFocusComponent.fY);
	}
	
	void pointerReleased(int x, int y) {
		// Release and drag go to the child focused by the press, even after the pointer leaves it.
		if (fFocusComponent != null) {
			fFocusComponent.pointerReleased(x - fFocusComponent.fX, y - fFocusComponent.fY);
		}
	}

	void pointerDragged(int x, int y) {
		if (fFocusComponent != null) {
			fFocusComponent.pointerDragged(x - fFocusComponent.fX, y - fFocusComponent.fY);
		}
	}

	void keyPressed(int keyCode) {
		if (fFocusComponent != null) fFocusComponent.keyPressed(keyCode);
	}

	void keyReleased(int keyCode) {
		if (fFocusComponent != null) fFocusComponent.keyReleased(keyCode);
	}

	void keyRepeated(int keyCode) {
		if (fFocusComponent != null) fFocusComponent.keyRepeated(keyCode);
	}
}
