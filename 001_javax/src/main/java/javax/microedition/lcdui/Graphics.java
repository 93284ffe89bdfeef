package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.Rectangle;

/**
 * The <code>Graphics</code> 
 * class is used for rendering. 
 * <p>
 * Methods exist for drawing shapes and text
 * and for copying rectangular regions.
 * <p>
 * The origin (0,0) of the coordinate system is placed at the top-left corner 
 * of a device's display. Positive X values are to the right and positive Y
 * are below (i.e., the positive X axis points from left to right and the 
 * positive Y axis from top to bottom).
 * All coordinates are integers.
 *
 * <h3>Clipping Region</h3>
 * <p>Drawing operations must be limited to a rectangular clipping region in
 * the current <code>Graphics</code> context. Clipping can be
 * limited further by using the <code>setClip</code> and <code>clipRect</code> methods. </p>
 * <p>
 * The current clipping region is returned by
 * <code>getClipX</code>, <code>getClipY</code>,
 * <code>getClipWidth</code>, and <code>getClipHeight</code>
 * methods.
 * The clipping region applied to the drawable cannot be extended beyond the
 * restricted clip rectangle. Any attempt to do so will result
 * in the new region being silently clipped to the restricted region.
 *
 * <h3>Colors</h3>
 * <p>
 * Drawing operations on a color display use the current color.
 * The foreground color is set via <code>setColor</code>.
 *
 * <h3>Stroke Style</h3>
 * <p>
 * The stroke style
 * is applied to the drawing of all geometric figures--line, rectangle, and
 * arc--and are specified using <code>SOLID</code> or <code>DOTTED</code>
 * enumerated fields.
 * <p>
 * The <code>setStrokeStyle</code> method
 * sets the stroke style used for these primitives. The current stroke style can be
 * retrieved from the <code>Graphics</code> context by calling
 * <code>getStrokeStyle</code>.
 *
 * <h3>Text</h3>
 * <p>Text drawing requires a font, anchor point and color.</p>
 * <p>
 * The anchor point is used to align the text ink of your string to the
 * X and Y coordinates you supply. Text is drawn in the current color and
 * with the specified font.  The x,y position is interpreted based on the value
 * of the <i>anchor</i> parameter in the call.
 * </p><p>
 * The <i>anchor</i> parameter constants can be bitwise-ORed to combine their
 * effects.
 * </p>
 * <p>
 * When the anchor point is specified as <code>LEFT</code> <b>and</b>
 * <code>TOP</code>, then the string's origin is the upper left-hand corner.
 * When <code>RIGHT</code> <b>and</b> <code>BOTTOM</code> are combined, then
 * the meaning of x and y is changed to the opposite corner point. For
 * example, when <code>RIGHT</code> <b>and</b><code>BOTTOM</code> are
 * specified, the (x,y) pair identifies the lower, right corner of the text.
 * <code>BASELINE</code> refers to the baseline of the text.
 * </p><p>
 * <code>HCENTER</code> and <code>VCENTER</code> indicate that the specified
 * (x,y) pair identifies the center point in the horizontal and vertical
 * dimension, respectively.
 * </p><p>
 * Horizontal and vertical anchor point specifications
 * can be combined.  <code>TOP</code> and <code>BASELINE</code>
 * are mutually exclusive as baseline specifies the vertical
 * dimension of the anchor point in the context of a particular string.
 * </p>
 *
 * <H2>Threads Safety</H2>
 * <p>
 * Graphics that may be used from threads other than the event thread are
 * <code>GraphicsThreadsafe</code> instances. Their drawing methods are
 * synchronized on <code>Device.gLibraryLock</code> and do nothing once
 * <code>isDisposed()</code> reports that the destination is gone:
 * </p>
 * <confcode>
 * synchronized(Device.gLibraryLock) {
 *   if (isDisposed()) { return; }
 *   // Remainder of code. 
 * }
 * </confcode>
 */
public class Graphics {

	/**
	 * Native drawing handle. A value of zero marks the context as disposed, which
	 * GraphicsThreadsafe checks before every drawing call.
	 */
	int fHandle;
	/**
	 * Accumulated origin offset. It is added to caller coordinates before the clip is clamped and
	 * before copyArea positions its destination.
	 */
	int fTranslateX;
	int fTranslateY;
	int fStrokeStyle;
	/**
	 * Packed as 0x00RRGGBB. The component and gray getters read it back by masking and shifting.
	 */
	int fColor;
	
	Font fFont;
	/**
	 * On-screen window that flush copies to. It is only set when fDoubleBuffered is true;
	 * otherwise it stays zero.
	 */
	int fDisplayHandle;
	/**
	 * Selects the flush path, and decides whether setPalmDrawWindow replaces fHandle or
	 * fDisplayHandle.
	 */
	boolean fDoubleBuffered;

	/* The following constants are the horizontal and vertical values for anchor points */
	/* defined by the MIDP specification.                                               */
	
	/**
	 * Indicates horizontally centered to
	 * its location.
	 */
	public final static int HCENTER =  0x01; // 0b00000001;

	/**
	 * Indicates vertically centered to its location.
	 */
	public final static int VCENTER = 0x02; //0b00000010;

	/**
	 * Indicates pointing left of its
	 * location. 
	 */
	public final static int LEFT = 4; //0b00000100;

	/**
	 * Indicates pointing right of its
	 * location.
	 */
	public final static int RIGHT = 8; //0b00001000; 

	/**
	 * Indicates pointing top of its
	 * location.
	 */
	public final static int TOP = 16; //0b00010000;

	/**
	 * Indicates pointing bottom of
	 * its location.
	 */
	public final static int BOTTOM = 32; //0b00100000;

	/**
	 * Indicates that the y
	 * specifies the baseline of a line of text.
	 */
	public final static int BASELINE = 64; // 0b01000000;

	/**
	 * Used to specify the <i>stroke style</i> (see
	 * above) for drawing operations.
	 */
	public final static int DOTTED = 1;

