/*
 * Shows a List screen's choice as one scrollable item component inside the displayable's content
 * area. createContents must run before layout, painting, scrolling or hit tests, since those use
 * fItemComponent without a null check. Scrolling compares fContentScrollY and the content height
 * with the item's preferred height.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

/**
 * Peer for list implementations. ListPeer is a DisplayablePeer that contains a single ItemComponent
 * wrapping a ChoiceComponent for the list's choice. The ItemComponent knows its preferred height, so
 * layoutContents simply sets its bounds.
 */
class ListPeer extends DisplayablePeer {
    ItemComponent fItemComponent;

    /**
     * Constructor for ListPeer.
     */
    public ListPeer(Display display, List screen, int x, int y, int w, int h) {
        super(display, screen, x, y, w, h);
    }
    
    boolean canScrollUp() {
        if (fContentScrollY > 0)
            return true;
        else
            return false;
    }

    boolean canScrollDown() {
        // Down scrolling stays possible while content remains below the view: scroll 40 plus
        // height 100 gives 140, under a preferred height of 150, so true.
        if (fContentScrollY + fContentBounds.height < fItemComponent.getPreferredHeight())
            return true;
        else
            return false;
    }

    void createContents() {
        // The component shares the List's own ChoiceImpl, so elements changed through the List are
        // what this peer shows.
        ChoiceComponent choiceComponent = new ChoiceComponent(null, ((List) fDisplayable).fChoice, Device.getDisplayWidth() - 6);
        fItemComponent = new ItemComponent(this, new ChoiceGroup(null, Choice.EXCLUSIVE), choiceComponent);
    }
    
    void dispose() {
        super.dispose();
        // The guard lets dispose run before createContents or a second time without failing.
        if (fItemComponent != null) {
        		fItemComponent.dispose();
        		fItemComponent = null;
        }
    }

    int getContentHeight() {
        return fItemComponent.getPreferredHeight();
    }

    DisplayableComponent getLastContentPeer() {
        return fItemComponent;
    }

    DisplayableComponent getPeer(int x, int y) {
        // Peers found by the superclass take precedence; any other point inside the content area
        // hits the single item.
        DisplayableComponent peer = super.getPeer(x, y);
        if (peer != null)
            return peer;
        if (fContentBounds.contains(x, y))
            return fItemComponent;
        return null;
    }

    boolean isScrollable() {
        if (fItemComponent.getPreferredHeight() > fContentBounds.height)
            return true;
        else
            return false;
    }

	void layoutContents() {
		// Coordinates are relative to the content area, because painting translates by
		// fContentBounds.
		fItemComponent
				.setBounds(0, 0, fContentBounds.width, fItemComponent.getPreferredHeight());
		setInitialFocus();
	}

	void paintContents(boolean repaint, boolean flush) {
		if (fDisposed)
			return;

        fGraphics.activate();

        if (repaint) {
            // clear the screen contents
            fGraphics.fTranslateX = fContentBounds.x;
            fGraphics.fTranslateY = fContentBounds.y;
    
            fGraphics.setClip(0, 0, fContentBounds.width, fContentBounds.height);
            fGraphics.setColor(DisplayPeer.COLOR_DISPLAYABLE_BACKGROUND_RGB);
            fGraphics.fillRect(0, 0, fContentBounds.width, fContentBounds.height);
        }

        fGraphics.fTranslateX = fContentBounds.x;
		fGraphics.fTranslateY = fContentBounds.y;
        fGraphics.setClip(0, 0, fContentBounds.width, fContentBounds.height);
		fItemComponent.paint(fGraphics);
		
		if (flush) {
			fGraphics.flush(fContentBounds);
		}
	}

    void setInitialFocus() {
        if (fFocusComponent != null) {
            // An existing focus is kept; otherwise focus moves down into the item only when the
            // device requires initial focus.
            traverse(fFocusComponent, CustomItem.NONE, true);
        	return;
        }

        // traverse to the first choice
        if (Device.getRequiresInitialFocus())
			traverse(fItemComponent, Canvas.DOWN, false);
    }

    DisplayableComponent getItem(Component peer, int direction) {
        // With no current peer the item is the only target, and nothing lies beyond it.
        if (peer == null)
            return fItemComponent;
        return null;
    }
}
