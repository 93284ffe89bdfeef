package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.IMediaContainerListener;

/**
 * To use the <CODE>CustomItem</CODE> class, the application should extend
 * <CODE>CustomItem</CODE>, supply the item's label to the
 * <CODE>CustomItem</CODE>constructor, and then override methods to supply the
 * minimum and preferred sizes, to handle traversal, key, and pointer events,
 * and to paint the item's contents.
 */
public abstract class CustomItem extends Item {

	/**
	 * Bit flags that are ORed together in the value returned by getInteractionModes(). NONE is the
	 * empty set.
	 */
	protected static final int KEY_PRESS = 4;
	protected static final int KEY_RELEASE = 8;
	protected static final int KEY_REPEAT = 16;

	protected static final int POINTER_DRAG = 128;
	protected static final int POINTER_PRESS = 32;
	protected static final int POINTER_RELEASE = 64;

	protected static final int TRAVERSE_HORIZONTAL = 1;
	protected static final int TRAVERSE_VERTICAL = 2;

	protected static final int NONE = 0;

	CustomItemPeer fPeer;
	private Runnable fRepaintRunnable;
	/** Held here, as long as the item lives: the media access manager keeps it only weakly. */
	private ItemMediaAccessor fMediaAccessor;
	
	/**
	 * This is the constructor for the <CODE>CustomItem</CODE> class, which
	 * allows a label to be associated with the item.
	 *
	 * @param label  the item's label
	 */
	protected CustomItem( String label ) {
		super( label );

		// media items create their media accessor up front
		if (this instanceof IMediaContainerListener) {
			// isMediaItem marks this instance as a media item.
			fMediaAccessor = new ItemMediaAccessor(this);
			isMediaItem = true;
		}
	}
	

	/**
 	 * Called by a subclass to get game-action mappings.
	 *
	 * @param keycode  the keycode of the key being translated
	 *
	 * @return         one of the predefined game actions in the Canvas class
	 */
	public int getGameAction( int keycode ) {
		// Key translation runs while holding the library lock, so it is serialized with other work
		// done under that lock.
		synchronized (Device.gLibraryLock) {
		return CustomItemPeer.getGameAction( keycode );
		}
	}


	/**
	 * Called by a subclass to find out which modes of traversal the system has
	 * enabled.
	 *
	 * @return  the modes available in the system for traversal
	 */
	protected final int getInteractionModes() {
		return CustomItemPeer.getInteractionModes();
	}


	/**
	 * This method is called by the system to obtain the minimum height for this
	 * <CODE>CustomItem</CODE>'s content area.
	 *
	 * @return  the minimum height
	 */
	protected abstract int getMinContentHeight();


	/**
	 * This method is called by the system to obtain the minimum width for this
	 * <CODE>CustomItem</CODE>'s content area.
	 *
	 * @return  the minimum width
	 */
	protected abstract int getMinContentWidth();


	/**
	 * This method is called by the system once it determines the width available
	 * for this <CODE>CustomItem</CODE>'s content area.
	 *
	 * @param width  the width that has been allocated to this
	 *		<CODE>CustomItem</CODE>'s content area
	 * @return       the preferred height
	 */
	protected abstract int getPrefContentHeight( int width );


	/**
	 * This method is called by the system once it determines the height
	 * allocated for this <CODE>CustomItem</CODE>'s content area.
	 *
	 * @param height  the height that has been allocated to this
	 *		<CODE>CustomItem</CODE>'s content area
	 * @return        the preferred width
	 */
	protected abstract int getPrefContentWidth( int height );


	/**
	 * This method is called when this <CODE>CustomItem</CODE> is no longer
	 * visible on the display. Subclasses can override this method to free up
	 * resources.
	 *
	 */
	protected void hideNotify() {
	}


	/**
	 * Called when the subclass wishes to signal that the value returned by the
	 * preferred size may have changed. Forwards the request to the peer, if
	 * there is one.
	 *
	 */
	protected final void invalidate() {

		// Without a peer the request is dropped.
		if( fPeer != null ) {
			fPeer.invalidate();
		}
	}


	/**
	 * This method is called when a key is pressed. Subclasses that wish to
	 * process key events in this <CODE>CustomItem</CODE> must override this
	 * method.
	 *
	 * @param keyCode  the key code of the key that was pressed
	 */
	protected void keyPressed( int keyCode ) {
	}


	/**
	 * This method is called when a key is released. Subclasses that wish to
	 * process key released events in this <CODE>CustomItem</CODE> must override
	 * this method.
	 *
	 * @param keyCode  the key code of the key that was released
	 */
	protected void keyReleased( int keyCode ) {
	}


	/**
	 * This method is called when a key is held down long enough to begin an
	 * auto-repeat sequence. Subclasses that wish to process key repeat events in
	 * this <CODE>CustomItem</CODE> must override this method.
	 *
	 * @param keyCode  the key code of the key that was pressed
	 */
	protected void keyRepeated( int keyCode ) {
	}


	/**
	 * This method is called by the system to invoke the paint method on this
	 * <CODE>CustomItem</CODE>, when it is made visible.
	 *
	 * @param g      the graphics context used for painting
	 * @param w      the width that has been allocated to this
	 *		<CODE>CustomItem</CODE>'s content area
	 * @param h      the height that has been allocated to this
	 *		<CODE>CustomItem</CODE>'s content area
	 */
	protected abstract void paint( Graphics g, int w, int h );