	/**
	 * Used to specify the <i>stroke style</i> (see
	 * above) for drawing operations.
	 */
	public final static int SOLID = 0;

	/**
	 * 0x10 | 0x04 = 0x14.
	 */
	static final int TOP_LEFT = TOP | LEFT; //0b00010100 Combination of TOP and LEFT.

	/**
	 * 0x10 | 0x20 | 0x40 = 0x70. VCENTER is not part of this mask, so a text anchor whose only
	 * vertical flag is VCENTER is rejected.
	 */
	static final int VERTICAL_FLAGS_STRING = TOP | BOTTOM | BASELINE;  //0b01110000 These are the text related vertical flags. 

	/**
	 * 0x01 | 0x04 | 0x08 = 0x0D. Both anchor checks require at least one of these bits.
	 */
	static final int HORIZONTAL_FLAGS = LEFT | HCENTER | RIGHT; //0b00001101 These are the horizontal anchor point flags.

	/**
	 * 0x02 | 0x10 | 0x20 = 0x32. BASELINE is not part of this mask, so it cannot serve as the
	 * vertical part of an image anchor.
	 */
	static final int VERTICAL_FLAGS_IMAGE = VCENTER | TOP | BOTTOM; //0b00110010 These are the image related vertical flags.
	
	// The portion of the Displayable that can be drawn to
	int fRestrictedClipX;
	/**
	 * The restricted rectangle is in device coordinates, after translation. setClip and clipRect
	 * clamp the native clip to it, but they never change fClipRect to match.
	 */
	int fRestrictedClipY;
	int fRestrictedClipWidth;
	int fRestrictedClipHeight;
	
	/**
	 * Clip as the caller sees it, in translated coordinates. translate shifts it and the getClip
	 * methods return it unclamped. It starts out covering the whole display.
	 */
	Rectangle fClipRect = new Rectangle(0 /*x*/,
			                            0 /*y*/,
	                                    Device.getDisplayWidth() /*width*/,
	                                    Device.getDisplayHeight() /*height*/);

	/**
	 * Set by activate and cleared by flush. While it is true, GraphicsThreadsafe.restoreContext
	 * hands the native context back to the previous window.
	 */
	static boolean gDisplayableIsPainting = false;
	/**
	 * Handle currently selected in the native layer. setContext(false) skips the native call when
	 * this already equals fHandle.
	 */
	static int gActiveGraphicsHandle = 0;

	native void initGraphics(int aWindow, int width, int height, int strokeStyle, int color);
	/**
	 * This method is called in response to initial drawing of a
	 * <code>Displayable</code> or content scrolling.
	 *
	 * @param aWindow The native window handle.
	 * @param aFont The native font handle.
	 */
	native void activateImpl(int aWindow, int aFont);

	/**
	 * Intended for native implementation in Hand-held platforms
	 */
	native void copyAreaImpl(int x_src, int y_src, int width, int height, int x_dest, int y_dest);
	native void drawImageImpl(Image image, int x, int y, int anchor);

	/**
	 * Intended for platform-specific native implementation where
	 * specific parameters give an idea on how to best render text
	 * on the various Hand-held platforms.
	 * 
	 */
	final native void drawStringImpl(String str, int x, int y, int anchor, int font, boolean underLined);
	native void setClipRectImpl(int x, int y, int width, int height);
	native void setFontImpl(int aFont);

	/**
	 * Leaves fHandle at zero and every other field at its default; subclasses fill them in.
	 */
	Graphics() {
	}
	
	/**
	 * fHandle and fFont must be assigned before setColor runs. The GraphicsThreadsafe override of
	 * setColor pushes the handle and the font handle to the native layer.
	 */
	Graphics (int aOffscreenHandle) { 

		fHandle = aOffscreenHandle;
		fStrokeStyle = Graphics.SOLID;
		fFont = Font.getDefaultFont();
		fTranslateX=fTranslateY=0;
		setColor(0);   // Defaults to black
		resetClipRestriction();
	}

	/**
	 * Draws straight into the display's on-screen form window, without double buffering.
	 */
	Graphics(Displayable aDisplayable) {
		this(DisplayPeer.getFormWindow(aDisplayable.getDisplay().fPeer.fOnScreenForm));
	}
	
	/**
	 * Creates a Graphics object
	 * @return A Graphics object for either OnGUI or OffGUI graphics
	 */
	static Graphics createGraphics(Displayable aDisplayable, boolean aOffGuiGraphics) {
		// Drawing goes to the display's off-screen window. The on-screen form window is kept so
		// that flush can copy the result to it.
		if (aOffGuiGraphics) { // Double buffering
			Graphics g = new Graphics(aDisplayable.fPeer.fDisplay.fPeer.fOffScreenWindow);
			g.fDisplayHandle = DisplayPeer.getFormWindow(aDisplayable.fPeer.fDisplay.fPeer.fOnScreenForm);
			g.fDoubleBuffered = true;
			return g;
		} else {
			return new Graphics(aDisplayable);
		}
	}
	
	/**
	 * This method is called in response to initial drawing of a
	 * <code>Displayable</code> or content scrolling.
	 */
	void activate() {
		// Recording this handle as active lets later setContext(false) calls on the same handle
		// skip reselecting it.
		gDisplayableIsPainting = true;
		gActiveGraphicsHandle = fHandle;
		activateImpl(fHandle, fFont.fHandle);
		// In high-resolution mode the device coordinate system is switched while this Displayable
		// is being painted.
		if (Device.gHighResolution) {
			Device.setCoordinateSystem(Device.K_COORDINATES_STANDARD);
		}
	}
	
