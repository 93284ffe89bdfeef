package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.FastVector;
import com.ibm.ive.midp.MidpMsg;

/**
 * The form is a container capable of holding a variety of UI elements.
 * 
 * 
 * All items held by the <code>Form</code> reside in a single column that
 * occupies the entire available width and the height is the cumulative height
 * of all items listed in the column. The layout policy varies with the device
 * and implementation. Scrolling is also managed by the device and the Form
 * class itself does not manage scrolling.
 */

public class Form extends Screen {

	
	private ItemStateListener fItemListener;
	FastVector fItems;
	Item fCurrentItem;

	/**
	 * This placeholder type lies outside the standard Command type codes. It marks the menu that
	 * is filled from the selected item's own commands.
	 */
	final static int ITEM_COMMAND = 1001;
	
	/**
	 * Creates an empty <code>Form</code> object with the specified title.
	 * 
	 * @param formTitle
	 *            the title text of the form
	 */
	public Form(String formTitle) {
		this(formTitle, null);
	}

	/**
	 * Creates an empty <code>Form</code> object with the specified title and
	 * initial contents. The array <code>initItems</code> can be null if the
	 * <code>Form</code> is to be initially empty. The contents of this array
	 * are copied by this <code>Form</code>. This <code>Form</code> has its
	 * "current" item determined by the order of the items in the array,
	 * regardless of their screen location.
	 * 
	 * @param formTitle
	 *            the title text of the form
	 * @param initItems
	 *            an array with the initial contents of the <code>Form</code>
	 * @exception NullPointerException
	 *                if <code>initItems</code> is an array containing null
	 *                values
	 * @exception IllegalStateException
	 *                if one or more items in the array are already owned by
	 *                another Form
	 */
	public Form(String formTitle, Item[] initItems) {
		super(formTitle);

		if (initItems != null) {
			fItems = new FastVector(initItems.length);

			// Items are checked in order, and each is claimed as soon as it passes. If an
			// already-owned item throws, the items before it stay in this form.
			for (int i = 0; i < initItems.length; i++) {
				Item currentItem = initItems[i];

				/**
				 * Exceptions are thrown as soon as they are discovered, with
				 * no dependencies between items--this is our implementation.
				 */
				if (currentItem == null) {
					// A null element replaces the list with an empty one before throwing. Items
					// earlier in the array keep this form as their screen.
					fItems = new FastVector();
					throw new NullPointerException();
				}

				if (currentItem.getScreen() != null) {
					throw new IllegalStateException();
				}

				currentItem.setScreen(this);

				fItems.addElement(currentItem);
			}
		}
	}
	
	
	/**
	 * @see javax.microedition.lcdui.Displayable#isOpening(javax.microedition.lcdui.Display)
	 */
	void isOpening(Display display) {
	}

	void isClosing(Display display) {
		if (fFormPeer != null) {
			int rowsLength = fFormPeer.fRowsLength;
			Row[] rows = fFormPeer.fRows;
			for (int i = 0; i < rowsLength; i++) {
				rows[i].hideNotifyPeers();
			}
		}
	}

	/**
	 * Implementation of spec for append using an Image.
	 * 
	 * @param image
	 *            the image item to be appended
	 * @return the assigned index of the Image
	 * @exception NullPointerException
	 *                if the image parameter is null
	 */
	public int append(Image image) {
		synchronized (Device.gLibraryLock) {
			if (image == null) {
				throw new NullPointerException(MidpMsg
						.getString("Form.append.NullImage"));
			}
			// The lock is re-entrant, so the nested append(Item) call runs under the same monitor.
			return append(new ImageItem(null, image, Item.LAYOUT_DEFAULT, null));
		}
	}

