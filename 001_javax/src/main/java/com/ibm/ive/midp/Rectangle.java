package com.ibm.ive.midp;

/**
 * A mutable rectangle. An empty intersection has width and height 0.
 */
public class Rectangle {
	public int x, y, width, height;

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public boolean contains(int px, int py) {
		return px >= x && py >= y && px - x < width && py - y < height;
	}

	public Rectangle intersection(Rectangle r) {
		int left = Math.max(x, r.x);
		int top = Math.max(y, r.y);
		// longs, so that sizes up to Integer.MAX_VALUE do not overflow
		long right = Math.min((long) x + width, (long) r.x + r.width);
		long bottom = Math.min((long) y + height, (long) r.y + r.height);
		if (right <= left || bottom <= top) {
			return new Rectangle(left, top, 0, 0);
		}
		return new Rectangle(left, top, (int) (right - left), (int) (bottom - top));
	}

	/**
	 * Grows this rectangle to the union of itself and the one given.
	 */
	public void add(int ax, int ay, int aw, int ah) {
		int right = Math.max(x + width, ax + aw);
		int bottom = Math.max(y + height, ay + ah);
		x = Math.min(x, ax);
		y = Math.min(y, ay);
		width = right - x;
		height = bottom - y;
	}
}