	// Called when the underlying drawable window has been destroyed or the contents of the
	// Graphics has been transferred to another Graphics.
	void dispose() {
		// Only the handle is cleared. Later thread-safe calls see zero and return without drawing.
		fHandle = 0;
	}
	
	
	/**
	 * Intersects the current clip with the rectangle specified by the given coordinates.
	 * Rendering operations have no effect outside of the clipping region.
	 * @param x The x coordinate of the rectangle to intersect the clip with.
	 * @param y The y coordinate of the rectangle to intersect the clip with.
	 * @param width The width of the rectangle to intersect the clip with. 
	 * @param height The height of the rectangle to intersect the clip with.
	 */
	public void clipRect(int x, int y, int width, int height) {
		// The intersection is taken in translated coordinates and stored. The result is then moved
		// to device coordinates and clamped for the native call only.
		fClipRect = fClipRect.intersection(new Rectangle(x, y, width, height));
		x = fTranslateX + fClipRect.x; y = fTranslateY + fClipRect.y; width = fClipRect.width; height = fClipRect.height;

		// Negative origins are cut at zero and the lost part is taken off the size. For example, x
		// = -4 with width 20 becomes x = 0 with width 16.
		if (x < 0) { width +=x; x=0; } 
		if (y < 0) { height +=y; y=0; } 
		if (x < fRestrictedClipX) { 
			width -= ((fRestrictedClipX- x));
			x = fRestrictedClipX;
		}
		if (y < fRestrictedClipY) {
			height -= ((fRestrictedClipY - y));
			y = fRestrictedClipY;
		}

		// The size is capped at the restricted right and bottom edges and floored at zero. For a
		// restricted rectangle (10, 10, 100, 50) and x = 120, the cap is 110 - 120 = -10, so the
		// width becomes 0 rather than a negative value.
		width = Math.max(0,Math.min(width, fRestrictedClipX + fRestrictedClipWidth - x));
		height = Math.max(0,Math.min(height, fRestrictedClipY + fRestrictedClipHeight - y));

		setClipRectImpl(x, y, width, height);
	}



	/**
	 * Copies the contents of a rectangular area of this graphics context to the
	 * destination positioned by the anchor point.
	 * @param x_src      The X coordinate of the source area.
	 * @param y_src      The Y coordinate of the source area.
	 * @param width      The width of the source area.
	 * @param height     The height of the source area.
	 * @param x_dest     The X coordinate of the destination anchor point.
	 * @param y_dest     The Y coordinate of the destination anchor point.
	 * @param anchor     The anchor point for positioning the copied area relative to the destination.
	 */
	public void copyArea(int x_src, int y_src, int width, int height, int x_dest, int y_dest, int anchor) {
		// In this class hasDisplayDestination always returns true, so this method gets past the
		// check only through an override that returns false, such as an image-backed
		// GraphicsThreadsafe.
		if (hasDisplayDestination()) {
			throw new IllegalStateException();
		} else if (fTranslateX + x_src < 0 || fTranslateY + y_src < 0) {
			throw new IllegalArgumentException();
		} else if (fTranslateX + x_src + width > getWidth()|| fTranslateY + y_src + height> getHeight()) {
			throw new IllegalArgumentException();
		}

		// An anchor of 0 passes unchanged. With no flag set, neither adjustment below applies, so
		// it behaves as top-left.
		anchor = checkAnchorForImage(anchor);
		int posX = fTranslateX + x_dest;
		int posY = fTranslateY + y_dest;


		// HCENTER wins over RIGHT if both are set. Integer division truncates: a width of 7 moves
		// posX left by 3.
		if ((anchor & HCENTER) != 0) {
			posX -= width / 2;
		} else if ((anchor & RIGHT) != 0) {
			posX -= width;           // Subtract width for a RIGHT point
		}
		
		// VCENTER wins over BOTTOM if both are set. A height of 9 moves posY up by 4.
		if ((anchor & VCENTER) != 0) {  
			posY -= (height/2);
		} else if ((anchor & BOTTOM) != 0) {
			posY -= height;
		}

		copyAreaImpl(fTranslateX + x_src, fTranslateY + y_src, width, height, posX, posY);
	}
	
	/** 
	 * Returns the height of the current drawing buffer in pixels.
	 * @return The current drawing buffer's height in pixels.
	 */
	int getHeight() {
		return Device.getDisplayHeight();
	}

	/** 
	 * Returns the width of the current drawing buffer in pixels.
	 * @return The current drawing buffer's width in pixels.
	 */
	int getWidth() {
		return Device.getDisplayWidth();
	}
	
	
	/**
	 * Draws the outline of a circular or elliptical arc covering the specified rectangle. <br>
	 * The <code>x</code> and <code>y</code> coordinates are relative to this graphic's origin and specify the upper left corner of the arc's bounding rectangle. The <code>width</code> and <code>height</code> are the arc's horizontal and vertical diameters.<br>
	 * The <code>startAngle</code> parameter specifies the starting angle, measured in degrees. <br>
	 * The <code>arcAngle</code> parameter specifies the relative angle measured in degrees from the start angle. <br>
	 * The arc covers the angular range [ <code>startAngle</code> , <code>startAngle</code> + <code>arcAngle</code> ]. <br>
	 * The angles are interpreted such that 0 degrees is at the 3 o'clock position. A positive value indicates a counter-clockwise rotation while a negative value indicates a clockwise rotation (i.e.,  thecoordiante system is the one with the origin at the upper left of the arc bounding circle).<br>
	 * The center of the arc is the center of the rectangle whose origin is (<code>x</code>, <code>y</code>) and whose size is specified by the width and height arguments.  If the angular range specifies a termination point that is not an integral multiple of 90 degrees, the end point is determined by the following computation:
	 * xEnd = xCenter + (cos(toRadians(arcAngle)) * width)yEnd = yCenter -(sin(toRadians(arcAngle)) * height)<br>
	 * The area effected by the draw operation is the bounding rectangle <br>
	 * (x,y) to (x + width, y + height) inclusive.<br> 
	 * 
	 * @param x The x coordinate of the upper-left corner of the arc to be drawn.
	 * @param y The y coordinate of the upper-left corner of the arc to be drawn.
	 * @param width The width of the arc to be drawn.
	 * @param height The height of the arc to be drawn.
	 * @param startAngle The beginning angle.
	 * @param endAngle The angular extent of the arc, relative to the start angle.
	 */
	public native void drawArc(int x, int y, int width, int height, int startAngle, int endAngle) ;
	/**
	 * Draws the specified character using the current font and color.
	 * The character is drawn in a rectangle, located so that the <code>x</code> and <code>y</code>
	 * parameters and the value of <code>anchor</code> produce the same bounding
	 * box as referred to in
	 * {@link #drawString(String, int, int, int) <code>drawString</code>}.
	 * @param ch the character to be drawn
	 * @param x the x coordinate of the anchor point
	 * @param y the y coordinate of the anchor point
	 * @param anchor the anchor point for alignment of the image to be drawn
	 * @exception  java.lang.IllegalArgumentException  if <code>anchor</code> is not a legal value.
	 * @see #drawString(String, int, int, int)
	 */
	public void drawChar(char ch, int x, int y, int anchor) {
		drawString(String.valueOf(ch), x, y, anchor);
	}

