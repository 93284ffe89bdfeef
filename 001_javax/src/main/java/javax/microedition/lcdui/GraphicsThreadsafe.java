package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

/**
 * Graphics object that can be used from any thread. A semaphore is taken, and a check is
 * performed that the Graphics hasn't been disposed. 
 */

// TODO: Check that Graphics.dispose is called when the associated window is removed from the MIDP layers
// TODO: Set the restricted window and check it when setting the clip
// TODO: At some point may be advanbtageous to have a single call for setting all values
//       initially instead of using the semaphore on set methods.
class GraphicsThreadsafe extends Graphics {

	int fOldDrawWindow;   // previous drawable, restored after drawing
	int fOldFont;
	int fOldColor;
	/**
	 * Coordinate system in effect before setContext switched it; restoreContext puts it back.
	 */
	int fOldDensity;
	
	private Image fImage; // Reference to associated image, if any
	
	GraphicsThreadsafe(){
	}

	/**
	 * The super constructor calls the overridden setColor, which already pushes values under the
	 * lock. This final push runs once every field is set.
	 */
	GraphicsThreadsafe(int aWindow) {
		super(aWindow);
		synchronized (Device.gLibraryLock) {
			setValuesInOS();
		}
	}
	
	/**
	 * fImage is assigned before resetClipRestriction, so the override sizes the restriction to the
	 * image. fColor is assigned directly to avoid a native call before the handle and font are
	 * set.
	 */
	GraphicsThreadsafe(Image aImage) {
		fImage = aImage;
		fHandle = aImage.fBitmapWindow;
		fStrokeStyle = Graphics.SOLID;
		fFont = Font.getDefaultFont();
		fColor = 0x0000; // Default is black
		fTranslateX = fTranslateY = 0;
		fClipRect.x = fClipRect.y = 0;
		fClipRect.width = aImage.getWidth(); fClipRect.height = aImage.getHeight();
		resetClipRestriction();
		synchronized (Device.gLibraryLock) {
			setValuesInOS();
		}
	}

	/**
	 * Image-backed instances report the image size. copyArea bounds and the clip restriction
	 * depend on it.
	 */
	int getWidth() {
		if (fImage != null) return fImage.getWidth();

		return super.getWidth();
	}

	int getHeight() {
		if (fImage != null) return fImage.getHeight();
		return super.getHeight();
	}
	
