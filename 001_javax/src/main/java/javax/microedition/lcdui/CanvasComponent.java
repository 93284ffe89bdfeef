/*
 * Forwards pointer events from the component to its Canvas, scaling coordinates up on
 * high-resolution devices, while reporting a zero minimum size, no focus indicator and no painting
 * of its own.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

class CanvasComponent extends DisplayableComponent {

	Canvas fCanvas;	// Copied from CanvasPeer

	public CanvasComponent(CanvasPeer peer){
		super(peer);
		fCanvas = (Canvas)peer.fDisplayable; 
	}

	int getMinimumHeight() {
		return 0;
	}

	int getMinimumWidth() {
		return 0;
	}

	boolean getShowsFocus() {
		return false;
	}

	void paint(Graphics g) {
	}

	void pointerDragged(int x, int y) {
		// With a density multiplier of 2, a press at (10, 5) reaches the Canvas as (20, 10).
		if (Device.gHighResolution){ // scale to high-resolution coordinates
			x *= Device.gDensityMultiplier;
			y *= Device.gDensityMultiplier;
		}
		// Exceptions thrown by the MIDlet's handler are printed and not passed on to the caller;
		// Errors still propagate.
		try {
			fCanvas.pointerDragged(x, y);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void pointerPressed(int x, int y) {
		if (Device.gHighResolution){ // scale to high-resolution coordinates
			x *= Device.gDensityMultiplier;
			y *= Device.gDensityMultiplier;
		}
		
		try {
			fCanvas.pointerPressed(x, y);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void pointerReleased(int x, int y) {
		if (Device.gHighResolution){ // scale to high-resolution coordinates
			x *= Device.gDensityMultiplier;
			y *= Device.gDensityMultiplier;
		}
		
		try {
			fCanvas.pointerReleased(x, y);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	boolean traverse(
		int direction,
		int viewportWidth,
		int viewportHeight,
		int[] visRect_inout,
		int x,
		int y) {
			return true;
	}
	
	
}