	/**
	 * Draws the specified characters using the current font and color.
	 * The characters are drawn in a rectangle, located so that the <code>x</code> and <code>y</code>
	 * parameters and the value of <code>anchor</code> produce the same bounding
	 * box as referred to in
	 * {@link #drawString(String, int, int, int) <code>drawString</code>}.
	 * @param chars the characters to be drawn
	 * @param offset the start offset in the data
	 * @param length the number of characters to be drawn
	 * @param x the x coordinate  of the anchor point
	 * @param y the y coordinate  of the anchor point
	 * @param anchor the anchor point for alignment of the image to be drawn
	 * @throws java.lang.NullPointerException if <code>chars</code> is <code>null</code>.
	 * @throws <code>java.lang.ArrayIndexOutOfBoundsException</code> if <code>(offset < 0) || (length < 0) || ((offset+length) > chars.length)</code>.
	 * @exception  java.lang.IllegalArgumentException  if <code>anchor</code> is not a legal value.
	 * @see #drawString(String, int, int, int)
	 */
	public void drawChars(char[] chars, int offset, int length, int x, int y, int anchor) {
		// Checks run before the String is built, so a null array or bad range never reaches the
		// String constructor.
		if (chars == null) {
			throw new NullPointerException();
		} else if ( (offset < 0) || (length < 0) || ((offset + length) > chars.length) ) {
			throw new ArrayIndexOutOfBoundsException();
		}

		/* convert character array to String */
		String textToDraw = new String(chars, offset, length);
		drawString(textToDraw, x, y, anchor);
	}

	/**
	 * Draws the specified image by using the anchor point.  The image can be drawn in different
	 * positions relative to the anchor point by passing the appropriate position constant described
	 * above.
	 * <p>
	 * If the source image contains transparent pixels, the corresponding pixels
	 * in the destination image must be left untouched.
	 * If the source image contains partially transparent pixels, a compositing 
	 * operation must be performed pixel by pixel using the alpha component as a mask.  If the
	 * <code>Graphics</code> is destined for a screen, the source image can be dithered to
	 * approximate transparency if desired.
	 *
	 * @param image The Image to be drawn.
	 * @param x The x coordinate of the anchor point.
	 * @param y The y coordinate of the anchor point.
	 * @param anchor The anchor point for positioning the region to be drawn relative to the destination.
	 * @exception  java.lang.IllegalArgumentException  if <code>anchor</code> is not a legal value.
	 */
	public native void drawImage(Image image, int x, int y, int anchor);
	
	/**
	 * Draws the line specified by the end points (x1,y1) and (x2,y2) in the current color.
	 *
	 * @param x1 The x coordinate of the start of the line.
	 * @param y1 The y coordinate of the start of the line.
	 * @param x2 The x coordinate of the end of the line.
	 * @param y2 The y coordinate of the end of the line.
	 */
	public native void drawLine(int x1, int y1, int x2, int y2);
	static native void winDrawLine(int x1, int y1, int x2, int y2);
	static native void winEraseLine(int x1, int y1, int x2, int y2);

	/**
	 * Draws the outline of the specified rectangle using the current color and stroke style.
	 * <br>The resulting rectangle will cover an area
	 * <code>(width + 1)</code> pixels wide by <code>(height + 1)</code>
	 * pixels tall.
	 * @param x The x coordinate of the rectangle to be drawn.
	 * @param y The y coordinate of the rectangle to be drawn.
	 * @param width The width of the rectangle to be drawn.
	 * @param height The height of the rectangle to be drawn.
	 */
	public native void drawRect(int x, int y, int width, int height);

	/**
	 * Copies a region of an image and then renders it at the coordinate (<code>x_dest</code>, <code>y_dest</code>) in this graphics context under the control of a transform and anchor point.  Portions of the source image outside the region pointed to by the source rectangle are ignored.
	 *
	 * @param image The specified source image.
	 * @param x_src The <code>x</code> coordinate of the region.
	 * @param y_src The <code>y</code> coordinate of the region.
	 * @param width The width of the region.
	 * @param height The height of the region.
	 * @param transform The transform to apply to the region before drawing, in the range 0-7.
	 * @param x_dest The <code>x</code> coordinate where the region is to be anchored on the destination.
	 * @param y_dest The <code>y</code> coordinate	where the region is to be anchored on the destination.
	 * @param anchor The anchor point for positioning the region to be drawn relative to the destination.
	 */
	public void drawRegion(Image image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		// The order of checks decides which exception is thrown: null first, then drawing an image
		// onto its own destination, then source bounds, then a transform outside 0-7.
		if (image == null) {
			throw new NullPointerException();
		} else if (image.hasSameDestination(this)) {
  			throw new IllegalArgumentException();
		} else if (x_src < 0 || y_src < 0) {
			throw new IllegalArgumentException();
		} else if (x_src + width > image.getWidth() || y_src + height > image.getHeight()) {
			throw new IllegalArgumentException();
		} else if (transform < 0 || transform > 7) {
			throw new IllegalArgumentException();
		}

		// The anchor is validated before the temporary image is created, so an illegal anchor
		// throws without allocating anything.
		anchor = checkAnchorForImage(anchor);
		Image transformedImage = Image.createImage(image, x_src, y_src, width, height, transform);
		// If the region cannot be created, nothing is drawn and no exception is thrown.
		if (transformedImage == null)
			return;

		drawImage(transformedImage, x_dest, y_dest, anchor);
		// The temporary image belongs to this call and is disposed as soon as it has been drawn;
		// the whole untransformed image comes back as the caller's own, which is kept.
		if (transformedImage != image)
			transformedImage.dispose(); // all handles are freed now
	}	



