package com.ibm.ive.midp;

/**
 * Marks the classes that keep a suite's permission answers, in the suite metadata table of
 * this name.
 */
public interface IMIDletPermissions {
}
