package com.ibm.ive.midp;

import javax.microedition.lcdui.Graphics;

/**
 * Gives media players the graphics of the item that shows them.
 */
public interface IMediaAccessor {
	public Graphics getGraphics();
}
