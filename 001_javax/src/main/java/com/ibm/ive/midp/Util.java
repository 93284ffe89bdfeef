package com.ibm.ive.midp;

/**
 * Placeholder for method bodies that are not implemented.
 */
class Util {
	/**
	 * Returns null for every call, so callers must handle null.
	 */
	public static Object bodyUnimplemented(){
		return null;
	}
}
