/*
 * Public text box screen that passes every text operation to a single TextImpl while holding the
 * shared library lock, so calls from different threads do not interleave. The screen keeps no text
 * state of its own; TextBoxPeer edits the same TextImpl through a TextField.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

public class TextBox extends Screen 
{
	TextImpl fText;
	
	public TextBox(String title, String text, int maxSize, int	constraints) {
		super(title);
		// The TextImpl receives the maxSize and constraints; TextBoxPeer later shares this same
		// object with its TextField.
		fText = new TextImpl(text, maxSize, constraints);
	}

	public void delete(int offset, int length) 
	{
		// Getters take the lock as well as mutators, so a read never sees an edit that is only
		// half finished.
		synchronized(Device.gLibraryLock) {
			fText.delete(offset, length);
		}
	}

	public int getCaretPosition(){
		synchronized(Device.gLibraryLock) {
			return fText.getCaretPosition();
		}
	}

	public int getChars(char[] data){
		synchronized(Device.gLibraryLock) {
			return fText.getChars(data);
		}
	}

	public int getConstraints(){
		synchronized(Device.gLibraryLock) {
			return fText.getConstraints();
		}
	}

	public int getMaxSize(){
		synchronized(Device.gLibraryLock) {
			return fText.getMaxSize();
		}
	}

	public String getString(){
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

	public int size(){
		synchronized(Device.gLibraryLock) {
			return fText.size();
		}
	}

	int getDisplayableType() {
		return TYPE_TEXTBOX;
	}

}
