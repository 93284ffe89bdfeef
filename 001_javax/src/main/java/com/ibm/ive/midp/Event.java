/*
 * A mutable event record whose fType is one of the constants below; each constructor sets fType
 * plus, optionally, coordinates or a key code, leaving the other fields zero.
 */
package com.ibm.ive.midp;

public class Event {
	public final static int KEY_PRESSED=0;
	public final static int KEY_RELEASED=1;
	public final static int KEY_REPEATED=2;
	public final static int POINTER_PRESSED=3;
	public final static int POINTER_RELEASED=4;
	public final static int POINTER_DRAGGED=5;
	public final static int MENU_OPENING=6;
	public final static int MENU_CLOSING=7;
	public final static int MENU_SELECTED=8;
	public final static int WINDOW_ACTIVATE=9;
	public final static int WINDOW_DEACTIVATE=10;
	public final static int WINDOW_OBSCURED=11;
	public final static int WINDOW_SIZE_CHANGED=12;
	public final static int WINDOW_CLOSED=13;
	
	public int fType;
	public int fX;
	public int fY;
	public int fKeyCode;
	/**
	 * No constructor sets fSelectionIndex or fHandle, so they stay zero unless assigned directly.
	 */
	public int fSelectionIndex;
	public int fHandle;

	public Event(int type){
		fType = type;
	}
	
	public Event(int type, int x, int y){
		fType = type;
		fX = x;
		fY = y;
	}
	
	public Event(int type, int keyCode){
		fType = type;
		fKeyCode = keyCode;
	}
}
