package javax.microedition.lcdui;

/**
 * Bounds and text of one command button.
 */
class ButtonData {
	/** Button height: a line of the standard font with a pixel above and below. */
	static final int MIN_HEIGHT = Component.FONT_HEIGHT + 2;
	/** Room beside a button's label. */
	static final int DEFAULT_MIN_WIDTH = 8;

	int fX;
	int fY;
	int fWidth;
	int fHeight;
	String fText;

	boolean contains(int x, int y) {
		return x >= fX && y >= fY && x - fX < fWidth && y - fY < fHeight;
	}
}
