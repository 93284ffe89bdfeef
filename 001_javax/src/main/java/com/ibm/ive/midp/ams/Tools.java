package com.ibm.ive.midp.ams;

import java.util.Random;

public class Tools {
	private static Random gRandom = new Random();

	/**
	 * A random int from min to max, both included; the bounds may come in either order.
	 */
	public static int getRandomInt(int min, int max) {
		if (max < min) {
			int bound = min;
			min = max;
			max = bound;
		}
		long range = (long) max - min + 1;
		return (int) (min + (gRandom.nextLong() & Long.MAX_VALUE) % range);
	}
}
