/*
 * Receives dispatched Events, with pointer events on a separate method.
 */
package com.ibm.ive.midp;

public interface IEventListener {
	public void dispatchEvent(Event event);
	public void dispatchPointerEvent(Event event);
	public boolean getAllowMenuEvents();
}