	/**
	 * Render the array of RGB data into this <code>Graphics</code> context
	 * in the specified region.
	 * 
	 * <p>
	 * The <code>scanlength</code> argument specifies the relative offset within the array between
	 * the corresponding pixels of consecutive rows.
	 * </p><p>
	 * The pixels in the region are rendered into this Graphics context in exactly
	 * the same fashion as if the pixels had been first put into an Image
	 * object via {@link Image#createRGBImage(int[], int, int,
	 * boolean) <code>Image.createRGBImage</code>} and 
	 * then copied via the {@link #drawImage(Image, int, int, int)
	 * <code>drawImage</code>} method.
	 * </p><p>
	 * If <code>processAlpha</code> is <code>true</code>, the <code>rgbData</code>
	 * array contains ARGB component data.
	 * The most significant byte of each integer is the alpha component,
	 * followed from most to least significant by the red, green, and blue color
	 * components.
	 * </p><p>
	 * If <code>processAlpha</code> is <code>false</code>, the <code>rgbData</code>      
	 * array contains RGB component data (in the red, green and blue locations).
	 *</p>
	 * @param rgbData An array of ARGB or RGB pixels in the format <code>0x00RRGGBB</code> or <code>0xAARRGGBB</code>.
	 * @param offset The index into the array of the first pixel to be drawn.
	 * @param scanlength The relative offset in the array between corresponding pixels
	 *        in consecutive rows in the array.
	 * @param  x      the horizontal position of the region in the canvas to be set.
	 * @param  y      the vertical position of the region in the canvas to be set.
	 * @param  width  the width of the region.
	 * @param  height  the height of the region.
	 * @param  processAlpha  <code>true</code> if <code>rgbData</code> has an alpha channel, otherwise <code>false</code>. 
	 * @throws java.lang.ArrayIndexOutOfBoundsException If the requested region falls outside the bounds of the array.
	 */
	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
		// Negative sizes throw ArrayIndexOutOfBoundsException, not IllegalArgumentException. An
		// empty region returns before the offset is checked, so a bad offset with zero width or
		// height is not an error.
		if (rgbData == null) {	
			throw new NullPointerException();
		} else if ( (width < 0) || (height < 0) ) {
			throw new ArrayIndexOutOfBoundsException();
		} else if (width == 0 || height == 0) {
			return;
		} else if (offset < 0 || offset > rgbData.length) {
			throw new ArrayIndexOutOfBoundsException();
		}

		// Check the scan lines read: the first starts at offset and the last at lastRow, each
		// reading width values. For 15 values, scanlength 10, width 5 and height 2 they are 0 and 10.
		int lastRow = offset + (height - 1) * scanlength;
		if (Math.min(offset, lastRow) < 0 || Math.max(offset, lastRow) + width > rgbData.length) {
			throw new ArrayIndexOutOfBoundsException();
		}
		// Rows are packed back to back, so the temporary image's scan length equals width whatever
		// scanlength was.
		int[] newRgb = new int[width * height];
		int offsetNew = 0;

		for (int i = 0; i < height; i++) { // For each scan line
			System.arraycopy(rgbData, offset, newRgb, offsetNew, width);
			offset+=scanlength;
			offsetNew+=width;
		}

		// Now draw the image

