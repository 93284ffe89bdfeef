package javax.microedition.lcdui;

import com.ibm.ive.midp.FastVector;
import com.ibm.ive.midp.MsgDrawnCommon;

class AlertPeer extends FormPeer {

	///////////////////////////////////////////////////////////////////////////////
	public AlertPeer(Display display, Alert alert, int x, int y, int width, int height) {
	 	super(display, alert, x, y, width, height);
	}

	//AlertPeer specific functionality

	void setInitialFocus(){}


	//AlertPeer specific functionality
	FastVector getItems(){
		
		// The peer and the alert share one item vector, so changes to Alert.fItems are seen here
		// directly.
		return((Alert)fDisplayable).fItems;
	}
	
	void layoutContents() {
		// After layout, content taller than the visible area (for example 400 against 300 pixels)
		// makes the alert content modal, which removes its timeout.
		super.layoutContents();
	
		//Tell our alert whether it's become content modal, which will
		//remove the timeout
		((Alert)fDisplayable).setContentModal(fLayoutHeight > fContentBounds.height);
	}
	
	static String getDismissLabel() {
		return MsgDrawnCommon.getString("AlertPeer.DismissLabel");	
	}	

	
	////////////////////////////////////////////////////////////////
	// Alerts do not scroll the selected item into view.
	public void scrollSelectedItemIntoView(){}
}
