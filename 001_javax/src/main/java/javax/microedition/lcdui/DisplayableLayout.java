/*
 * Computes bounds for a peer's title, ticker, command bar, scroll bar and content area. Each entry
 * point checks for PalmAlertPeer and routes to an overload that uses fixed 6-pixel insets and
 * stacks title above ticker. Other peers use the full width, share the top row between title and
 * ticker and put commands on the bottom row. layoutTitleAndTicker sets fHorizontalContentOffset,
 * which getContentBounds reads, so for Forms and Lists title layout must run before content bounds
 * are taken.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.Rectangle;

class DisplayableLayout {

	final static int V_MARGIN = 3;
	
	/** Used to horizontally indent content for Forms and Lists. */
	int fHorizontalContentOffset = 0;
	static final int FORM_HORIZONTAL_CONTENT_LAYOUT = 3;
	static final int LIST_HORIZONTAL_CONTENT_LAYOUT = 3;	
	
	DisplayableLayout () {
	}
	
	void layoutTitleAndTicker (DisplayablePeer peer) {
		if (peer instanceof PalmAlertPeer) {
			// The cast is needed because overloads are chosen by static type, and peer is typed as
			// DisplayablePeer.
			layoutTitleAndTicker ((PalmAlertPeer)peer);
			return;
		}
		
		if (peer instanceof FormPeer) {
			// Only FormPeer and ListPeer set the indent; it is left unchanged for other peers.
			fHorizontalContentOffset = FORM_HORIZONTAL_CONTENT_LAYOUT;
		} else if (peer instanceof ListPeer) {
			fHorizontalContentOffset = LIST_HORIZONTAL_CONTENT_LAYOUT;
		}
		
    	TitleComponent title = peer.fTitleComponent;
    	TickerPeer ticker = peer.fTickerComponent;	
    	
    	if (title == null && ticker == null) {
    		return;
    	}
		
		if (ticker == null) {
			// title only
			title.setBounds (0, 0, peer.fWidth, title.getMinimumHeight ());
		} else {
			if (title == null) {
				// ticker only
				ticker.setBounds (0, 0, peer.fWidth, ticker.getMinimumHeight ());
			} else {
				// both a title and a ticker - the title width is capped and
				// the ticker takes the rest of the display width
				int titleWidth = Math.min (title.getPreferredWidth (), NativePainter.TITLE_MAX_WIDTH);
				int tickerWidth = Device.getDisplayWidth () - titleWidth;
				title.setBounds (0, 0, titleWidth, title.getMinimumHeight ());
				
				ticker.setBounds (titleWidth, 0, tickerWidth, ticker.getMinimumHeight ());
			}
		}
	}
	
	// custom layout for PalmAlertPeer
	void layoutTitleAndTicker (PalmAlertPeer peer) {
    	TitleComponent title = peer.fTitleComponent;
    	TickerPeer ticker = peer.fTickerComponent;
    	
    	if (title == null && ticker == null) {
    		return;
    	}
		
		if (ticker == null) {
			// title only
			title.setBounds (0, peer.fY, peer.fWidth, title.getMinimumHeight ());
		} else {
			if (title == null) {
				// ticker only
				ticker.setBounds (0, peer.fY + NativePainter.TITLE_MIN_HEIGHT, peer.fWidth, ticker.getMinimumHeight ());
				return;
			}

			// both a title and a ticker - just going to let the ticker
			// scroll along the entire width
			title.setBounds (0, peer.fY, peer.fWidth, title.getMinimumHeight ());
			// In alerts the ticker sits below the title, inset 2 pixels on each side.
			ticker.setBounds (peer.fX + 2, peer.fY + NativePainter.TITLE_MIN_HEIGHT, 
				peer.fWidth - 4, ticker.getMinimumHeight ());
		}
	}
	
	void layoutComponents (DisplayablePeer peer) {
		layoutTitleAndTicker (peer);
		layoutCommandsAndScrollBar (peer);
	}

	void layoutCommandsAndScrollBar (DisplayablePeer peer) {
		if (peer instanceof PalmAlertPeer) {
			layoutCommandsAndScrollBar ((PalmAlertPeer)peer);
			return;
		}
		
		int width = peer.fWidth;
		int height = CommandComponent.MIN_HEIGHT;
		// Both bars share one bottom row; the scroll bar takes the right end and the commands get
		// the remaining width.
		int y = peer.fHeight - height;
		
		// scroll bar
		if (peer.fScrollBarComponent != null) {
			int sbw = ScrollBarComponent.TOTAL_WIDTH;
			width -= sbw;
			peer.fScrollBarComponent.setBounds (width, y, sbw, height);
		}
		
		// commands
		if (peer.fCommandComponent != null) {
			peer.fCommandComponent.setBounds (0, y, width, height);
		}
	}

	void layoutCommandsAndScrollBar (PalmAlertPeer peer) {
		// Alerts are inset 6 pixels from left, right and bottom.
		int width = peer.fWidth - 6 - 6;
		int height = CommandComponent.MIN_HEIGHT;
		int y = peer.fHeight - height + peer.fY - 6;
		
		// scroll bar
		if (peer.fScrollBarComponent != null) {
			int sbw = ScrollBarComponent.TOTAL_WIDTH;
			width -= sbw;
			peer.fScrollBarComponent.setBounds (width, y, sbw, height);
		}
		
		// commands
		if (peer.fCommandComponent != null) {
			peer.fCommandComponent.setBounds (6, y, width, height);
		}
	}
	
	Rectangle getContentBounds (DisplayablePeer peer) {
		if (peer instanceof PalmAlertPeer) {
			return getContentBounds ((PalmAlertPeer)peer);
		}
		
		// default for all the displayables
		
		int y = peer.fY;
		int h = peer.fHeight;
		
		// With both present, title and ticker share the top row, so only the title's height is
		// subtracted.
		if (peer.fTitleComponent != null) {
			int offset = V_MARGIN + peer.fTitleComponent.getMinimumHeight ();
			y += offset;
			h -= offset;
		} else if (peer.fTickerComponent != null) {
			int offset = V_MARGIN + peer.fTickerComponent.getMinimumHeight ();
			y += offset;
			h -= offset;
		}
		
		// a non-full-screen MIDP 1.0 canvas always reserves space for the command area
		boolean reserveSpaceForCommands = peer instanceof CanvasPeer && !((CanvasPeer)peer).fFullScreen
			&& AppManager.isMidp10();
		
		// The bottom row is reserved only when something is drawn there or a MIDP 1.0 canvas needs
		// it.
		if (reserveSpaceForCommands
				|| peer.fCommandComponent != null && peer.fCommandComponent.hasVisibleCommands ()
				|| peer.fScrollBarComponent != null) {
			h -= CommandComponent.MIN_HEIGHT;
		}
				
		// E.g. an indent of 3 on a 240-wide peer gives x = fX + 3 and width 234.
		return new Rectangle (
			peer.fX + fHorizontalContentOffset, 
			y, 
			peer.fWidth - 2 * fHorizontalContentOffset, 
			h
		);
	}

	Rectangle getContentBounds (PalmAlertPeer peer) {
		int y = peer.fY;
		int h = peer.fHeight - 6;
			
		if (peer.fTitleComponent != null) {
			int offset = peer.fTitleComponent.getMinimumHeight ();
			y += offset;
			h -= offset;
		}
		// In alerts the ticker is stacked under the title, so both heights are subtracted.
		if (peer.fTickerComponent != null) {
			int offset = peer.fTickerComponent.getMinimumHeight ();
			y += offset;
			h -= offset;
		}
		
		if (peer.fCommandComponent != null) {
			h -= CommandComponent.MIN_HEIGHT;
		} else if (peer.fScrollBarComponent != null) {
			h -= CommandComponent.MIN_HEIGHT;
		}
		
		// Content is shifted 31 pixels right and narrowed by 37, e.g. a 200-wide alert gives width
		// 163.
		return new Rectangle (peer.fX + 6 + 25, y, peer.fWidth - 6 - 6 - 25, h);
	}	
}