	/**
	 * Appends the specified <code>Item</code> to the <code>Form</code>. The
	 * <code>Item</code> is added to the end of the <code>Form</code>, after
	 * any other <code>Items</code> already contained in the <code>Form</code>.
	 * 
	 * <p>
	 * <strong>Note:</strong> the concrete type of
	 * <code>null</code>parameters is <code>Image</code> for
	 * <code>append(Image)</code> and <code>String</code> for
	 * <code>append(String)</code>, so these methods are actually overloadings
	 * and not overridings. Non-orthogonal overloading can lead to confusion; in
	 * this particular case, there is no ambiguity so long as implementations do
	 * not attempt to perform any implicit conversions on the parameters.
	 * 
	 * @param item
	 *            the <code>Item</code> to be appended
	 * @return the assigned index of the <code>Item</code>
	 * @exception NullPointerException
	 *                if item is null.
	 * @exception IllegalStateException
	 *                if item is already owned by a form.
	 */
	public int append(Item item) {
		synchronized (Device.gLibraryLock) {
			if (item == null) {
				throw new NullPointerException(MidpMsg
						.getString("Form.Null.Item"));
			}

			// Ownership is checked before setScreen claims the item, so an item belongs to at most
			// one form.
			if (item.getScreen() != null) {
				throw new IllegalStateException(MidpMsg
						.getString("Form.Used.Item"));
			}

			item.setScreen(this);

			// The list is null whenever the form is empty, because delete and deleteAll leave it
			// that way.
			if (fItems == null) {
				fItems = new FastVector();
			}

			fItems.addElement(item);

			// The peer is updated only if it exists, and only after the model has changed.
			if (fFormPeer != null) {
				fFormPeer.append(item);
			}

			// The new item is last, so its index is the size minus one; for example, the third
			// append returns 2.
			return (fItems.size() - 1);
		}
	}

	/**
	 * Appends a String to the Form. This convenience method is equivalent
	 * to the following:
	 * 
	 * <blockquote>
	 * 
	 * <code>append(new StringItem(null, str))</code>
	 * 
	 * </blockquote>
	 * 
	 * @param string
	 *            the String to be appended
	 * @return the assigned index of the String
	 * @exception NullPointerException
	 *                if the string parameter is null
	 */
	public int append(String string) {
		synchronized (Device.gLibraryLock) {
			if (string == null) {
				throw new NullPointerException(MidpMsg
						.getString("Form.append.NullString"));
			}
			return append(new StringItem(null, string));
		}
	}

	/**
	 * Deletes the Item referenced by parameter itemNum from this Form. Upon
	 * successful return from this call, the size of the Form will be one less
	 * and the indexes of any items originally after this Item within the Form
	 * will be one less than their original value.
	 * 
	 * @param itemNum
	 *            the index of the Item to be deleted
	 * @exception IndexOutOfBoundsException -
	 *                if itemNum is not a valid value
	 */

	public void delete(int itemNum) {
		synchronized (Device.gLibraryLock) {
			Item aItem;

			if ((fItems == null) || (itemNum < 0)
					|| (itemNum >= fItems.size())) {
				throw new IndexOutOfBoundsException();
			}

			aItem = (Item) fItems.elementAt(itemNum);
			fItems.removeElementAt(itemNum);

			// A deleted item cannot remain the current item.
			if (aItem == fCurrentItem) {
				fCurrentItem = null;
			}

			aItem.setScreen(null);

			// Dropping the empty list keeps the rule that an empty form has a null list.
			if (fItems.size() == 0) {
				fItems = null;
			}

			if (fFormPeer != null) {
				// The peer receives the index the item had before it was removed.
				fFormPeer.delete(itemNum, aItem);
			}
		}
	}

	public void deleteAll() {
		synchronized (Device.gLibraryLock) {
			if (fItems == null) {
				return;
			}

			// Every item is released so that it can be added to another form.
			for (int i = 0; i < fItems.size(); i++) {
				Item item = (Item) fItems.elementAt(i);
				item.setScreen(null);
			}

			fCurrentItem = null;
			fItems = null;

			if (fFormPeer != null) {
				fFormPeer.deleteAll();
			}
		}
	}

	public Item get(int itemNum) {
		synchronized (Device.gLibraryLock) {
			if (fItems == null || itemNum < 0 || itemNum >= fItems.size()) {
				throw new IndexOutOfBoundsException();
			}
			return ((Item) fItems.elementAt(itemNum));
		}
	}

	/**
	 * Inserts the specified item into the form just prior to the item
	 * specified. The index of the item specified and all items after it will be
	 * increased by one. If <code>item</code> is currently contained within
	 * this form, it must be removed prior to the insertion, in which case the
	 * indices of items will change accordingly.
	 * 
	 * @param itemNum
	 *            the index of the item prior to which the new item will be
	 *            inserted
	 * @param item
	 *            the <code>Item</code> to be inserted
	 * @exception NullPointerException
	 *                if item is null
	 * @exception IllegalStateException
	 *                if item is already owned by a form
	 */
	public void insert(int itemNum, Item item) {
		synchronized (Device.gLibraryLock) {
			if (item == null) {
				throw new NullPointerException(MidpMsg
						.getString("Form.Null.Item"));
			}

			if (item.getScreen() != null) {
				throw new IllegalStateException(MidpMsg
						.getString("Form.Used.Item"));
			}

			// This check must come before setScreen, because append repeats the ownership check
			// and would throw if the item were already claimed. It also covers an empty form,
			// where the list is null and the size is 0.
			if (itemNum == size()) {
				append(item);
				return;
			}

			if (fItems == null || itemNum < 0 || itemNum > fItems.size()) {
				throw new IndexOutOfBoundsException();
			}

			item.setScreen(this);
			fItems.insertElementAt(item, itemNum);

			if (fFormPeer != null) {
				fFormPeer.insert(itemNum, item);
			}
		}
	}

