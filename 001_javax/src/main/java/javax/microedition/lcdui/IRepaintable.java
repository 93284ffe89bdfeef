package javax.microedition.lcdui;

/**
 * Painted by a RepaintManager when its dirty area is due.
 */
interface IRepaintable {
	void performRepaint(int x, int y, int w, int h);
}