	/**
	 * Only image-backed instances have no display destination, so only they can use copyArea.
	 */
	boolean hasDisplayDestination() {
		if (fImage == null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * An image-backed instance is disposed when its image's handle is zero; any other instance
	 * when its own handle is zero.
	 */
	boolean isDisposed() {
		if (fImage != null) {
			if (fImage.fHandle == 0) {
				return true;
			} else {
				return false;
			}
		} else {
			if (fHandle == 0) {
				return true;
			} else { 
				return false;
			}		
		}
	}
	
	public void clipRect(int x, int y, int width, int height) {
		synchronized (Device.gLibraryLock) {
			if (isDisposed()) return;
			// Clip calls force selection of this handle so the native clip lands on it even when
			// it is already active.
			setContext(true);
			super.clipRect(x,y,width,height);
			restoreContext();
		}
	}

	void setValuesInOS() {
		if (isDisposed()) return;
		setContext(true);
		// TODO: Set all values instead of having setColor, setFont,
		//       setClipRect, etc., take the semaphore.
		restoreContext();
	}
	
	private native void setContextImpl(int aWindow, int aColor, int aFont);
	
	/**
	 * Like the super-class, this method can be called in response to a paint() or repaint()
	 * call, but it differs in that the gActiveGraphicsHandle may be on or offscreen when
	 * called.
	 */
	private void setContext(boolean mustSet) {
		// While the device is obscured, wait on the lock, which releases it until notified. After
		// an interrupt the stack trace is printed and the call carries on.
		if (Device.gObscured) { // All threads, including the event thread should be prevented from drawing
			try {
				Device.gLibraryLock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if (com.ibm.ive.midp.Device.gHighResolution) {
			fOldDensity = com.ibm.ive.midp.Device.setCoordinateSystem(com.ibm.ive.midp.Device.gDisplayDensity);
		}
		
		// Drawing calls pass false, so the native context is only reselected when another handle
		// is active.
		if (!mustSet && ( gActiveGraphicsHandle == fHandle)) return;
		
		gActiveGraphicsHandle = fHandle;
		setContextImpl(fHandle, fColor, fFont.fHandle);			
	}
	
	private native void restoreContextImpl(int aWindow, int aColor, int aFont);
	
	/**
	 * Like the super-class, this method will be called in response to a paint() or repaint()
	 * call, but it differs in that the gActiveGraphicsHandle may be on or offscreen when
	 * called.
	 * */
	private void restoreContext() {		
		
		if (com.ibm.ive.midp.Device.gHighResolution) {
			com.ibm.ive.midp.Device.setCoordinateSystem(fOldDensity);
		}
		
		// Outside painting, this context stays active and is not handed back.
		if (!gDisplayableIsPainting) return;
		
		// TODO: check to see about restoring clip and setting font??
		gActiveGraphicsHandle = fOldDrawWindow;
		restoreContextImpl(fOldDrawWindow, fOldColor, fOldFont);
	}
	
	public void setColor(int rgb) {
		// The top byte is dropped: 0xFF123456 is stored as 0x123456. The value is stored before
		// the lock is taken.
		fColor = rgb & 0x00FFFFFF;
		synchronized (Device.gLibraryLock) {
			setValuesInOS();
		}
	}

	public void setColor(int red, int green, int blue) {
		if (red < 0 || red > 255 || green < 0 || green > 255 || blue < 0 || blue > 255)
			throw new IllegalArgumentException();
		fColor = (red<<16) | (green<<8) | blue;
		synchronized (Device.gLibraryLock) {
			setValuesInOS();
		}
	}

	public void setClip(int x, int y, int width, int height) {
		synchronized (Device.gLibraryLock) {
			if (isDisposed()) return;
			setContext(true);
			super.setClip(x,y,width,height);
			restoreContext();
		}
	}

	/**
	 * Unlike the base class, this always pushes to the native layer, even when the Font object is
	 * the same.
	 */
	public void setFont(Font font) {
		if (font == null)
			fFont = Font.getDefaultFont();
		else
			fFont = font;
		synchronized (Device.gLibraryLock) {
			setValuesInOS();
		}
	}
	
	public void copyArea(int x_src, int y_src, int width, int height, int x_dest, int y_dest, int anchor) {
		synchronized (Device.gLibraryLock) {
			if (isDisposed()) return;
			setContext(false);
			super.copyArea(x_src, y_src, width, height, x_dest, y_dest, anchor);
			restoreContext();
		}
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int endAngle) {
		synchronized (Device.gLibraryLock) {
			if (isDisposed()) return;
			setContext(false);
			super.drawArc(x,y,width,height,startAngle,endAngle);
			restoreContext();
		}
	}

	public void drawImage(Image image, int x, int y, int anchor) {
		synchronized (Device.gLibraryLock) {
			if (isDisposed()) return;
			setContext(false);
			super.drawImage(image,x,y,anchor);
			restoreContext();
		}
	}
	
	public void drawLine(int x1, int y1, int x2, int y2) {
		synchronized (Device.gLibraryLock) {
			if (isDisposed()) return;
			setContext(false);
			super.drawLine(x1, y1, x2, y2);
			restoreContext();
		}
	}

	public void drawRect(int x, int y, int width, int height) {
		synchronized (Device.gLibraryLock) {
			if (isDisposed()) return;
			setContext(false);
			super.drawRect(x,y,width,height);
			restoreContext();
		}
	}

	public void drawRegion(Image image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		synchronized (Device.gLibraryLock) {
			if (isDisposed()) return;
			setContext(false);
			super.drawRegion(image, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
			restoreContext();
		}
	}
	
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		synchronized (Device.gLibraryLock) {
			if (isDisposed()) return;
			setContext(false);
			super.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
			restoreContext();
		}
	}

	public void drawString(String str, int x, int y, int anchor) {
		synchronized (Device.gLibraryLock) {
			if (isDisposed()) return;
			setContext(false);
			super.drawString(str,x,y,anchor);
			restoreContext();
		}
	}
	
	public void fillArc(int x, int y, int width, int height, int startAngle, int endAngle) {
		synchronized (Device.gLibraryLock) {
			if (isDisposed()) return;
			setContext(false);
			super.fillArc(x, y, width, height, startAngle, endAngle);
			restoreContext();
		}
	}
	
	public void fillRect(int x, int y, int width, int height) {
		synchronized (Device.gLibraryLock) {
			if (isDisposed()) return;
			setContext(false);
			super.fillRect(x,y,width,height);
			restoreContext();
		}
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		synchronized (Device.gLibraryLock) {
			if (isDisposed()) return;
			setContext(false);
			super.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
			restoreContext();
		}
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		synchronized (Device.gLibraryLock) {
			if (isDisposed()) return;
			setContext(false);
			super.fillTriangle(x1, y1, x2, y2, x3, y3);
			restoreContext();
		}
	}

	/**
	 * The restriction covers the image for image-backed instances and the display otherwise.
	 * During the super constructor fImage is still null, so the display size is used.
	 */
	void resetClipRestriction() {
		fRestrictedClipX = 0;
		fRestrictedClipY = 0;
		fRestrictedClipWidth = getWidth();
		fRestrictedClipHeight = getHeight();		
	}
}
