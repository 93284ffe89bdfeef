package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.Event;
import com.ibm.ive.midp.MsgDrawnCommon;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * A hidden <code>DisplayablePeer</code> class that contains a canvas.  
 *
 */
class CanvasPeer
	extends DisplayablePeer
{
	/**
	 * An indication of whether this canvas is being used in the "dumb" full-screen mode.
	 */
	boolean fFullScreen;

	/**
	 * Set when KEY_PRESS/KEY_REPEAT/KEY_RELEASE events should not be sent through keyPressed/Repeated/Released,
	 * when the key is a game key.
	 */
	boolean fSuppressGameKeys;
	
	/** If this is a GameCanvas, this points to it. */
	GameCanvas fGameCanvas;

	/** True if the canvas is a GameCanvas. */
	boolean fIsGameCanvas = false;

	/**
	 * The <code>Graphics</code> object used to paint the canvas.
	 */
	Graphics fCanvasGraphics;
	
	/**
	 * A component containing the "canvas" portion below the title/ticker/commandset area.
	 */
	CanvasComponent fCanvasComponent;

	/**
	 * Display size and input area state saved before the display size is changed in create().
	 */
	int fOriginalDisplayWidth, fOriginalDisplayHeight;
	boolean fOriginalInputAreaStateIsOpen;

	/**
	 * Construct a new instance of this class.
	 * @param display the display that controls this component.
	 * @param peer the canvas of this peer.
	 * @param x the x-coordinate.
	 * @param y the y-coordinate.
	 * @param w the width.
	 * @param h the height.
	 */
	public CanvasPeer(final Display display, final Canvas peer, final int x, final int y, final int w, final int h)
	{
		super(display, peer, x, y, w, h);

		fFullScreen = peer.isFullScreen();	// get initial value from Canvas

		fIsGameCanvas = false;
		fSuppressGameKeys = false;
		if (peer instanceof GameCanvas)
		{
			fIsGameCanvas = true;
			fGameCanvas = (GameCanvas)peer;
			fSuppressGameKeys = peer.isKeySuppressed(fGameCanvas);
		}
	}

	/**
	 * createTicker does nothing if full screen.
	 */
	void createTicker()
	{
		if (!fFullScreen) super.createTicker();
	}
	
	/**
	 * createTitle does nothing if full screen.
	 */
	void createTitle()
	{
		if (!fFullScreen) super.createTitle();
	}
	
	/**
	 * createCommands does nothing if full screen.
	 */
	void createCommands()
	{
		if (!fFullScreen) super.createCommands();
	}

	/**
	 * updateCommandComponent does nothing if full screen.
	 */
	void updateCommandComponent(int type)
	{
		if (fFullScreen) return;

		// The command component is built on the first call, and laid out, and updated on later
		// calls.
		if (fCommandComponent == null) {
			fCommandComponent = new PalmCommandComponent(this);
			layout(true);
		}
		else fCommandComponent.update(type);
	}
	
	/**
	 * createScrollBar does nothing.
	 */
	void createScrollBar()
	{
		// no custom scrollbars
	}

	/**
	 * Tests whether a key code is a game key in which case it is delivered to the hidden peer.
	 * @param keyCode The key code.
	 * @return true if a game key.
	 */
	private boolean isGameKey(int keyCode)
	{
		try {
			// getGameAction throws for key code 0; that case is treated as "not a game key" rather
			// than passed on.
			if (getGameAction(keyCode) != 0) {
				return true;
			}
		}
		catch (IllegalArgumentException e) {
			
		}
		return false;
	}
	
	/**
	 * Handle receipt of KEY_PRESS/KEY_REPEAT/KEY_RELEASE event.
	 */
	void dispatchKeyEvent(final Event event)
	{
		final Canvas canvas = (Canvas)fDisplayable;
		
		//  If a game key notify hidden peer of the key state
		if (fIsGameCanvas && isGameKey(event.fKeyCode)) {
			// The game canvas is told that the key is down on press and repeat, and up on release.
			if ((event.fType == Event.KEY_PRESSED) || (event.fType == Event.KEY_REPEATED)) {
 				canvas.callHiddenKeyDown(fGameCanvas, event.fKeyCode);
			} else if (event.fType == Event.KEY_RELEASED) {
				canvas.callHiddenKeyUp(fGameCanvas, event.fKeyCode);
			}
			
			// if game key suppressed return to prevent delivery
			if (fSuppressGameKeys) {
				// When suppression is set, a game key on a GameCanvas reaches none of keyPressed,
				// keyRepeated or keyReleased.
				return;
			}
		}
				
		// Any other event type is ignored.
		switch (event.fType)
		{
			case Event.KEY_PRESSED:
				canvas.keyPressed(event.fKeyCode);
				break;

			case Event.KEY_REPEATED:
				canvas.keyRepeated(event.fKeyCode);
				break;

			case Event.KEY_RELEASED:
				canvas.keyReleased(event.fKeyCode);
				break;
		}
	}
	
	/**
	 * Overridden to show the media and call showNotify of the associated <code>GameCanvas</code>.
	 */
	void showNotify()
	{
		((Canvas)fDisplayable).fMediaAccessor.showMedia(fContentBounds.x, fContentBounds.y, fContentBounds.width, fContentBounds.height);
		
		if (fIsGameCanvas) {
			((Canvas)fDisplayable).callHiddenShowNotify((GameCanvas)fDisplayable);
		}
	}
	
	/**
	 * Overridden to hide the media and call hideNotify of the associated <code>GameCanvas</code>.
	 */
	void hideNotify()
	{
		((Canvas)fDisplayable).fMediaAccessor.hideMedia();
		
		if (fIsGameCanvas) {
			((Canvas)fDisplayable).callHiddenHideNotify((GameCanvas)fDisplayable);
		}
	}

	/**
	 * Convert a game key constant into a real key code.
	 * @param gameAction A game key constant.
	 * @return The real key code.
	 */
	static int getKeyCode(final int gameAction) 
	{
		switch (gameAction) 
	    {
			case Canvas.UP:
				return -1;
			case Canvas.DOWN:
				return -2;
			case Canvas.LEFT:
				return -3;
			case Canvas.RIGHT:
				return -4;
			case Canvas.FIRE:	
				return -5;
			case Canvas.GAME_A:
				return 65;
			case Canvas.GAME_B:
				return 66;
			case Canvas.GAME_C:
				return 67;
			case Canvas.GAME_D:	
				return 68;
	    }
		// Any value that is not one of the nine game actions is rejected with an exception.
		throw new IllegalArgumentException();
	}
	
	/**
	 * Convert a real key code into a game key constant.
	 * @param keyCode The real key code.
	 * @return the game key constant or zero if not a game key.
	 */
	static int getGameAction(final int keyCode) 
	{
		switch (keyCode) 
	    {
			case -1:
				return Canvas.UP;
			case -2:
				return Canvas.DOWN;
			case -3:
				return Canvas.LEFT;
			case -4:
				return Canvas.RIGHT;
			case -5:
				return Canvas.FIRE;
			// Key code 0 throws instead of returning 0. isGameKey relies on catching this.
			case 0:
				throw new IllegalArgumentException();
			// Upper and lower case letters map to the same action, so
			// getKeyCode(getGameAction(97)) returns 65, not 97.
			case 65:		// 'A'
			case 97:		// 'a'
				return Canvas.GAME_A;
			case 98:		// 'b'
			case 66:		// 'B'
				return Canvas.GAME_B;
			case 67:		// 'C'
			case 99:		// 'c'
				return Canvas.GAME_C;
			case 100:		// 'd'
			case 68:		// 'D'
				return Canvas.GAME_D;
			default:
				return 0;
	    }
	}

	/**
	 * Set the full-screen mode of the canvas.
	 * @param fullScreen true to set the canvas to full-screen.
	 */
	void setFullScreenMode(final boolean fullScreen)
	{
		if (fullScreen == fFullScreen) return;		// no change

		// The flag must be set before the create methods below run, because each of them does
		// nothing while fFullScreen is true.
		fFullScreen = fullScreen;

		if (fullScreen)
		{
			// if full screen mode then get rid of all components other than the canvas
			if (fTitleComponent != null)
			{
				fTitleComponent.dispose();
				// The fields are set to null so that updateCommandComponent and the create methods
				// build new components when full-screen mode is left.
				fTitleComponent = null;
			}

			if (fTickerComponent != null)
			{
				fTickerComponent.dispose();
				fTickerComponent = null;
			}

			if (fCommandComponent != null)
			{
				fCommandComponent.dispose();
				fCommandComponent = null;
			}

			if (fScrollBarComponent != null)
			{
				fScrollBarComponent.dispose();
				fScrollBarComponent = null;
			}
		}
		else
		{
			// activate other components
			createTicker();
			createTitle();
			createCommands();
			createScrollBar();
		}

		// Layout recomputes the content bounds, and getHeight and callPaint depend on those
		// bounds. The canvas itself is painted again over its new area.
		layout(true);
		repaint();
		((Canvas)fDisplayable).repaint();
	}

	/**
	 * Transfer the contents of an image into the frame buffer.
	 * @param image the image to draw.
	 * @param x the left edge of the image.
	 * @param y the top edge of the image.
	 * @param width the width of the clip.
	 * @param height the height of the clip.
	 * @param anchor the alignment anchor.
	 */
	void blit(final Image image, final int x, final int y, final int width, final int height, final int anchor)
	{
		synchronized (Device.gLibraryLock)
		{
			// Nothing is drawn while the canvas is not shown or the image has been disposed. Both
			// checks are made under the library lock.
			if (!fDisplayable.isShown()) return;
			if (image.isDisposed()) return;

			final Graphics g = fCanvasGraphics;

			g.activate();				// activate it

			g.fTranslateX = fContentBounds.x;
			g.fTranslateY = fContentBounds.y;
			g.resetClipRestriction();

			// scale the restricted clip rectangle to the display density
			if (Device.gHighResolution)
			{
				// The restricted clip is reset in unscaled units and must be multiplied to match
				// the high-resolution coordinate system.
				Device.setCoordinateSystem(Device.gDisplayDensity);
				int mult = Device.gDensityMultiplier;
				g.fRestrictedClipX *= mult;
				g.fRestrictedClipY *= mult;
				g.fRestrictedClipWidth *= mult;
				g.fRestrictedClipHeight *= mult;
			}

			g.setClip(x, y, width, height);
			g.drawImage(image, x, y, anchor);
			g.flush();
		}
	}
	
	/**
	 * Call the contents paint method with appropriate settings to the graphics context.
	 */
	void callPaint(int x, int y, int w, int h)
	{
		if (!fDisplayable.isShown()) return;	// hidden

		final Graphics g = fCanvasGraphics;
		
		// tell native drawing routines to direct all drawing to the canvasGraphics Graphics object
		Graphics.gDisplayableIsPainting = true;
		// Native drawing is directed to the canvas Graphics for the duration of the paint.
		Graphics.gActiveGraphicsHandle = g.fHandle;
		
		// default settings
		g.fFont = Font.getDefaultFont();
		// Font, color and stroke are reset on every paint, so settings left by the previous paint
		// do not carry over.
		g.fColor = 0;
		g.fStrokeStyle = Graphics.SOLID;
		
		int width = getWidth();					// width of part visible on screen
		int height = getHeight();				// height of part visible on screen
		int cx = fContentBounds.x;				// left of content
		int cy = fContentBounds.y;				// top of content
		int cw = fContentBounds.width;			// width of content
		int ch = fContentBounds.height;			// height of content

		int oldDensity = 0;
		
		if (Device.gHighResolution)
		{
			// The previous coordinate system is kept so it can be restored at the end of this
			// method.
			oldDensity = Device.setCoordinateSystem(Device.gDisplayDensity);
			int mult = Device.gDensityMultiplier;
			width *= mult;
			height *= mult;
			cx *= mult;
			cy *= mult;
			cw *= mult;
			ch *= mult;
			g.fRestrictedClipX *= mult;
			g.fRestrictedClipY *= mult;
			g.fRestrictedClipWidth *= mult;
			g.fRestrictedClipHeight *= mult;
		}

		g.fTranslateX = cx;
		g.fTranslateY = cy;
		g.restrictClip(cx, cy, cw, ch);	// restrict translated clip to content bounds

		// clip drawing against content bounds with new coordinates
		if (x < 0) { w += x; x = 0; }
		if (y < 0) { h += y; y = 0; }
		if (x + w > width) w = width - x;
		if (y + h > height) h = height - y;
		if (w < 0) w = 0;
		if (h < 0) h = 0;
		// At this point x, y, w and h describe the repaint area in content-relative coordinates,
		// clipped to the visible width and height. For example, x = -5, w = 20, width = 100 gives
		// x = 0, w = 15. The checks at 407 and 408 keep w and h from going negative.
		g.fClipRect.x = x; g.fClipRect.y = y; g.fClipRect.width = w; g.fClipRect.height = h;
		
		// combine repaint rectangle with canvas' graphic context's restrictedClipRect to
		// generate the translated clip rectangle
		x += g.fTranslateX;
		y += g.fTranslateY;
		
		if (x < 0) { w += x; x = 0; }
		if (y < 0) { h += y; y = 0; }
		if (x < g.fRestrictedClipX) { w -= (g.fRestrictedClipX - x); x = g.fRestrictedClipX; }
		if (y < g.fRestrictedClipY) { h -= (g.fRestrictedClipY - y); y = g.fRestrictedClipY; }
		
		// clip to the right & bottom
		w = Math.max(0, Math.min(w, (g.fRestrictedClipX + g.fRestrictedClipWidth) - x));
		h = Math.max(0, Math.min(h, (g.fRestrictedClipY + g.fRestrictedClipHeight) - y));

		g.initGraphics(g.fHandle, x, y, w, h);

		// Exceptions thrown by the application's paint are printed rather than propagated, so the
		// clip reset, the flush and the density restore below still run.
		try
		{
			((Canvas)fDisplayable).paint(g);
		}
		catch (final Exception e)
		{
			// always output a message rather than failing silently.
			System.err.println(MsgDrawnCommon.getString("CanvasPeer.UncaughtExceptionInPaint"));
			e.printStackTrace();
		}

		// restore graphic context to initial default state
		g.resetClipRestriction();

		// flush content area, including non-dirty portions that were not painted
		g.flush(cx, cy, cw, ch);

		// get the drawing context back into the 1x mode if high resolution
		if (Device.gHighResolution)
		{
			// Restoring the coordinate system also means the translation must be reset to the
			// unscaled content origin.
			Device.setCoordinateSystem(oldDensity);
			g.fTranslateX = fContentBounds.x;
			g.fTranslateY = fContentBounds.y;
		}
	}
	
	/**
	 * Get height of displayable.
	 * @return the height of the displayable.
	 */
	int getHeight()
	{
		// In full-screen mode the whole peer height is visible; otherwise only the content area
		// below the title, ticker and commands is visible.
		if (fFullScreen) return fHeight;
		return fContentBounds.height;
	}

	/**
	 * A runnable that paints the entire CanvasPeer but only flushes pixels outside the content area,
	 * allowing the drawing layer to call paintContents separately to update the content.
	 * @return a <code>Runnable</code> instance.
	 */
	Runnable getRepaintRunnable()
	{
		return new Runnable()
		{
			public void run()
			{
				// The runnable may run after the peer has been disposed.
				if (fDisposed) return;				// may be disposed at runtime

				fGraphics.activate();
				fGraphics.fTranslateX = fX;
				fGraphics.fTranslateY = fY;
				fGraphics.setClip(0, 0, fWidth, fHeight);
				fGraphics.setColor(DisplayPeer.COLOR_DISPLAYABLE_BACKGROUND_RGB);
				fGraphics.fillRect(0, 0, fWidth, fHeight);

				if (fTitleComponent != null)
				{
					fTitleComponent.setOriginAndClip(fGraphics);
					fTitleComponent.paint(fGraphics);
				}

				if (fTickerComponent != null)
				{
					fTickerComponent.setOriginAndClip(fGraphics);
					fTickerComponent.paint(fGraphics);
				}

				if (fCommandComponent != null)
				{
					fCommandComponent.setOriginAndClip(fGraphics);
					fCommandComponent.paint(fGraphics);
				}

				if (fContentBounds.y > 0) fGraphics.flush(0, 0, fWidth, fContentBounds.y);

				// For example, content at y 20 with height 140 gives bottomY = 160; with fHeight
				// 180, the last 20 rows are flushed.
				int bottomY = fContentBounds.y + fContentBounds.height;
				if (bottomY < fHeight) fGraphics.flush(0, bottomY, fWidth, fHeight - bottomY);
			}
		};
	}

	/**
	 * Method called to paint the contents of the canvas.  This method requests a repaint
	 * of the canvas.
	 * @param clearBackground unused.
	 * @param flush unused.
	 */
	void paintContents(boolean clearBackground, boolean flush)
	{
		((Canvas)fDisplayable).repaint();
	}

	/**
	 * Layout the contents of the peer.
	 */
	void layoutContents()
	{
		fCanvasComponent.setBounds(fContentBounds.x, fContentBounds.y, fContentBounds.width, fContentBounds.height);
	}
	
	/**
	 * Create the graphics.  Create a double buffer if specified, but never for a
	 * GameCanvas.
	 */
	void createGraphics()
	{
		// create a Graphics object for the command area buffer
		super.createGraphics();

		// create a Graphics object for the canvas
		boolean doubleBuffered = Device.isDoubleBuffered() && !fIsGameCanvas;
		// A GameCanvas is never double-buffered here, even when the device is.
		fCanvasGraphics = Graphics.createGraphics(fDisplayable, doubleBuffered);
	}

	/**
	 * Overridden to superclass only.
	 */
	void createDisplayablePeerOnly()
	{
		// This calls the superclass directly and skips the square-display and input-area changes
		// made in create.
		super.create();
	}
	
	/**
	 * Create the peer.
	 */
	void create()
	{
		// for MIDP 1.0 on Hawkeye devices, use a square display size
		if (Device.gHasHawkeye && AppManager.isMidp10())
		{
			// The original size is saved before it is changed, so that dispose can restore it.
			fOriginalDisplayWidth = Device.getDisplayWidth();
			fOriginalDisplayHeight = Device.getDisplayHeight();

			// use the shorter side in either portrait or landscape mode
			if (Device.isPortraitOrientation())
				Device.setDisplaySize(fOriginalDisplayWidth, fOriginalDisplayWidth);
			else
				Device.setDisplaySize(fOriginalDisplayHeight, fOriginalDisplayHeight);

			// remember the input area state
			fOriginalInputAreaStateIsOpen = Device.getInputAreaShown();

			Device.setInputAreaState(true, false);
		}

		super.create();
	}
	
	/**
	 * Overridden to dispose superclass only.
	 */
	void disposeDisplayablePeerOnly()
	{
		// This calls the superclass directly and skips restoring the display size and input area
		// state.
		super.dispose();
	}
	
	/**
	 * Dispose this peer and its children.
	 */
	void dispose()
	{
		// restore the display size and input area state changed in create()
		if (Device.gHasHawkeye && AppManager.isMidp10())
		{
			// The display size and input area are restored before the superclass disposes the
			// peer.
			Device.setDisplaySize(fOriginalDisplayWidth, fOriginalDisplayHeight);
			Device.setInputAreaState(fOriginalInputAreaStateIsOpen, true);
		}
		
		super.dispose();
		
		if (fCanvasGraphics != null) 
		{
			fCanvasGraphics.dispose();
			fCanvasGraphics = null;
		}
		if (fCanvasComponent != null)
		{
			fCanvasComponent.dispose();
			fCanvasComponent = null;
		}
	}
	
	/**
	 * Creates the contents of the displayable, which is a <code>CanvasComponent</code>.
	 */
	void createContents()
 	{
 		fCanvasComponent = new CanvasComponent(this);
 	}

	/**
	 * Get the x location, taking into account content bounds, of a sub-component.
	 * @param component a peer contained in this component.
	 * @param x the x screen coordinate.
	 * @return the component-relative x location.
	 */
	int getComponentX(Component component, int x)
	{
		// Coordinates in the canvas component are relative to the content origin. For example,
		// with content at (0, 20), the screen point (50, 100) becomes (50, 80).
		if (component == fCanvasComponent)	// content area is relative to content bounds
			return x - fContentBounds.x;
		return super.getComponentX(component, x);
	}

	/**
	 * Get the y location, taking into account content bounds, of a sub-component.
	 * @param component a peer contained in this component.
	 * @param y the y screen coordinate.
	 * @return the component-relative y location.
	 */
	int getComponentY(Component component, int y)
	{
		if (component == fCanvasComponent)	// content area is relative to content bounds
			return y - fContentBounds.y;
		return super.getComponentY(component, y);
	}

	/**
	 * Finds the peer containing the x,y location.
	 * @param x the x postion.
	 * @param y the y postion.
	 * @return the peer or <code>null</code>.
	 */
	DisplayableComponent getPeer(final int x, final int y)
	{
		// The canvas component is checked before the other components, so it wins where they
		// overlap. It must already exist, having been made by createContents.
		if (fCanvasComponent.contains(x, y)) return fCanvasComponent;
		return super.getPeer(x, y);
	}
}
