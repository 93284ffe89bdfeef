/*
 * Public text field item that defines the input type constants and modifier flags and delegates
 * every text operation to a TextImpl under the shared library lock. Its peer is whichever peer
 * that TextImpl holds, which lets TextBoxPeer attach a field to a box's text.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

public class TextField extends Item 
{
	public static final int ANY = 0;
	public static final int EMAILADDR = 1;
	public static final int NUMERIC = 2;
	public static final int PHONENUMBER = 3;
	public static final int URL = 4;
	public static final int DECIMAL = 5;

	/**
	 * Masks the low 16 bits, which hold the input type (ANY to DECIMAL); each flag below is a
	 * single bit above that range.
	 */
	public static final int CONSTRAINT_MASK = 0x0000FFFF;

	/**
	 * For example, NUMERIC | PASSWORD is 0x10002, and masking it with CONSTRAINT_MASK gives back
	 * NUMERIC.
	 */
	public static final int PASSWORD = 0x10000;
	public static final int INITIAL_CAPS_SENTENCE = 0x200000;
	public static final int INITIAL_CAPS_WORD = 0x100000;
	public static final int NON_PREDICTIVE = 0x80000;
	public static final int SENSITIVE = 0x40000;
	public static final int UNEDITABLE = 0x20000;

	TextImpl fText;

	public TextField(String label, String text, int maxSize, int constraints) {
		super(label);
		fText = new TextImpl(text, maxSize, constraints);
	}

	public void delete(int offset, int length)
	{
		synchronized(Device.gLibraryLock) {
			fText.delete(offset, length);
		}
	}

	public int getCaretPosition() {
		synchronized(Device.gLibraryLock) {
			return fText.getCaretPosition();					
		}
	}

	public int getChars(char[] data) {
		synchronized(Device.gLibraryLock) {
			return fText.getChars(data);
		}
	}

	public int getConstraints() {
		synchronized(Device.gLibraryLock) {
			return fText.getConstraints();
		}
	}

	public int getMaxSize() {
		synchronized(Device.gLibraryLock) {
			return fText.getMaxSize();
		}
	}

	public String getString() {
		synchronized(Device.gLibraryLock) {
			return fText.getString();
		}
	}

	public void insert(char[] data, int offset, int length, int position)
	{
		synchronized(Device.gLibraryLock) {
			fText.insert(data, offset, length, position);
		}
	}

	public void insert(String src, int position)
	{
		synchronized(Device.gLibraryLock) {
			fText.insert(src, position);
		}
	}

	public void setChars(char[] data, int offset, int length)
	{
		synchronized(Device.gLibraryLock) {
			fText.setChars(data, offset, length);
		}
	}

	public void setConstraints(int constraints)
	{ 
		synchronized(Device.gLibraryLock) {
			fText.setConstraints(constraints);
		}
	}

	public void setInitialInputMode(String characterSubset)
	{
		synchronized(Device.gLibraryLock) {			
			fText.setInitialInputMode(characterSubset);
		}
	}

	public int setMaxSize(int maxSize)
	{
		synchronized(Device.gLibraryLock) {
			return fText.setMaxSize(maxSize);
		}
	}

	public void setString(String text)
	{
		synchronized(Device.gLibraryLock) {
			fText.setString(text);
		}
	}

	public int size()
	{
		synchronized(Device.gLibraryLock) {
			return fText.size();
		}
	}

	int getType() {
		return TYPE_TEXTFIELD;
	}

	int getHAlignment() {
		// Without LAYOUT_2 the field is always left-aligned; with it, the usual Item alignment
		// applies.
		if ((fLayout & Item.LAYOUT_2) != 0)
			return super.getHAlignment();
		else
			return Item.LAYOUT_LEFT;
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Item#getItemPeer()
	 */
	ItemPeer getItemPeer() {
		// The peer comes from the TextImpl rather than being stored here, so replacing fText also
		// changes which peer is returned.
		return fText.fPeer;
	}

}
