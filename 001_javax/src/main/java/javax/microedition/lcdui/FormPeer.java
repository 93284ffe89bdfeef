/*
 * Keeps a form's item components in a growable array, lays them out into rows, and paints,
 * hit-tests, scrolls and moves focus across those rows. Each change to the item list (append,
 * insert, set, delete, deleteAll) rebuilds the rows with layoutContents, then repaints the
 * contents and the scroll bar, except that delete and deleteAll skip that repaint when their
 * scroll call returns true. Painting, hit testing, traversal and the scroll checks all read fRows
 * and fLayoutHeight, so they reflect the item list only after a layout. createItemPeer maps each
 * item type to its peer wrapped in an ItemComponent.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.FastVector;

class FormPeer extends DisplayablePeer {
	/**
	 * Alignment given to the first row of every layout; later rows take theirs from createNextRow.
	 */
	static int INITIAL_LAYOUT_DIRECTION = Item.LAYOUT_LEFT;
	/**
	 * Components in item order; only the first fItemComponentsLength slots are live, and slots
	 * past that count are never read.
	 */
	ItemComponent[] fItemComponents;
	int fItemComponentsLength;
	/**
	 * Rows built by the last layoutContents; fLayoutHeight is the bottom of the last row added, in
	 * form coordinates.
	 */
	Row[] fRows;
	int fRowsLength;
	int fLayoutHeight;

	/**
	 * Both arrays start with 20 slots and double when full; the peer registers itself on the
	 * screen so the screen can reach it.
	 */
	public FormPeer(Display display, Screen screen, int x, int y, int w, int h) {
		super(display, screen, x, y, w, h);
		fItemComponents = new ItemComponent[20];
		fItemComponentsLength = 0;
		fRows = new Row[20];
		fRowsLength = 0;
		fLayoutHeight = 0;
		screen.fFormPeer = this;
	}

	void addItemComponent(ItemComponent c) {
		// Grows only when every slot is used: the 21st add turns 20 slots into 40.
		if (fItemComponentsLength == fItemComponents.length) {
			ItemComponent[] newArray = new ItemComponent[fItemComponents.length * 2];
			System.arraycopy(fItemComponents, 0, newArray, 0, fItemComponents.length);
			fItemComponents = newArray;
		}
		fItemComponents[fItemComponentsLength] = c;
		fItemComponentsLength++;
	}
	void insertItemComponent(int index, ItemComponent c) {
		// The count rises first so the capacity check sees the new size: 20 live in 20 slots
		// becomes 21, which exceeds 20 and grows the array to 40.
		fItemComponentsLength++;
		if (fItemComponentsLength > fItemComponents.length) {
			ItemComponent[] copy = new ItemComponent[fItemComponents.length * 2];
			System.arraycopy(fItemComponents, 0, copy, 0, fItemComponents.length);
			fItemComponents = copy;
		}
		// A negative index means append at the new last slot.
		if (index < 0) {
			index = fItemComponentsLength-1;
		}
		// Shifts entries from the end back to the insertion point so no entry is overwritten
		// before it has been copied.
		for (int i = fItemComponentsLength-1; i > index; i--) {
			fItemComponents[i] = fItemComponents[i-1];
		}
		fItemComponents[index] = c;
	}
	/**
	 * Disposes the component before shifting the later ones down one slot; the old last slot lies
	 * beyond the new count afterwards.
	 */
	void removeItemComponent(int index) {
		fItemComponents[index].dispose();
		fItemComponentsLength--;
		for (int i = index; i < fItemComponentsLength; i++) {
			fItemComponents[i] = fItemComponents[i+1];
		}
	}
	/**
	 * Two passes: rows scrolled out of view are told to hide first, then the background is cleared
	 * and only visible rows are shown and painted.
	 */
	void paintContents(boolean clearBackground, boolean flush) {
		if (fDisposed) {
			return;
		}
		Row[] rows = fRows;
		int rowsLength = fRowsLength;
		if (rows == null) {
			return;
		}
		for (int i = 0; i < rowsLength; i++) {
			Row row = rows[i];
			if (row.isVisible(fContentScrollX, fContentScrollY, fContentBounds.width, fContentBounds.height) == false) {
				row.hideNotifyPeers();
			}
		}
		// The graphics must be activated before the origin and clip are reset and anything is
		// drawn.
		fGraphics.activate();
		setOriginAndClip(fGraphics);
		
		if (clearBackground)
		{
			fGraphics.setColor(DisplayPeer.COLOR_DISPLAYABLE_BACKGROUND_RGB);
			fGraphics.fillRect(fContentBounds.x,fContentBounds.y,fContentBounds.width,fContentBounds.height);
		}
		
		for (int i = 0; i < rowsLength; i++) {
			Row row = rows[i];
			if (row.isVisible(fContentScrollX, fContentScrollY, fContentBounds.width, fContentBounds.height)) {
				row.showNotifyPeers();
				row.paintPeers(fGraphics);
			}
		}
		if (flush) {
			fGraphics.flush(fContentBounds);
		}
	}

	/**
	 * Layout runs before the repaint so the new component already has a row and position.
	 */
	public void append(Item item) {
		ItemComponent c = createItemPeer(item);
		addItemComponent(c);
		layoutContents();
		repaintContents();
		fScrollBarComponent.repaint();
	}

	/**
	 * Replaces the component at the index in place; the old one is disposed only after the new one
	 * is installed.
	 */
	public void set(int index, Item newItem, Item oldItem) {
		ItemComponent newComponent = createItemPeer(newItem);
		ItemComponent oldComponent = fItemComponents[index];
		fItemComponents[index] = newComponent;
		oldComponent.dispose();
		layoutContents();
		repaintContents();
		fScrollBarComponent.repaint();

	}
	
	/**
	 * Only the count is reset; the repaint here happens only when scrollToTop returns false.
	 */
	public void deleteAll() {
		for (int i = 0; i < fItemComponentsLength; i++) {
			fItemComponents[i].dispose();
		}
		fItemComponentsLength = 0;
		layoutContents();
		if (!scrollToTop()) {
			repaintContents();
			fScrollBarComponent.repaint();
		}
	}

	/**
	 * An out-of-range index prints an error and changes nothing.
	 */
	public void delete(int index, Item deletedItem) {
		if (index < 0 || index >= fItemComponentsLength) {
			System.err.println("ERROR!!!! Asked to delete invalid index: " + index);
			return;
		}
		// Read before removal, since removeItemComponent disposes the component; a 30-pixel item
		// later scrolls the view by scroll(0, -30).
		int itemHeight = fItemComponents[index].fHeight;

		removeItemComponent(index);

		layoutContents();

		boolean scrolled = false;
		if (isScrollable()) {
			scrolled = scroll(0, -itemHeight);
		}
		if (!scrolled) {
			repaintContents();
			fScrollBarComponent.repaint();
		}
	}

	public void insert(int index, Item item) {
		ItemComponent c = createItemPeer(item);
		insertItemComponent(index, c);
		layoutContents();
		repaintContents();
		fScrollBarComponent.repaint();
	}
	
	Item getSelectedItem() {
		if (fFocusComponent instanceof ItemComponent) {
			return ((ItemComponent)fFocusComponent).fItem;
		}
		else {
			return null;
		}
	}

	/**
	 * True when the laid-out rows are taller than the content area.
	 */
	boolean isScrollable() {
		if (fLayoutHeight > fContentBounds.height) {
			return true;
		}
		else {
			return false;
		}
	}
	
	boolean canScrollUp() {
		if (fContentScrollY > 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * For example scroll 100, area height 200 and layout 350: 300 < 350, so more lies below.
	 */
	boolean canScrollDown() {
		if (fContentScrollY + fContentBounds.height < fLayoutHeight) {
			return true;
		}
		else {
			return false;
		}
	}
	
	FastVector getItems() {
		return ((Form) fDisplayable).fItems;
	}
	
	void handleInitialTextFieldFocus(int direction) {
		//
		// This routine is called if we are not supposed to give initial focus to the top of the form.
		// In that case, we give focus to the first TextField that isn't behind any unmodifiable components
		// where direction defines the direction we should be walking over the peers as we look for a
		// viable peer
		// 
		if (fItemComponentsLength == 0) {
			return;
		}
		ItemComponent newItem = null;
		// Walks from the first component in the given direction through getItem until it runs out
		// of components.
		for (newItem = fItemComponents[0]; newItem != null; newItem = (ItemComponent)getItem(newItem, direction)) {
			int[] visibleRect = getVisibleRect(newItem);
			int viewWidth = Math.min(newItem.fWidth, fContentBounds.width);
			int viewHeight = Math.min(newItem.fHeight, fContentBounds.height);
			// A zero-height item or empty content area ends the search without setting focus.
			if (viewHeight <= 0) {
				return;
			}
			if (newItem.fItemPeer instanceof TextPeer) {
				boolean acceptsFocus = newItem.traverse(direction, viewWidth, viewHeight, visibleRect, 0, 0);
				if (acceptsFocus) {
					fFocusComponent = newItem;
					fFocusComponent.repaint();
					return;
				}
			}
			else if (newItem.fItemPeer.isEditable()) {
				return;
			}
		}
	}
	
	/**
	 * A pending current-item request wins; with no rows nothing happens; an existing focus is
	 * re-entered with NONE.
	 */
	void setInitialFocus() {
		if (((Form) fDisplayable).fCurrentItem != null) {
			scrollSelectedItemIntoView();
			return;
		}
		if (fRowsLength == 0) {
			return;
		}
		if (fFocusComponent != null) {
			traverse(fFocusComponent, CustomItem.NONE, true);
		}
		else {
			int rowLayout = fRows[0].fAlignment;
			// A first row aligned right starts traversal leftward, any other alignment rightward.
			int direction = rowLayout == Item.LAYOUT_RIGHT ? Canvas.LEFT : Canvas.RIGHT;
			if (com.ibm.ive.midp.Device.getRequiresInitialFocus() == false) {
				//
				// Make a smarter choice of the first focus item: look for the first text field to give focus
				//
				handleInitialTextFieldFocus(direction);
			}
			else {
				// With no items, focus goes to the command component if there is one.
				if (fItemComponentsLength == 0 && fCommandComponent != null) {
					traverse(fCommandComponent, direction, false);
				}
				else {
					ItemComponent peer = fItemComponents[0];
					traverse(peer, direction, false);
				}
			}
		}
	}
	
	/**
	 * Builds one component per form item in order but does not lay them out.
	 */
	void createContents() {
		FastVector items = getItems();
		if (items == null) {
			return;
		}
		int itemsSize = items.size();
		for (int i = 0; i < itemsSize; i++) {
			Item item = (Item) items.elementAt(i);
			ItemComponent c = createItemPeer(item);
			addItemComponent(c);
		}
	}

	int getContentHeight() {
		return fLayoutHeight;
	}

	/**
	 * Clears translation and clips to the whole peer, not just the content area.
	 */
	void setOriginAndClip(Graphics g) {
		if (g == null) {
			return;
		}
		g.fTranslateX = 0;
		g.fTranslateY = 0;
		g.setClip(0, 0, fWidth, fHeight);
	}

	/**
	 * Inside the content area the point is turned into form coordinates: content x 10, scroll x 0,
	 * point x 50 gives form x 40; content y 20, scroll y 100, point y 60 gives form y 140.
	 */
	DisplayableComponent getPeer(int x, int y) {
		if (fContentBounds.contains(x, y)) {
			if (fRowsLength == 0) {
				return null;
			}
			int formX = x - fContentBounds.x + fContentScrollX;
			int formY = y - fContentBounds.y + fContentScrollY;
			Row row = getRowAt(formX, formY);
			return row == null ? null : row.getPeerAt(formX, formY);
		}
		else {
			return super.getPeer(x, y);
		}
	}
	void dispose() {
		super.dispose();
		if (fItemComponents != null) {
			for (int i = 0; i < fItemComponentsLength; i++) {
				fItemComponents[i].dispose();
			}
			fItemComponentsLength = 0;
		}
	}
	/**
	 * Returns the last component of the last row, or null when there is no row or that row is
	 * empty.
	 */
	DisplayableComponent getLastContentPeer() {
		if (fRowsLength == 0) {
			return null;
		}
		Row last = fRows[fRowsLength-1];
		if (last.fComponentsLength == 0) {
			return null;
		}
		return last.fComponents[last.fComponentsLength-1];
	}
						
	ItemComponent createItemPeer(Item item) {
		ItemPeer peer;
		ItemComponent ic;
		// These cases match each Item subclass's getType value, for example Gauge returns TYPE_GAUGE.
		// Unknown types give null.
		switch (item.getType()) {
			case Item.TYPE_STRING:
				peer = new StringItemPeer((StringItem) item);
				ic = new ItemComponent(this, item, peer);
				return ic;
			case Item.TYPE_IMAGE:
				peer = new ImageItemPeer((ImageItem) item);
				ic = new ItemComponent(this, item, peer);
				return ic;
			case Item.TYPE_SPACER:
				peer = new SpacerPeer((Spacer) item);
				ic = new ItemComponent(this, item, peer);
				return ic;
			case Item.TYPE_CUSTOM:
				peer = new CustomItemPeer((CustomItem) item);
				ic = new ItemComponent(this, item, peer);
				return ic;
			case Item.TYPE_CHOICEGROUP:
				ChoiceGroup group = (ChoiceGroup) item;
				// The choice component is given the display width less 6 pixels.
				peer = new ChoiceComponent(group, group.fChoice, Device.getDisplayWidth() - 6);
				ic = new ItemComponent(this, item, peer);
				return ic;
			case Item.TYPE_DATEFIELD:
				peer = new DateFieldPeer((DateField)item);
				ic = new ItemComponent(this, item, peer);
				return ic;
			case Item.TYPE_TEXTFIELD:
				peer = new TextPeer((TextField) item, ((TextField) item).fText, TextPeer.TEXTFIELD_TYPE);
				ic = new ItemComponent(this, item, peer);
				return ic;
			case Item.TYPE_GAUGE:
					peer = new GaugePeer((Gauge) item);
					ic = new ItemComponent(this, item, peer);
					return ic;
			default:
				return null;
		}
	}
	/**
	 * Gives the form's current item the focus, as a traversal into it does, and scrolls it into
	 * view. The request is met once: later window-enter events leave the focus where the user
	 * has moved it.
	 */
	public void scrollSelectedItemIntoView() {
		Form form = (Form) fDisplayable;
		ItemComponent comp = form.fCurrentItem.getItemPeer().fItemComponent;
		// Cleared before traversal so the request is acted on only once.
		form.fCurrentItem = null;
		// Focus moves only if the item is not already focused and its traverse accepts; the old
		// focus is told to leave only after the new one accepts.
		if (comp != fFocusComponent && comp.traverse(Canvas.DOWN, Math.min(comp.fWidth, fContentBounds.width),
				Math.min(comp.fHeight, fContentBounds.height), getVisibleRect(comp), 0, 0)) {
			DisplayableComponent oldFocus = fFocusComponent;
			fFocusComponent = comp;
			if (oldFocus != null) {
				oldFocus.traverseOut();
			}
		}
		// The whole item is scrolled into view whether or not focus moved.
		ensureVisible(comp, new int[] {0, 0, comp.fWidth, comp.fHeight});
	}
	/**
	 * Lays out the row's peers and sets fLayoutHeight to its bottom; rows are added top to bottom,
	 * so the last one added sets the height.
	 */
	void addRow(Row row) {
		if (fRowsLength == fRows.length) {
			Row[] newArray = new Row[fRows.length * 2];
			System.arraycopy(fRows, 0, newArray, 0, fRows.length);
			fRows = newArray;
		}
		fRows[fRowsLength] = row;
		fRowsLength++;
		row.layoutPeers();
		fLayoutHeight = row.fY + row.fCurrentHeight;
	}
	/**
	 * An empty row gets one font height so an explicit line break still takes vertical space; the
	 * next row keeps this row's alignment.
	 */
	Row breakRow(Row currentRow, ItemComponent item) {
		if (currentRow.fComponentsLength == 0) {
			currentRow.fCurrentHeight = Component.FONT_HEIGHT;
		}
		addRow(currentRow);
		return currentRow.createNextRow(currentRow.fAlignment);
	}
	/**
	 * Scans rows in order and fills the output slots only when the component is found.
	 */
	boolean locateItem(Component peer, int[] rowRet, int[] peerRet) {
		
		for (int i = 0; i < fRowsLength; i++) {
			Row row = fRows[i];
			if (row.contains(peer)) {
				rowRet[0] = i;
				int peerIndex = row.getIndex(peer);
				peerRet[0] = peerIndex;
				return true;
			}
		}
		return false;
	}
	/**
	 * If the reference is not found both indexes stay 0. UP and DOWN take the component nearest
	 * the reference's x in the closest row that has one; LEFT and RIGHT step through the row, then
	 * to the end of an earlier or the start of a later non-empty row.
	 */
	DisplayableComponent getItem(Component reference, int direction) {
		int rowIndex[] = new int[1];
		int peerIndex[] = new int[1];
		locateItem(reference, rowIndex, peerIndex);
		int row = rowIndex[0];
		int peer = peerIndex[0];
		switch (direction) {
			case Canvas.UP :
				if (reference == null && fRowsLength > 0) {
					return fRows[row].fComponentsLength > 0 ? fRows[row].fComponents[0] : null;
				}
				do {
					if (row > 0) {
						Row previous = fRows[--row];
						ItemComponent item = previous.getNearestPeer(reference.fX);
						if (item != null) {
							return item;
						}
					}
					else {
						return null;
					}
				}
				while (true);
			case Canvas.DOWN :
				if (reference == null && fRowsLength > 0) {
					return fRows[row].fComponentsLength > 0 ? fRows[row].fComponents[0] : null;
				}
				do {
					if (row + 1 < fRowsLength) {
						Row next = fRows[++row];
						ItemComponent item = next.getNearestPeer(reference.fX);
						if (item != null) {
							return item;
						}
					}
					else {
						return null;
					}
				}
				while (true);
			case Canvas.LEFT :
				if (peer > 0) {
					Row currentRow = fRows[row];
					return currentRow.fComponents[--peer];
				}
				do {
					if (row > 0) {
						Row previous = fRows[--row];
						int peerCount = previous.fComponentsLength;
						if (peerCount > 0) {
							return previous.fComponents[--peerCount];
						}
					}
					else {
						return null;
					}
				}
				while (true);
			case Canvas.RIGHT :
				// Without focus the first item of the rows laid out now is the one to the right.
				if (reference == null) {
					return fRowsLength > 0 && fRows[0].fComponentsLength > 0 ? fRows[0].fComponents[0] : null;
				}
				Row currentRow = fRows[row];
				if (currentRow == null) {
					return null;
				}
				if (peer + 1 < currentRow.fComponentsLength) {
					return currentRow.fComponents[++peer];
				}
				do {
					if (row + 1 < fRowsLength) {
						Row next = fRows[++row];
						if (next.fComponentsLength > 0) {
							return next.fComponents[0];
						}
					}
					else {
						return null;
					}
				}
				while (true);
		}
		return null;
	}
	/**
	 * Rebuilds every row from scratch in item order; a label or newlineBefore starts a new row
	 * only when the current one already holds components.
	 */
	void layoutContents() {
		if (fItemComponents == null) {
			return;
		}
		fRowsLength = 0;
		fLayoutHeight = 0;
		Row currentRow = new Row(0, 0, fContentBounds.width, INITIAL_LAYOUT_DIRECTION);
		for (int i = 0; i < fItemComponentsLength; i++) {
			ItemComponent item = fItemComponents[i];
			if (item.fLabelComponent != null) {
				if (currentRow.fComponentsLength > 0) {
					currentRow = breakRow(currentRow, item);
				}
			}
			if (item.newlineBefore()) {
				if (currentRow.fComponentsLength > 0) {
					currentRow = breakRow(currentRow, item);
				}
			}
			// When the row refuses the item, that row is closed and a fresh row with the item's
			// alignment takes it.
			if (currentRow.addPeer(item) == false) {
				addRow(currentRow);
				currentRow = currentRow.createNextRow(item.getHAlignment());
				currentRow.addPeer(item);
			}
			// A line break after an item always closes the row, even an empty one, which then gets
			// one font height.
			if (item.newlineAfter()) {
				currentRow = breakRow(currentRow, item);
			}
		}
		if (currentRow.fComponentsLength > 0) {
			addRow(currentRow);
		}
		// Pulls the scroll back when content ends above the area's bottom: layout 300, area 200,
		// scroll 150 gives 150 < 200, so scroll becomes 100; layout 100 gives max(0, -100) = 0.
		if (getContentHeight() - fContentScrollY < fContentBounds.height) {
			fContentScrollY = Math.max(0, getContentHeight() - fContentBounds.height);
		}
	}
	Row getRowAt(int x, int y) {
		for (int i = 0; i < fRowsLength; i++) {
			Row row = fRows[i];
			// Both edges are inclusive, so a y on a shared boundary matches the upper row first.
			if (y >= row.fY && y <= row.fY + row.fCurrentHeight) {
				return row;
			}
		}
		return null;
	}
}
