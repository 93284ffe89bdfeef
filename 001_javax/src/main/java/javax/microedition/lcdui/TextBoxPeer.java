/*
 * Shows a TextBox as a single full-width text editing component. createContents wraps the box's
 * TextImpl in a TextField and a TextPeer, so edits through the screen and through the peer change
 * the same text. layoutContents sizes the component to its preferred height and sets focus, and
 * the scrolling queries compare that height with the content area.
 */
package javax.microedition.lcdui;

class TextBoxPeer extends DisplayablePeer {
	
	ItemComponent fItemComponent;

	public TextBoxPeer(Display display, TextBox textBox, int x, int y, int width, int height) {
		super(display, textBox, x, y, width, height);
	}
	
	void createContents() {
		TextImpl textImpl = ((TextBox)fDisplayable).fText;
		TextField textField = new TextField(null, textImpl.getString(), textImpl.getMaxSize(), textImpl.getConstraints());
		// Replaces the TextField's own TextImpl with the box's, so both objects share one text.
		textField.fText = textImpl;
		TextPeer textFieldPeer = new TextPeer(textField, textImpl, TextPeer.TEXTBOX_TYPE);
		textField.fScreen = (TextBox)fDisplayable;
		// fItemComponent is set only here, so createContents has to run before layoutContents,
		// paintContents or the scrolling queries.
		fItemComponent = new ItemComponent(this, textField, textFieldPeer);
	}	

	void dispose() {
		super.dispose();
		if (fItemComponent != null) {
			fItemComponent.dispose();
			fItemComponent = null;
		}
	}
	
	void layoutContents() {
		fItemComponent.setBounds(0, 0, fContentBounds.width, fItemComponent.getPreferredHeight());
		setInitialFocus();
	}
	
	
	void paintContents(boolean erase, boolean flush) {
		if (fDisposed)
			return;
		fGraphics.activate();
		// Erasing fills the content area with the background before the item paints over it.
		if (erase) {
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
		if (flush)
			fGraphics.flush(fContentBounds);
	}
	
	/**
	 * Keeps an existing focus target; otherwise enters the item as if moving down, which shows its
	 * top.
	 */
	void setInitialFocus() {
		if (fFocusComponent != null) {
			traverse(fFocusComponent, CustomItem.NONE, true);
		} else {
			traverse(fItemComponent, Canvas.DOWN, false);
		}
	}
		
	boolean canScrollUp() {
		if (fContentScrollY > 0) return true;
		else return false;
	}
	
	boolean canScrollDown() {
		// Content can scroll down while the bottom of the visible area is above the item's
		// preferred height.
		if (fContentScrollY + fContentBounds.height < fItemComponent.getPreferredHeight())
			return true;
		else return false;
	}
	
	int getContentHeight() {
		return fItemComponent.getPreferredHeight();
	}
	
	DisplayableComponent getLastContentPeer() {
		return fItemComponent;
	}
	
	DisplayableComponent getPeer(int screenX, int screenY) {
		DisplayableComponent peer = super.getPeer(screenX, screenY);
		if (peer != null) return peer;
		if (fContentBounds.contains(screenX, screenY)) return fItemComponent;
		else return null;
	}

	boolean isScrollable() {
		if (fItemComponent.getPreferredHeight() > fContentBounds.height)
			return true;
		else
			return false;
	}
}