	public void set(int itemNum, Item item) {
		synchronized (Device.gLibraryLock) {
			if (item == null) {
				throw new NullPointerException(MidpMsg
						.getString("Form.Null.Item"));
			}

			if (item.getScreen() != null) {
				throw new IllegalStateException(MidpMsg
						.getString("Form.Used.Item"));
			}

			if (fItems == null || itemNum < 0 || itemNum >= fItems.size()) {
				throw new IndexOutOfBoundsException();
			}

			Item oldItem = (Item) fItems.elementAt(itemNum);

			// Replacing the current item clears the selection.
			if (oldItem == fCurrentItem) {
				fCurrentItem = null;
			}

			if (oldItem == item) {
				return;
			}

			// The old item is released before the new one is claimed, and the peer receives both
			// so it can swap them.
			oldItem.setScreen(null);
			item.setScreen(this);
			fItems.setElementAt(item, itemNum);

			if (fFormPeer != null) {
				fFormPeer.set(itemNum, item, oldItem);
			}
		}
	}

	public void setItemStateListener(ItemStateListener iListener) {
		synchronized (Device.gLibraryLock) {
			fItemListener = iListener;
		}
	}

	public int size() {
		synchronized (Device.gLibraryLock) {
			return (fItems == null ? 0 : fItems.size());
		}
	}

	void callItemStateChanged(Item item) {
		// Without a listener, state changes are dropped. This method runs without taking the
		// library lock.
		if (fItemListener != null) {
			fItemListener.itemStateChanged(item);
		}
	}

	void setCurrentItem(Item item) {
		fCurrentItem = item;

		// Scrolling and repainting happen only while a peer exists; otherwise only the field
		// changes.
		if (fPeer != null) {
			((FormPeer) fPeer).scrollSelectedItemIntoView();
			((FormPeer) fPeer).repaint();
		}
	}

	int getDisplayableType() {
		return TYPE_FORM;
	}

	Object[][] getCommandStrategy() {
		// Each entry pairs a menu label with the Command type codes it gathers: back, stop and
		// exit; then OK, cancel, screen and item; then the item placeholder; then help. The third
		// entry's position is the menu index 2 that commandPressed checks.
		return new Object[][] {
				new Object[] {
				MidpMsg.getString("Form.GoCommand"),
						new int[] { 2, 6, 7 }
				},
				new Object[] { MidpMsg.getString("Form.ActionsCommand"),
						new int[] { 4, 3, 1, 8 }
				},
				new Object[] { MidpMsg.getString("Form.ItemCommand"),
						new int[] { ITEM_COMMAND }
				},
				new Object[] { MidpMsg.getString("Form.HelpCommand"),
						new int[] { 5 }
				}
		};
	}

	void commandPressed(Command cmd, int cmdType) {
		// menu index 2 holds the selected item's own commands
		if (cmdType == 2) {
			Item item = ((FormPeer) fPeer).getSelectedItem();

			if (item != null) {
				item.fireCommand(cmd);
			}
		} else {
			super.commandPressed(cmd, cmdType);
		}
	}

	/** Overridden to replace item command place holder. */
	FastVector getSortedCommands(FastVector commands, int[] types) {
		// For the placeholder menu, this returns the selected item's own command list itself, not
		// a copy. It returns an empty list when nothing is selected or the item has no commands.
		if ((types.length == 1) && (types[0] == ITEM_COMMAND)) {
			Item selectedItem = (fPeer == null) ? null : ((FormPeer) fPeer)
					.getSelectedItem();

			if ((selectedItem == null) || (selectedItem.fCommands == null)) {
				return new FastVector();
			} else {
				return selectedItem.fCommands;
			}
		}

		return super.getSortedCommands(commands, types);
	}
}
