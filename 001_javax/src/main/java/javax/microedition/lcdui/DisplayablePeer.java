/*
 * Manages the on-screen side of a Displayable: it builds the title, ticker, command, menu-bar and
 * scroll-bar components, lays them out around a content area and paints them through one Graphics.
 * Subclasses supply the content through paintContents, layoutContents and the scrolling and
 * item-lookup hooks, which return empty defaults here. create must run before painting or input
 * handling, and it clears fInvalidated as its last step. dispose sets fInvalidated and fDisposed
 * again. Key and pointer events move focus through the traverse methods, which scroll
 * fContentScrollY to keep the focused item in view.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.Event;
import com.ibm.ive.midp.Rectangle;

abstract class DisplayablePeer {
	/**
	 * Stays true until create finishes and becomes true again in dispose. While it is true,
	 * isShown is false and layoutChanged does nothing.
	 */
	boolean fInvalidated = true;
	boolean fDisposed;

	int fX, fY, fWidth, fHeight;
	Display fDisplay;
	Displayable fDisplayable;
	Graphics fGraphics;
	
	TitleComponent fTitleComponent;
	TickerPeer fTickerComponent;
	CommandComponent fCommandComponent;
	MenuBarComponent fMenuBarComponent;
	ScrollBarComponent fScrollBarComponent;
	
	DisplayableLayout fLayout;
	Rectangle fContentBounds;
	/**
	 * Offsets of the content area in content coordinates. The conversions in getVisibleRect,
	 * ensureVisible and getComponentX/Y subtract them from item positions.
	 */
	int fContentScrollY, fContentScrollX;

	/**
	 * When set, traverse skips ensureVisible and the focus repaint, then clears the flag.
	 */
	boolean fScrolled = false;

	/**
	 * The component that receives key and pointer events. It may be fCommandComponent or null.
	 */
	DisplayableComponent fFocusComponent;
	
	/**
	 * Field initializers run before the constructor body, so getRepaintRunnable is called at that
	 * point. The same Runnable is queued by every repaint call.
	 */
	Runnable fRepaintRunnable = getRepaintRunnable();
	
	Runnable getRepaintRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				paint();
			}
		};
	}

	public DisplayablePeer(Display display, Displayable displayable, int x, int y, int width, int height) {
		fDisplay = display;
		fDisplayable = displayable;
		fX = x;
		fY = y;
		fWidth = width;
		fHeight = height;
		
		fLayout = new DisplayableLayout();
	}
	
	/**
	 * The order of steps matters. The Graphics must exist before paint. layout must set
	 * fContentBounds before focus is set. isOpening runs before the first paint. fInvalidated is
	 * cleared last, so layoutChanged calls made during creation are ignored.
	 */
	void create() {
		fDisposed = false;
		createGraphics();
		createTicker();
		createTitle();
		createContents();
		createCommands();
		if (ScrollBarComponent.isAlwaysVisible()) {
			createScrollBar();
		}
		layout(true);
		setInitialFocus();
		fDisplayable.isOpening(fDisplay);
		paint();
		fInvalidated = false;
	}

	/**
	 * Translates to the peer's origin and clips to its whole area. It fills the background, then
	 * draws the components and the contents, then flushes. It returns at once after dispose,
	 * because fGraphics has been released.
	 */
	void paint() {
		if (fDisposed)
			return;
		
		fGraphics.activate();
		fGraphics.fTranslateX = fX;
		fGraphics.fTranslateY = fY;
		fGraphics.setClip(0, 0, fWidth, fHeight);
		fGraphics.setColor(DisplayPeer.COLOR_DISPLAYABLE_BACKGROUND_RGB);
		fGraphics.fillRect(0, 0, fWidth, fHeight);
		paintComponents();
		fGraphics.flush();
	}
	
	/**
	 * Does not paint directly. It posts the shared runnable to the display's serial queue.
	 */
	void repaint() {
		fDisplay.callSerially(fRepaintRunnable);
	}
	
	/**
	 * Each component sets its own origin and clip before painting. The contents come last and are
	 * drawn without clearing the background, because paint has already filled it.
	 */
	void paintComponents() {
		if (fTitleComponent != null) {
			fTitleComponent.setOriginAndClip(fGraphics);
			fTitleComponent.paint(fGraphics);
		}
		if (fTickerComponent != null) {
			fTickerComponent.setOriginAndClip(fGraphics);
			fTickerComponent.paint(fGraphics);
		}
		if (fCommandComponent != null) {
			fCommandComponent.setOriginAndClip(fGraphics);
			fCommandComponent.paint(fGraphics);
		}
		if (fScrollBarComponent != null) {
			fScrollBarComponent.setOriginAndClip(fGraphics);
			fScrollBarComponent.paint(fGraphics);
		}
		paintContents(false, false);
	}

	abstract void paintContents(boolean clearBackground, boolean checkSync);

	/**
	 * Lay out this Displayable and the components it contains.
	 * Notify the system of a size change if callSizeChanged is true.
	 */
	void layout(boolean callSizeChanged) {
		// The layout places the title, ticker and command components first. The content bounds
		// come from that result, and the contents are laid out inside them.
		fLayout.layoutComponents(this);
		
		initializeContentBounds();
		layoutContents();
		
		// displayable type 0 is a canvas
		if (fDisplayable.getDisplayableType() != Displayable.TYPE_CANVAS &&
			!ScrollBarComponent.isAlwaysVisible())
		{
			// For non-canvas displayables, adding or removing the scroll bar changes the content
			// area. The commands and scroll bar are laid out again, and sizeChanged is reported
			// once with the new size. callSizeChanged is then cleared so the size is not reported
			// a second time.
			boolean scrollable = isScrollable();
			if (scrollable && (fScrollBarComponent == null)) {
				createScrollBar();
				fLayout.layoutCommandsAndScrollBar(this);
				initializeContentBounds();
				fDisplayable.sizeChanged(fContentBounds.width, fContentBounds.height);
				callSizeChanged = false;
			} else {
				if (!scrollable && (fScrollBarComponent != null)) {
					fScrollBarComponent.dispose();
					fScrollBarComponent = null;
					
					fLayout.layoutCommandsAndScrollBar(this);
					initializeContentBounds();
					fDisplayable.sizeChanged(fContentBounds.width, fContentBounds.height);
					callSizeChanged = false;
				}
			}
		}
	
		if (callSizeChanged) {
			int width = fContentBounds.width;
			int height = fContentBounds.height;
			// A canvas on a high-resolution device gets its size scaled. For example, a 160-wide
			// content area with a multiplier of 2 is reported as 320.
			if (fDisplayable.getDisplayableType() == Displayable.TYPE_CANVAS && Device.gHighResolution) {
				width *= Device.gDensityMultiplier;
				height *= Device.gDensityMultiplier;
			}
			fDisplayable.sizeChanged(width, height);
		}
	}

	abstract void layoutContents();
	
	void layoutChanged(ItemComponent peer) {
		if (fInvalidated)
			return;
			
		layoutContents();
		repaintContents();
		fScrollBarComponent.repaint();
	}
	
	boolean canScrollUp() {
		return false;
	}
	boolean canScrollDown() {
		return false;
	}

	void createContents() {
	}
	
	/**
	 * A null or empty title creates no title component, so no space is kept for it.
	 */
	void createTitle() {
		if (fDisplayable.getTitle() != null && fDisplayable.getTitle().length() > 0) {
			fTitleComponent = generateTitleType();
		}
	}
	
	void createGraphics() {
		fGraphics = Graphics.createGraphics(fDisplayable, true);
	}
	
	void createTicker() {
		if (fDisplayable.getTicker() != null) {
			fTickerComponent = new TickerPeer(this, fDisplayable.getTicker());
		}
	}
	/**
	 * The command and menu-bar components are created together, and only when at least one command
	 * exists.
	 */
	void createCommands() {
		if (fDisplayable.fCommands != null && fDisplayable.fCommands.size() > 0) {
			fCommandComponent = new PalmCommandComponent(this);
			fMenuBarComponent = new MenuBarComponent(this);
		}
	}
	void createScrollBar() {
		fScrollBarComponent = new ScrollBarComponent(this);
	}
	
	boolean isScrollable() {
		return false;
	}
	
	/**
	 * The flags are set before anything is released, so any paint already queued returns early.
	 * Every component is disposed and its field set to null, so a later create can rebuild them.
	 */
	void dispose() {
		fInvalidated = true;
		fDisposed = true;
		fDisplayable.isClosing(fDisplay);
		
		if (fTitleComponent != null) {
			fTitleComponent.dispose();
			fTitleComponent = null;
		}
		
		if (fTickerComponent != null) {
			fTickerComponent.dispose();
			fTickerComponent = null;
		}
		
		if (fCommandComponent != null) {
			fCommandComponent.dispose();
			fCommandComponent = null;
		}
		
		if (fScrollBarComponent != null) {
			fScrollBarComponent.dispose();
			fScrollBarComponent = null;
		}

		if (fMenuBarComponent != null) {
			fMenuBarComponent.dispose();
			fMenuBarComponent = null;
		}

		if (fGraphics != null) {
			fGraphics.dispose();
			fGraphics = null;
		}
	}

	int getWidth() {
		return fWidth;
	}
	int getHeight() {
		return fHeight;
	}
	
	void initializeContentBounds() {
		fContentBounds = fLayout.getContentBounds(this);
	}
	
	Display getDisplay() {
		return fDisplay;
	}

	/**
	 * When the last command goes, the command component is removed and the layout is redone with a
	 * size change so the content area can grow. Otherwise the command component is updated and the
	 * menu bar is created or refreshed.
	 */
	void updateCommands(int commandID) {
		// TODO: can be more efficient (true / false return)
		if (fDisplayable.fCommands == null || fDisplayable.fCommands.size() == 0) {
			if (fCommandComponent != null) {
				fCommandComponent.dispose();
				fCommandComponent = null;
				layout(true);
				repaint();
			}
			if (fMenuBarComponent != null) {
				fMenuBarComponent.dispose();
				fMenuBarComponent = null;
			}
		} else {
			updateCommandComponent(commandID);
			if (fMenuBarComponent == null) {
				fMenuBarComponent = new MenuBarComponent(this);
			} else {
				fMenuBarComponent.update();
			}
			repaint();
		}
	}
	
	/**
	 * A new command component takes space, so it triggers layout(true). Updating an existing one
	 * only needs layout(false).
	 */
	void updateCommandComponent(int commandID) {
		if (fCommandComponent == null) {
			fCommandComponent = new PalmCommandComponent(this);
			layout(true);
		} else {
			fCommandComponent.update(commandID);
			layout(false);
		}
	}
	
	boolean isFullScreenCanvasPeer() {
		if ( ((this instanceof CanvasPeer) == false) || (((CanvasPeer)this).fFullScreen == false) )
			return false;
		return true;
	}
	
	/**
	 * False before create completes, after dispose, or while the display's peer reports that it is
	 * obscured.
	 */
	boolean isShown() {
		if (fInvalidated)
			return false;
		if (fDisplay.fPeer.isObscured())
			return false;
		return true;
	}

	/**
	 * A full-screen canvas never shows a ticker. When a ticker is removed,
	 * layout(!isFullScreenCanvas) sends a full-screen canvas no sizeChanged. The title is
	 * repainted along with an updated ticker.
	 */
	void setTicker(Ticker ticker) {
		boolean isFullScreenCanvas = isFullScreenCanvasPeer();
		if (ticker != null && !isFullScreenCanvas ) {
			if (fTickerComponent == null) {
				createTicker();
				fTickerComponent.fTicker = ticker;
				layout(true);
				repaint();
			} else {
				if (fTitleComponent != null)
					fTitleComponent.repaint();
				fTickerComponent.update(ticker);
				fTickerComponent.repaint();
			}
		} else {
			if (fTickerComponent != null) {
				fTickerComponent.dispose();
				fTickerComponent = null;
				layout(!isFullScreenCanvas);
				repaint();
			}
		}
	}

	TitleComponent generateTitleType() {
		return new TitleComponent(this);
	}

	/**
	 * Follows the same pattern as setTicker. Creating or removing the title relays out the peer,
	 * while changing the text of an existing title only repaints the title and the ticker.
	 */
	void setTitle(String title) {
		boolean isFullScreenCanvas = isFullScreenCanvasPeer();
		if ((title != null && title.length() != 0) && !isFullScreenCanvas) {
			if (fTitleComponent == null) {
				fTitleComponent = generateTitleType();
				layout(true);
				repaint();
			} else {
				fTitleComponent.setTitle(title);
				fTitleComponent.repaint();		
				if (fTickerComponent != null)
					fTickerComponent.repaint();
			}
		} else {
			if (fTitleComponent != null) {
				fTitleComponent.dispose();
				fTitleComponent = null;
				layout(!isFullScreenCanvas);
				repaint();
			}
		}

	}
	
	public void addCommand(Command command, int commandID) {
		updateCommands(commandID);
	}
	public void removeCommand(Command command, int commandID) {
		updateCommands(commandID);
	}

	void requestShellClose() {
		// does nothing by default
	}
	
	void setInitialFocus() {
		//add focus to the first focusable displayable component
	}
	
	/**
	 * Key events are dropped while the peer is not shown. On activation, focus is set up again and
	 * both the peer and, for a canvas, the Canvas itself are repainted. On deactivation, the
	 * focused component leaves focus.
	 */
	void dispatchEvent(Event e) {
		switch (e.fType) {
			case Event.KEY_PRESSED:
			case Event.KEY_RELEASED:
			case Event.KEY_REPEATED:
				if (isShown()) {
					dispatchKeyEvent(e);
				}
			break;
			
			case Event.MENU_OPENING:
				if (fMenuBarComponent != null) {
					fMenuBarComponent.showNotify();
				}
			break;
			
			case Event.MENU_CLOSING:
				if (fMenuBarComponent != null) {
					fMenuBarComponent.hideNotify();
				}
			break;
			
			case Event.MENU_SELECTED:
				if (fMenuBarComponent != null) {
					fMenuBarComponent.dispatchMenuSelection(e);
				}
			break;
			
			case Event.WINDOW_ACTIVATE:
				setInitialFocus();
				if (isShown()) {
					repaint();
					if (fDisplayable.getDisplayableType() == Displayable.TYPE_CANVAS)
						((Canvas)fDisplayable).repaint();
				}
			break;
			
			case Event.WINDOW_DEACTIVATE:
				if (fFocusComponent != null) {
					fFocusComponent.traverseOut();
				}
			break;
			
		}
	}
	
	DisplayableComponent getItem(Component reference, int direction) {
		return null;
	}

	DisplayableComponent getLastContentPeer() {
		return null;
	}

	int getContentHeight() {
		return 0;
	}
	
	/**
	 * Reset the scroll position upwards.
	 */
	boolean scrollToTop() {
		// Returns false with no repaint when the content is already at the top.
		if (fContentScrollY == 0)
			return false;
		
		fContentScrollY = 0;
		repaintContents();
		fScrollBarComponent.repaint();
		
		return true;
	}
	
	boolean scroll(int dx, int dy) {
		int oldValue = fContentScrollY;
		
		// Clamps the offset to the range 0 to contentHeight minus viewHeight. For example, with
		// content 500, view 200, offset 250 and dy 100, the sum 350 is clamped to 300. The result
		// is true only if the offset changed and the peer is shown. When hidden, the offset still
		// moves but nothing is repainted.
		if (getContentHeight() < fContentBounds.height) {
			fContentScrollY = 0; // reset scroll to 0 if it won't fill the content area
		} else {
			fContentScrollY += dy;
			fContentScrollY = Math.max(0, fContentScrollY);
			fContentScrollY = Math.min(getContentHeight() - fContentBounds.height, fContentScrollY);
		}
		
		if (oldValue != fContentScrollY && isShown()) {
			repaintContents();
			fScrollBarComponent.repaint();
			return true;
		}
		
		return false;
	}
	
	int[] getVisibleRect(Component c) {
		// Get the intersection of the content bounds and the rect
		// defining the boundaries of c (absolute coordinates)
		int x1 = (c.fX - fContentScrollX) + fContentBounds.x;
		// Example: an item at fY 40 with the view scrolled to 100 gets visibleRect[1] = 60, the
		// number of its own rows hidden above the view.
		int y1 = (c.fY - fContentScrollY) + fContentBounds.y;
		Rectangle bounds = new Rectangle(x1, y1, c.fWidth, c.fHeight);
		Rectangle visible = fContentBounds.intersection(bounds);
		
		// Recalculate this intersection relative to the Component c
		int[] visibleRect = new int[4];
		visibleRect[0] = (c.fX >= fContentScrollX ? 0 : (fContentScrollX - c.fX)); //x = 0
		visibleRect[1] = (c.fY >= fContentScrollY ? 0 : (fContentScrollY - c.fY)); //y = 0
		visibleRect[2] = visible.width;
		visibleRect[3] = visible.height;
		
		// Set them to 0 if there is no intersection between them (or one/more dimensions are 0).
		if (visible.width == 0 || visible.height == 0) {
			visibleRect[0] = 0;
			visibleRect[1] = 0;
			visibleRect[2] = 0;
			visibleRect[3] = 0;
		}

		return visibleRect;
	}
	
	/**
	 * Delegates with pointer coordinates 0, 0, as used for key traversal.
	 */
	void traverse(DisplayableComponent newItem, int direction, boolean changeScroll) {
		traverse(newItem, direction, changeScroll, 0, 0);
	}
	
	void traverse(DisplayableComponent newItem, int direction, boolean changeScroll, int pointerX, int pointerY) {
		// Offers focus to each candidate in turn. If one refuses, getItem gives the next one in
		// that direction. With direction NONE, as used for pointer presses, a refusal clears the
		// focus and stops.
		while (newItem != null) {
			int[] visibleRect = getVisibleRect(newItem);
			
			// Ensure that the width and height won't be too big (larger than contentBounds)
			int width = Math.min(newItem.fWidth, fContentBounds.width);
			int height = Math.min(newItem.fHeight, fContentBounds.height);

			int scroll = 0;
			
			/* Do not scroll if:
			 * - the item will remain within the visible boundaries already
			 * - the item is on a different page
			 * - the item is on the current page and will remain on the current page
			 * - the item height is larger than the content height
			 */
			if (changeScroll && (visibleRect[3] < height)) {
				switch (direction) {
					case Canvas.UP:
					case Canvas.LEFT:
					{
						// The bottom of the item relative to the view. If it reaches no further
						// than half the view height, scroll = bottom - viewHeight, which is
						// negative and lines the item's bottom up with the view's bottom. For
						// example, bottom 60 in a view of 200 gives -140.
						int bottom = (newItem.fY + newItem.fHeight) - fContentScrollY;
						
						// only scroll if the bottom of the item is not visible or will not be higher than half of the visiblecontent
						if (bottom > (fContentBounds.height >> 1)) {
							// don't call ensureVisible since we already have scroll and it would ensure visibility twice
							if(!newItem.hasFocus()){
								changeScroll = false;
							}
						} else {
							changeScroll = false;
						
							// scroll so that the bottom line of the item is visible
							scroll = bottom - fContentBounds.height;
						}
					}
					
					break;
					
					case Canvas.RIGHT:
					case Canvas.DOWN:
						// only scroll if the top of the item is not visible already
						if (visibleRect[1] == 0) {
							// Brings the item's top to the top of the view. The last content item
							// instead scrolls just far enough to show its bottom, and never by a
							// negative amount.
							scroll = newItem.fY - fContentScrollY;
							if (newItem == getLastContentPeer())
								scroll = Math.max(0, (newItem.fY + newItem.fHeight) - fContentBounds.height - fContentScrollY);
							changeScroll = false;
						}
					break;
				}
			}
		
			if (scroll != 0) {
				scroll(0, scroll);
				// The visible rectangle is computed again after scrolling, so the item's traverse
				// sees the new clipping.
				visibleRect = getVisibleRect(newItem);
			}
		
		
			boolean acceptsFocus = newItem.traverse(direction, width, height, visibleRect, pointerX, pointerY);
		
			if (acceptsFocus) {
				Component oldFocus = fFocusComponent;
				fFocusComponent = newItem;
				if (oldFocus != null && oldFocus != newItem)
					oldFocus.traverseOut();
				if (changeScroll && !fScrolled)
					ensureVisible(newItem, visibleRect);
		
				if (!fScrolled && fFocusComponent.getShowsFocus())
					fFocusComponent.repaint();
				fScrolled = false;
				return;
			} else {
				if (direction == CustomItem.NONE) {
					fFocusComponent = null;
					return;
				}
			}
			newItem = getItem(newItem, direction);
		}
		// When no content item takes focus going right or down, focus may move on to the command
		// component.
		if (direction == Canvas.RIGHT || direction == Canvas.DOWN) {
			if (fCommandComponent != null) {
				boolean acceptsFocus = fCommandComponent.traverse(direction, fCommandComponent.fX, fCommandComponent.fY, null, 0, 0);
				if (acceptsFocus) {
					Component oldFocus = fFocusComponent;
					fFocusComponent = fCommandComponent;
					if (oldFocus != null && oldFocus != fCommandComponent) {
						oldFocus.traverseOut();
					}
				}
			}
		}
	}
		
	void traverse(int direction) {
		// If the command component has focus but cannot move further, focus goes back into the
		// content, starting from the last content item. With no focus at all, getItem(null,
		// direction) picks the starting item.
		if (fFocusComponent == fCommandComponent && fCommandComponent != null) {
			if (!fCommandComponent.traverse(direction, 0, 0, null, 0, 0)) {
				DisplayableComponent newFocus = getLastContentPeer();
				traverse(newFocus, direction, true);
			}
		} else if (fFocusComponent != null) {
			traverse(fFocusComponent, direction, true);
		} else {
			DisplayableComponent newFocus = getItem(null, direction);
			traverse(newFocus, direction, true);
		}
	}

	void dispatchKeyEvent(Event e) {
		if (e.fType == Event.KEY_PRESSED || e.fType == Event.KEY_REPEATED) {
			// These four key codes are treated as directions and are not passed to the focused
			// component. Only presses and repeats move focus. Releases of these keys still reach
			// the focused component.
			switch (e.fKeyCode) {
				case -4:
					traverse(Canvas.RIGHT);
					return;
				case -3:
					traverse(Canvas.LEFT);
					return;
				case -2:
					traverse(Canvas.DOWN);
					return;
				case -1:
					traverse(Canvas.UP);
					return;
			}
		}
		
		if (fFocusComponent != null)
			switch (e.fType) {
				case Event.KEY_PRESSED:
					fFocusComponent.keyPressed(e.fKeyCode);
				break;
				
				case Event.KEY_RELEASED:
					fFocusComponent.keyReleased(e.fKeyCode);
				break;
				
				case Event.KEY_REPEATED:
					fFocusComponent.keyRepeated(e.fKeyCode);
				break;
			}
	}
	
	/**
	 * Hit-tests only the chrome components, in this order: title, ticker, commands, scroll bar.
	 * Items in the content area are not found here.
	 */
	DisplayableComponent getPeer(int pointerX, int pointerY) {
		if (fTitleComponent != null && fTitleComponent.contains(pointerX, pointerY)) {
			return fTitleComponent;
		}
		if (fTickerComponent != null && fTickerComponent.contains(pointerX, pointerY)) {
			return fTickerComponent;
		}
		if (fCommandComponent != null && fCommandComponent.contains(pointerX, pointerY)) {
			return fCommandComponent;
		}
		if (fScrollBarComponent != null && fScrollBarComponent.contains(pointerX, pointerY)) {
			return fScrollBarComponent;
		}
		return null;
	}
	
	int getMaxWidth(DisplayableComponent component) {
		// Before the first layout sets fContentBounds, the full display width is returned.
		if (fContentBounds == null) {
			return Device.getDisplayWidth();
		}
		return fContentBounds.width;
	}
	
	/**
	 * Make sure the item is completely visible.
	 */
	void ensureVisible(Component c, int[] visibleRect) {
		// do not scroll the top, bottom or pointer peers
		if (c == fCommandComponent || c == fScrollBarComponent || c == fTitleComponent || c == fTickerComponent)
			return;
		
		// convert y and possibly height so that it is in the coordinate system used for contentScroll
		int y = c.fY + visibleRect[1];
		// The item's first visible row in content coordinates. The height is limited to the view,
		// so an item taller than the view is not scrolled past its top.
		int height = Math.min(fContentBounds.height, Math.max(0, visibleRect[3]));
		int scroll = 0;
		
		if (y < fContentScrollY) { // first: scroll up
			scroll = y - fContentScrollY;
		} else {  // second: scroll down
			int desiredBottom = y + height;
			int currentBottom = fContentScrollY + fContentBounds.height;
			if (desiredBottom > currentBottom)
				scroll = desiredBottom - currentBottom;
		}
		
		// scroll by at least half of the content height
		if (scroll != 0)
			if (scroll > 0)
				scroll = Math.max(scroll, fContentBounds.height >> 1);
			else
				scroll = Math.min(scroll, -(fContentBounds.height >> 1));
		if (scroll != 0)
			scroll(0, scroll);
	}
	
	void repaintContents() {
		// A new Runnable is posted for each call. It checks isShown when it runs, because the peer
		// may have been hidden or disposed after the request was made.
		fDisplay.callSerially(new Runnable() {
			public void run() {
				if (isShown())
					paintContents(true, true);
			}
		});
	}
	
	int getComponentX(Component c, int absoluteX) {
		// Chrome components are positioned in peer coordinates. Content items go through the
		// content origin and the scroll offsets. For example, y 150, content y 20, scroll 100 and
		// item fY 200 give 30.
		if (c == fCommandComponent || c == fScrollBarComponent || c == fTitleComponent || c == fTickerComponent) {
			return absoluteX - c.fX;
		}
		return absoluteX - fContentBounds.x + fContentScrollX - c.fX;
	}
	
	int getComponentY(Component c, int absoluteY) {
		if (c == fCommandComponent || c == fScrollBarComponent || c == fTitleComponent || c == fTickerComponent) {
			return absoluteY - c.fY;
		}
		return absoluteY - fContentBounds.y + fContentScrollY - c.fY;
	}

	void dispatchPointerEvent(Event e) {
		// Releases and drags always go to the focused component, even when the pointer has left
		// it.
		if (e.fType == Event.POINTER_RELEASED) {
			if (fFocusComponent != null) {
				fFocusComponent.pointerReleased(getComponentX(fFocusComponent, e.fX), getComponentY(fFocusComponent, e.fY));
			}
			return;
		}
		
		if (e.fType == Event.POINTER_DRAGGED) {
			if (fFocusComponent != null) {
				fFocusComponent.pointerDragged(getComponentX(fFocusComponent, e.fX), getComponentY(fFocusComponent, e.fY));
			}
			return;
		}
		
		DisplayableComponent peer = getPeer(e.fX, e.fY);
		
		// A press on another component moves focus to it first, using direction NONE and the
		// pointer position, before the press is delivered.
		if (fFocusComponent != peer && peer != null) {
			traverse(peer, CustomItem.NONE, true, getComponentX(peer, e.fX), getComponentY(peer, e.fY));
		}
		
		if (fFocusComponent != null) {
			fFocusComponent.pointerPressed(getComponentX(fFocusComponent, e.fX), getComponentY(fFocusComponent, e.fY));
		}
	}

	void displayCommandMenu() {
		if (fDisplayable.fCommands == null || fDisplayable.fCommands.size() == 0) {
			return;
		}
		
		// The menu bar is created on demand. There is no menu when the displayable has no
		// commands.
		if (fMenuBarComponent == null) {
			fMenuBarComponent = new MenuBarComponent(this);
		}
		fMenuBarComponent.show();
	}

	static int getMinDisplayableHeight() {
		return Device.getDisplayHeight(); // TODO: Change this to support keyboard input?
	}

	public Graphics getGraphics() {
		return fGraphics;
	}

}