	/**
	 * This method is called when the pointer is dragged. Subclasses that wish
	 * to process pointer dragged events in this <CODE>CustomItem</CODE> must
	 * override this method.
	 *
	 * @param x      x-coordinate of the location of the pointer drag event
	 * @param y      y-coordinate of the location of the pointer drag event
	 */
	protected void pointerDragged( int x, int y ) {
	}


	/**
	 * This method is called when the pointer is pressed within the item's
	 * bounds. Subclasses that wish to process pointer pressed events in this
	 * <CODE>CustomItem</CODE> must override this method.
	 *
	 * @param x      x-coordinate of the location of the pointer press event
	 * @param y      y-coordinate of the location of the pointer press event
	 */
	protected void pointerPressed( int x, int y ) {
	}


	/**
	 * This method is called when the pointer is released over the
	 * <CODE>CustomItem</CODE>'s bounds. Subclasses that wish to process pointer
	 * released events in this <CODE>CustomItem</CODE> must override this method.
	 *
	 * @param x      x-coordinate of the location of the pointer release event
	 * @param y      y-coordinate of the location of the pointer release event
	 */
	protected void pointerReleased( int x, int y ) {
	}


	/**
	 * Requests a repaint of the entire content area. The repaint is posted
	 * and performed asynchronously.
	 *
	 */
	protected final void repaint() {

		// One runnable is created lazily and reused for every full repaint. It reads fPeer when it
		// runs, so a peer attached or detached after posting is honored.
		if( fRepaintRunnable == null ) {
			final CustomItem item = this;
			fRepaintRunnable = new Runnable() {

				public void run() {
					if( item.fPeer != null ) {
						item.fPeer.repaint();
					}
				}
			};
		}
		Device.postRunnable( fRepaintRunnable );
	}


	/**
	 * Requests a repaint of a region of the item. The repaint is posted and
	 * performed asynchronously. On high resolution devices the region is
	 * scaled down by the density multiplier.
	 *
	 * @param inX       the x coordinate of the area to repaint
	 * @param inY       the y coordinate of the area to repaint
	 * @param inWidth   the width of the area to repaint
	 * @param inHeight  the height of the area to repaint
	 */
	protected final void repaint( final int inX, final int inY,
								  final int inWidth, final int inHeight ) {

		// The region is rounded outward: with a multiplier of 2, (5, 5, 3, 3) becomes (2, 2, 2, 2),
		// its start rounded down and its end up.
		final int x, y, width, height;
		// scale for high res
		if( Device.gHighResolution ) {
			int m = Device.gDensityMultiplier;
			x = inX / m;
			y = inY / m;
			width = (inX + inWidth + m - 1) / m - x;
			height = (inY + inHeight + m - 1) / m - y;
		}
		else {
			x = inX;
			y = inY;
			width = inWidth;
			height = inHeight;
		}

		// A new runnable per call, since each one captures its own region. fPeer is read when it
		// runs, not when it is posted.
		Device.postRunnable( new Runnable() {

			public void run() {
				if( fPeer != null ) {
					fPeer.repaint( x, y, width, height );
				}
			}
		} );
	}


	/**
	 * This method is called when this <CODE>CustomItem</CODE> becomes visible on
	 * the display. Subclasses can override this method to allocate resources as
	 * needed.
	 *
	 */
	protected void showNotify() {
	}


	/**
	 * Notifies this <CODE>CustomItem</CODE> that the size of its content area has
	 * changed to <code>w</code> by <code>h</code>.
	 *
	 * @param w      the new width of the content area
	 * @param h      the new height of the content area
	 */
	protected void sizeChanged( int w, int h ) {
	}


	/**
	 * Called by the system to see if this <CODE>CustomItem</CODE> traverses.
	 * Subclasses that use the traversal mechanism must override this method.
	 *
	 * @param dir    the traversal direction: UP, DOWN, LEFT, RIGHT, or NONE
	 * @param w      the width of the <CODE>Form</CODE>'s viewport
	 * @param h      the height of the <CODE>Form</CODE>'s viewport
	 * @param visRect_inout  the bounds of this <CODE>CustomItem</CODE> that are
	 *		to be made visible in the <CODE>Form</CODE>'s viewport for this
	 *		traversal
	 * @return       <CODE>true</CODE> if this <CODE>CustomItem</CODE> has
	 *		internally traversed
	 */
	protected boolean traverse( int dir, int w, int h, int visRect_inout[] ) {
		// Returning false means no internal traversal, so focus moves to the next item.
		return false;
	}


	/**
	 * This methods is called by the system when the focus is removed from this
	 * <CODE>CustomItem</CODE> or from one of its internal modes.
	 *
	 */
	protected void traverseOut() {
	}


	int getType() {
		return TYPE_CUSTOM;
	}

	
	/**
	 * A custom item is its own selection target.
	 */
	Item getSelectedItem() {
		return this;
	}
	
	
	ItemPeer getItemPeer() {
		return fPeer;
	}
	
} // end class CustomItem
