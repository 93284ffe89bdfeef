package com.ibm.ive.midp.ams;

/**
 * Holds a Midlet's version.
 * A version consists of a fixed number of integers
 * separated by dots ".".
 * @see com.ibm.ive.midp.ams.MidletEntry
 */
public class Version {

	/** Number of integers in a version's major number. 
	 *  It is always 3 */
	protected int numTokens = 0; // assigned by getNumTokens()

	/** Integers in a version's major number. */
	private int tokens [] = null;
/**
 * Private constructor.  The zero-arg constructor should never
 * be used.
 */
private Version() {
}
/** Constructor for the Version class. 
 *  Inputs the Version as a String */
public Version(String version) {
	// numTokens must be set before initialize(), which sizes the tokens array from it.
	numTokens = getNumTokens();
	initialize(version);
}
/**
 * Condensed format is used for as much information in as little a space as
 * possible (e.g., in menus or status messages). The version number is
 * returned as just numbers, without leading zeros, separated by periods.
 * 
 * 	Example:		0.0.0
 * 	Output:			(empty string)
 *
 *  Example:	 	1.1.11
 *	Output:			1.1.11
 */
public String asCondensedString() {
	String temp = "";

	// An all-zero version, including one built from null or a blank string, prints as "".
	if (! isZero()) { // Don't display initial zeros.
		for (int i = 0; i < numTokens; i++) {
			temp += tokens[i];
			if (i+1 < numTokens) { // Don't add trailing periods.
				temp += "."; 
			}
		}
	}
	
	return temp;
}
/**
 * Expanded format is used when maintaining alignment is important (e.g., in a table
 * column); or where a consistent format is needed for saving the information in
 * a persistent store (e.g., in a file).
 * Each of the integers in the version number is given four digits,
 * using leading zeros as necessary, separated by periods.
 * 
 * 	Example:		0.11.1235
 * 	Output:			0000.0011.1235
 *
 *  Example:	 	1.11.1235
 *	Output:			0001.0011.1235
 */
public String asExpandedString() {
	String temp = "";

	for (int i = 0; i < numTokens; i++) {
		// Padding to four digits makes string order match numeric order only while every token is
		// at most 9999. For example, 1.2.10 becomes 0001.0002.0010, which sorts after
		// 0001.0002.0009.
		temp += padLeft("" + tokens[i], '0', 4);
		if (i+1 < numTokens) { // Don't add trailing periods.
			temp += ".";
		}
	}
	return temp;
}
/**
 * Returns integer array holding the major number. 
 * size == numTokens.
 */
public int[] asIntArray() {
	// This returns the internal array itself, so changes made by the caller alter this Version.
	return tokens;
}
/**
 * True if this version is earlier than targetVersion.
 */
public boolean earlierThan(Version targetVersion) {
	// Ordering compares expanded strings, so it has the same 9999-per-token limit.
	if (asExpandedString().compareTo(targetVersion.asExpandedString()) < 0) {
		return true;
	}
	return false;	
}
/**
 * True if this version is earlier than targetVersion.
 */
public boolean earlierThan(String v) {
	return earlierThan(new Version(v));
}
/**
 * True if this version is equals or earlier than targetVersion.
 */
public boolean equalOrEarlierThan(Version targetVersion) {
	if (equals(targetVersion)) {
		return true;
	}
	return earlierThan(targetVersion);	
}
/**
 * True if this version is equals or earlier than targetVersion.
 */
public boolean equalOrEarlierThan(String v) {
	return equalOrEarlierThan(new Version(v));
}
/**
 * True if this version is equals or later than targetVersion.
 */
public boolean equalOrLaterThan(Version targetVersion) {
	if (equals(targetVersion)) {
		return true;
	}
	return laterThan(targetVersion);	
}
/**
 * True if this version is equals or later than targetVersion.
 */
public boolean equalOrLaterThan(String v) {
	return equalOrLaterThan(new Version(v));
}
/**
 * True if this version is equal to targetVersion.
 */
public boolean equals(Version targetVersion) {
	// Compare tokens in version.
	int tempArray[] = targetVersion.asIntArray();

	// This overloads rather than overrides Object.equals(Object), so Hashtable and similar
	// collections do not use it. A null target throws NullPointerException.
	for (int i = 0; i < numTokens; i++) {
		if (tokens[i] != tempArray[i]) {
			return false;
		}
	}
	return true;	
}
/**
 * True if this version is equal to targetVersion.
 */
public boolean equals(String v) {
	return equals(new Version(v));
}
/**
 * Returns the number of integers in a full version for this MIDP.
 */
public int getNumTokens() {
	return 3;
}
/**
 * Sets up tokens array, with zeroes as defaults.
 */
private void initialize(String version) {
	tokens = new int[numTokens];

	for (int i = 0; i < numTokens; i++) {
		tokens[i] = 0; // Set default version of 0 (zero).
	}

	// Null or blank input leaves the version at 0.0.0.
	if (version == null || version.trim().length() == 0) {
		return; // Shortcuts.
	}

	tokens = getTokens(version, numTokens);
}
/**
 * Is the character a [0-9] digit?
 */
private boolean isNumeric(char ch) {
	if (ch < '0' || // ASCII 48 
		ch > '9') { // ASCII 57
		return false;
	}
	return true;
}
/**
 * Returns true if entire String is numeric.
 */
private boolean isNumeric(String token) {
	for (int i = 0; i < token.length(); i++) {
		if (! isNumeric(token.charAt(i))) {
			return false;
		}
	}
	return true;
}
/**
 * True if entire version is zero.
 */
public boolean isZero() {
	for (int i = 0; i < numTokens; i++) {
		if (tokens[i] != 0) {
			return false;
		}
	}
	return true;
}
/**
 * True if this version is later than targetVersion.
 */
public boolean laterThan(Version targetVersion) {
	if (asExpandedString().compareTo(targetVersion.asExpandedString()) > 0) {
		return true;
	}
	return false;	
}
/**
 * True if this version is later than targetVersion.
 */
public boolean laterThan(String v) {
	return laterThan(new Version(v));
}
/** Utility method */
private String padLeft(String aString, char padCharacter, int length) {
	String s = aString;

	// A string already at or above the requested length is returned unchanged, because count is
	// zero or negative.
	int count = length - aString.length();
	for (int i=0; i < count; i++) {
		s = padCharacter + s;
	}

	return s;
}
/**
 * Converts this version to a string. Has the same format as a call to
 * asCondensedString().
 */
public String toString() {
	return asCondensedString();
}
/** Utility method */
private int[] getTokens(String s, int maxTokens) {
	int[] parts = new int[maxTokens];
	int i = 0, count = 0;
	int len = s.length();
	String t = "";
		
	// "1.2.3" gives {1, 2, 3}. Integer.parseInt throws NumberFormatException for an empty or
	// non-digit segment, as in "1..3" or "1.a.3".
	for (i = 0; i < len; i++) {
		char ch = s.charAt(i);
		if (ch == '.') {
			// Segments past maxTokens are counted but not stored.
			if (count < maxTokens) {
				parts[count] = Integer.parseInt(t);
			}
			count++;
			t = "";
		} else {
			t += ch;
		}
	}
	// The text after the last period is the token that follows the others: "1.2" is 1.2.0.
	if (t.length() > 0 && count < maxTokens)
		parts[count] = Integer.parseInt(t);
	return parts;
}
}