		Image image = Image.createRGBImage(newRgb, width, height, processAlpha);
		// drawImage applies the translation, and anchor 0 places the image's top-left corner at
		// that point.
		drawImage(image, x, y, 0);
		image.dispose(); // all handles are disposed
	}

	

	/**
	 * Draws the outline of the specified rounded corner rectangle using the current color.
	 *
	 * @param x The x coordinate of the rectangle to be drawn.
	 * @param y The y coordinate of the rectangle to be drawn.
	 * @param width The width of the rectangle to be drawn.
	 * @param height The height of the rectangle to be drawn.
	 * @param arcWidth The horizontal diameter of the arc at the four corners.
	 * @param arcHeight The vertical diameter of the arc at the four corners.
	 */

	public native void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);
	
	native void drawPlatformRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

	/**
	 * Draws the specified <code>String</code> using the current color and font.
	 *
	 * @param str The String to be drawn.
	 * @param x The x coordinate of the anchor point.
	 * @param y The y coordinate of the anchor point.
	 * @param anchor The anchor point for text positioning.
	 * @exception  java.lang.IllegalArgumentException  if <code>anchor</code> is not a legal value.
	 */
	public void drawString(String str, int x, int y, int anchor) {	
		// An empty string returns before the anchor check, so an illegal anchor is not reported
		// for "". A null string throws NullPointerException from length().
		if (str.length() == 0)
			return;
		anchor = checkAnchorForString(anchor);
		// The underline state is read from the current font on every call.
		drawStringImpl(str, x, y, anchor, fFont.fHandle, fFont.isUnderlined());
	}

	/**
	 * Draws the specified String using the current font and color,
	 * positioned by the given anchor.
	 * Tabs are expanded to 20 pixel multiples.
	 * @param str the String to be drawn
	 * @param x the x coordinate of the anchor point
	 * @param y the y coordinate of the anchor point
	 * @param anchor the anchor point for text positioning
	 * @see #drawString
	 */
	void drawStringWithTabExpansion(String str, int x, int y, int anchor) {
		// The anchor is not validated on this path.
		boolean underlined = fFont.isUnderlined();
		int startIndex = 0;
		int indexOfTab = str.indexOf('\t');
		// Without a tab, the whole string is drawn in one native call at x.
		if (indexOfTab == -1) {
			drawStringImpl(str, x, y, anchor, fFont.fHandle, underlined);
			return;
		}
		int xDrawPosition = x;
		int tabStopsHit = 0;
		while (indexOfTab != -1) {
			// First write out the substring up to the tab
			String sub = str.substring(startIndex, indexOfTab);
			// Each segment between tabs is drawn at the current tab position. Consecutive tabs
			// produce empty segments.
			drawStringImpl(sub, xDrawPosition, y, anchor, fFont.fHandle, underlined);
			startIndex = indexOfTab + 1; // get beyond the tab
			// A trailing tab ends drawing once the text before it has been drawn.
			if (startIndex == str.length()) // Return if at end
				return; 
			// Find out how many tab stops were hit, adding one for the tab itself
			tabStopsHit += ((fFont.getStringWidth(sub)) / 20) + 1;
			// Each segment advances by its width in whole 20-pixel stops plus one stop for the
			// tab. For "ab\tc" where "ab" is 13 pixels wide, 13/20 + 1 = 1 stop, so "c" is drawn
			// at x + 20. An empty segment adds exactly one stop.
			xDrawPosition = x + (tabStopsHit * 20);
			indexOfTab = str.indexOf('\t', startIndex);
		}
		drawStringImpl(str.substring(startIndex), xDrawPosition, y, anchor, fFont.fHandle, underlined);
	}

	/**
	 * Draws the specified substring using the current color and font.
	 *
	 * @param str The String containing the substring to be drawn.
	 * @param offset The index into the String of the first character to be drawn.
	 * @param len The number of characters to be drawn.
	 * @param x The x coordinate of the anchor point.
	 * @param y The y coordinate of the anchor point.
	 * @param anchor The anchor point for text positioning.
	 * @exception  java.lang.IllegalArgumentException  if <code>anchor</code> is not a legal value.
	 */
	public void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {
		// Out-of-range arguments throw StringIndexOutOfBoundsException. A len of 0 yields "",
		// which drawString then ignores.
		if (str == null) {
			throw new NullPointerException();
		} else if ((offset < 0) || (len < 0) || ((offset + len) > str.length())) {
			throw new StringIndexOutOfBoundsException();
		}

		drawString(str.substring(offset, offset + len), x, y, anchor);
	}


	/**
	 * Fills the specified arc including its interior using the current color.
	 * The resulting arc will cover an area <code>(width + 1)</code> pixels wide by <code>(height + 1)</code> pixels tall.
	 *
	 * @param x The x coordinate of the arc to be filled.
	 * @param y The y coordinate of the arc to be filled.
	 * @param width The width of the arc to be filled.
	 * @param height The height of the arc to be filled.
	 * @param startAngle The beginning angle.
	 * @param endAngle The angular extent of the arc, relative to the start angle.
	 */

	public native void fillArc(int x, int y, int width, int height, int startAngle, int endAngle);
	
	/** 
	 * Fills the specified rectangle using the current color.
	 *
	 * @param x The x coordinate of the rectangle to be filled.
	 * @param y The y coordinate of the rectangle to be filled.
	 * @param width The width of the rectangle to be filled.
	 * @param height The height of the rectangle to be filled.
	 */
	public native void fillRect(int x, int y, int width, int height);


	/** 
	 * Fills the specified rounded rectangle using the current color.
	 *
	 * @param x The x coordinate of the rounded rectangle to be filled.
	 * @param y The y coordinate of the rounded rectangle to be filled.
	 * @param width The width of the rounded rectangle to be filled.
	 * @param height The height of the rounded rectangle to be filled.
	 * @param arcWidth The horizontal diameter of the arc at the four corners.
	 * @param arcHeight The vertical diameter of the arc at the four corners.
	 */
	public native void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

	
	native void fillPlatformRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

	/**
	 * Draws a filled triangle using the current color.
	 * 
	 * @param x1 The X coordinate of the first vertex
	 * @param y1 The Y coordinate of the first vertex
	 * @param x2 The X coordinate of the second vertex
	 * @param y2 The Y coordinate of the second vertex
	 * @param x3 The X coordinate of the third vertex
	 * @param y3 The Y coordinate of the third vertex
	 */
	public native void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);
	
	/**
	 * Intended for native implementation to update the screen 
	 * with the current content of the off-screen buffer.
	 */
	native void flushImpl(int x, int y, int width, int height);
	
	/**
	 * Updates the physical screen with the current off-screen buffer. 
	 * @param x The left coordinate of the rectangle to be updated.
	 * @param y The top coordinate of the rectangle to be updated
	 * @param width The width of the rectangle to be updated.
	 * @param height The height of the rectangle to be updated.
	 */
	void flush(int x, int y, int width, int height) {

		// Only a double-buffered context has off-screen content to copy to the screen.
		if (fDoubleBuffered) {
			flushImpl(x, y, width, height);
		} else { // When no double buffering
			// Without double buffering, the clip and color are reset to full-screen defaults
			// instead, ready for the next painter.
			setClip(0, 0, Device.getPhysicalWidth(), Device.getPhysicalHeight());
			setColor(DisplayPeer.COLOR_FOREGROUND_RGB);
		}	
		// Cleared on both paths, so thread-safe calls stop restoring the previous window once
		// painting ends.
		gDisplayableIsPainting = false;
	}

	void flush() {
		flush(0,0, Device.getPhysicalWidth(), Device.getPhysicalHeight());
	}

	void flush(Rectangle clipRect) {
		flush(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
	}

	/**
	 * Gets the height of the current clipping area.
	 * @return The height of the current clipping area.
	 */
	public int getClipHeight() {
		// The clip getters return the clip as set or intersected, in translated coordinates, not
		// the clamped rectangle given to the native layer.
		return fClipRect.height;
	}

	/**
	 * Gets the width of the current clipping area.
	 * @return The width of the current clipping area.
	 */
	public int getClipWidth() {
		return fClipRect.width;
	}

	/**
	 * Gets the x coordinate of the current clipping area.
	 * @return The x coordinate of the current clipping area.
	 */
	public int getClipX() {
		return fClipRect.x;
	}

	/**
	 * Gets the y coordinate of the current clipping area.
	 * @return The y coordinate of the current clipping area.
	 */
	public int getClipY() {
		return fClipRect.y;
	}

	/**
	 * Gets the current color.
	 * @return An integer representing  a color in the default RGB color space.
	 */
	public int getColor() {
		return fColor;
	}
	
	
	/**
	 * Gets the color that will be displayed if the specified color is requested. 
	 * This method allows applications to use the same colors that will be displayed
	 * even if the device does not support the full 24-bit color.
	 *
	 * @param color The desired color, specified in <code>0x00rrggbb</code> format, where the least-significant eight bits represent blue,  the next eight bits green, and the next eight bits red.  The upper eight bits are ignored.
	 * @return int value specifying the color that will actually be used for rendering given the color specified by the color argument and the inherent capabilities of the rendering device.
	 */
	public native int getDisplayColor(int color);

	/**
	 * Gets the current font used for rendering text.
	 * @return The current font Font object.
	 */
	public Font getFont() {
		return fFont;
	}
	/**
	 * Gets the current color's gray level value. This is not based on the current color space.
	 * The value returned will always be in the range 0-255 regardless of the actual color.
	 *
	 * @return The gray level of the current color, in the range 0-255.
	 */
	public int getGrayScale() {
		// The brightness of red, green and blue, weighted 77, 151 and 28 out of 256. After
		// setGrayScale all three channels are equal, so this gives back the gray value.
		return (77 * getRedComponent() + 151 * getGreenComponent() + 28 * getBlueComponent()) >> 8;
	}

	/**
	 * Gets the current <code>Graphics</code> context's red component.
	 * @return The red component of the current <code>Graphics</code> context.
	 */
	public int getRedComponent() {
		// For 0x00336699 this returns 0x33 = 51.
		return (fColor & 0x00FF0000)>>16;
	}

	/**
	 * Gets the current <code>Graphics</code> context's green component.
	 * @return The green component of the current <code>Graphics</code> context.
	 */
	public int getGreenComponent() {
		return (fColor & 0x0000FF00)>>8;
	}

	/**
	 * Gets the current <code>Graphics</code> context's blue component.
	 * @return The blue component of the current <code>Graphics</code> context.
	 */
	public int getBlueComponent() {
		return fColor & 0x000000FF;
	}

	/**
	 * Gets the current stroke style.
	 * @return The current stroke style of the current <code>Graphics</code> context.
	 */
	public int getStrokeStyle() {
		return fStrokeStyle;
	}

	/**
	 * Gets the X coordinate of the translated origin of this <code>Graphics</code> context.
	 * @return The X coordinate of the translated origin of this <code>Graphics</code> context.
	 */
	public int getTranslateX() {
		return fTranslateX;
	}
	
	/**
	 * Gets the Y coordinate of the translated origin of this <code>Graphics</code> context.
	 * @return The Y coordinate of the translated origin of this <code>Graphics</code> context.
	 */
	public int getTranslateY() {
		return fTranslateY;
	}
	
	/**
	 * Always true here, so copyArea throws IllegalStateException. GraphicsThreadsafe returns false
	 * for image-backed instances.
	 */
	boolean hasDisplayDestination() {
		return true;
	}
	
	
	/**
	 * Sets the current clip to the rectangle specified by the given coordinates.
	 * The clip applied to the drawable is limited to the restricted clip rectangle.
	 * @param x The x coordinate of the new clip rectangle.
	 * @param y The y coordinate of the new clip rectangle.
	 * @param width The width of the new clip rectangle. 
	 * @param height The height of the new clip rectangle.
	 */
	public void setClip(int  x, int y, int  width, int  height) {
		// TODO: This needs to do intersection with the restricted 
		//       clip found for any displays being drawn to, rather than translate and
		//       clip the x,y,width and height.
		fClipRect.x = x; fClipRect.y = y; fClipRect.width = width; fClipRect.height = height;
		// setClip replaces the clip rather than intersecting with it, so the stored clip can grow.
		// The native clip is still clamped to the restricted rectangle below.
		x += fTranslateX; y += fTranslateY;

		// Example with translation (10, 0) and setClip(-20, 5, 50, 10): x becomes -10, then x = 0
		// with width 40.
		if (x < 0) { width +=x; x=0; } 
		if (y < 0) { height +=y; y=0; } 
		if (x < fRestrictedClipX) { 
			width -= (fRestrictedClipX- x);
			x = fRestrictedClipX;
		}
		if (y < fRestrictedClipY) {
			height -= (fRestrictedClipY - y);
			y = fRestrictedClipY;
		}

		// The max with 0 keeps the size non-negative when x or y lies past the restricted right or
		// bottom edge.
		width = Math.max(0,Math.min(width, fRestrictedClipX + fRestrictedClipWidth - x));
		height = Math.max(0,Math.min(height, fRestrictedClipY + fRestrictedClipHeight - y));

		setClipRectImpl(x, y, width, height);
		
	}

	/**
	 * Sets the current color to the specified RGB values.
	 * All subsequent rendering operations use this specified color.
	 *
	 * <p>The <code>rgb</code> argument specifies the color in the default
	 * RGB color space.  <code>rgb</code> is packed numerical RGB value.
	 * Bit fields within this numerical value are used to specify the actual
	 * RGB color components.  The red color component is specified by 
	 * bits 16-23, the green component by bits 8-15, and the blue component by
	 * bits 0-7.  Colors are always specified in the default RGB color space.
	 * There is no support for an alpha color component or alternate
	 * color spaces.
	 *
	 *
	 * @param rgb The desired color, specified in <code>0x00RRGGBB</code> format, where the least-significant eight bits represent blue,  the next eight bits green, and the next eight bits red.  The upper eight bits are ignored.
	 */
	public native void setColor(int rgb);
	
	/**
	 * Sets the current color to the specified RGB values.
	 * All subsequent rendering operations use this specified color.
	 *
	 * @param red The red component of the color being set in range 0-255.
	 * @param green The green component of the color being set in range 0-255.
	 * @param blue The blue component of the color being set in range 0-255.
	 * @exception java.lang.IllegalArgumentException if any of the color components are outside of range 0-255.
	 */	
	public void setColor(int red, int green, int blue) {
		// All three components are range-checked before packing, so each fits in 8 bits and the
		// ORed fields cannot overlap. For example, (0x12, 0x34, 0x56) packs to 0x123456.
		if (red < 0 || red > 255 || green < 0 || green > 255 || blue < 0 || blue > 255)
			throw new IllegalArgumentException();

		setColor((red<<16) | (green<<8) | blue);
	}

	/**
	 * Sets the font for all subsequent text rendering operations. 
	 * A <code>null</code> argument is interpreted as meaning the default font.
	 * @param font The specified font.
	 */
	public void setFont(Font font) {
		// null means the default font. Passing the Font object that is already set skips the
		// native call.
		if (font == null)
			font = Font.getDefaultFont();
		if (fFont == font)
			return;
		fFont = font;
		setFontImpl(font.fHandle);
	}

	/**
	 * Sets the current color to the gray value specified. Acceptable values for this system are in the range 0-255.
	 * This method is provided to allow programmers to easily set a gray level for drawing. 
	 * This is not based on the current color space, and can be used regardless of the color model.
	 *
	 * @param value The gray component of the color being set in range 0-255.
	 * @exception java.lang.IllegalArgumentException Thrown if the value passed is outside the range 0-255.
	 */
	public void setGrayScale(int value) {
		if ((value < 0) || (value > 255))
			throw new IllegalArgumentException();
		// The gray value is copied into all three channels; 128 becomes 0x808080.
		setColor((value<<16) | (value<<8) | value);
	}

	/**
	 * Sets the stroke style used for drawing lines, arcs, rectangles, and rounded rectangles.
	 *
	 * @param style The style to be used for drawing operations - one of: <code>SOLID</code>, and <code>DOTTED</code>.
	 * @throws java.lang.IllegalArgumentException If style does not match one of the style types as defined in this class.
	 */
	public void setStrokeStyle(int style) {
		// Only SOLID (0) and DOTTED (1) are accepted.
		if ((style != SOLID) && (style != DOTTED))
			throw new IllegalArgumentException();
		fStrokeStyle = style;
	}

	/**
	 * Translates the origin of the graphics context to the point (<code>x</code>, <code>y</code>) in the current coordinate system. All coordinates used in subsequent rendering operations on this graphics context will be relative to this new origin.
	 * The effective translation during rendering is the sum of all the translations in the current coordinate system.
	 * @param x The x coordinate of the new translation origin.
	 * @param y The y coordinate of the new translation origin.
	 */
	public void translate(int x, int y) {
		// Translations accumulate. The clip rectangle moves the opposite way so it keeps covering
		// the same device area: clip x = 0 followed by translate(10, 0) gives clip x = -10. The
		// native clip is left alone.
		fTranslateX += x;
		fTranslateY += y;
		// Now adjust the clip region
		fClipRect.x -= x;
		fClipRect.y -= y;
	}

	/**
	 * Anchor 0 is accepted. Any other anchor needs one of TOP, BOTTOM or BASELINE and one of LEFT,
	 * HCENTER or RIGHT. Conflicting pairs such as LEFT | RIGHT pass. LEFT | VCENTER (0x06) has no
	 * bit in 0x70 and throws.
	 */
	private int checkAnchorForString(int anchor) {
		if (anchor == 0) { // An anchor of 0 is accepted as is
			return 0;
		}
		if ( ((anchor & VERTICAL_FLAGS_STRING) == 0) // No vertical flags
			|| ((anchor & HORIZONTAL_FLAGS) == 0) ) { // No horizontal flags
				throw new IllegalArgumentException();
		}
		return anchor;
	}

	/**
	 * Same rule with VCENTER, TOP or BOTTOM as the vertical flags. LEFT | BASELINE (0x44) has no
	 * bit in 0x32 and throws.
	 */
	private int checkAnchorForImage(int anchor) {
		if (anchor == 0) { // An anchor of 0 is accepted as is
			return 0;
		}
		if ( ((anchor & VERTICAL_FLAGS_IMAGE) == 0) // No vertical flags
			|| ((anchor & HORIZONTAL_FLAGS) == 0) )    // No horizontal flags
				throw new IllegalArgumentException();
			return anchor;
	}
	
	// Bounds specified with respect to the Displayable instance which owns this graphics object
	void restrictClip(int x, int y, int width, int height) {
		// The native clip is not updated here. The restriction only takes effect on the next
		// setClip or clipRect.
		fRestrictedClipX = x;
		fRestrictedClipY = y;
		fRestrictedClipWidth = width;
		fRestrictedClipHeight = height;
	}

	/**
	 * The restriction covers the whole physical screen from (0, 0). GraphicsThreadsafe overrides
	 * this to use getWidth and getHeight.
	 */
	void resetClipRestriction() {
		fRestrictedClipX = 0;
		fRestrictedClipY = 0;
		fRestrictedClipWidth = Device.getPhysicalWidth();
		fRestrictedClipHeight = Device.getPhysicalHeight();		
	}
	
	// Sets the window to draw into: the display handle when double buffered,
	// otherwise the drawing handle itself.
	void setPalmDrawWindow(int aWindow) {
		// A double-buffered context keeps drawing off-screen, so only its display target is
		// redirected.
		if (fDoubleBuffered) {
			fDisplayHandle = aWindow;
		} else {
			fHandle = aWindow;
		}
	}
}
