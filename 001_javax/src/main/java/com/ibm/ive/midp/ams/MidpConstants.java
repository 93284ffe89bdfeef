package com.ibm.ive.midp.ams;

/**
 * Marks the classes that use the application manager's install modes, questions and status
 * codes.
 */
public interface MidpConstants {
}
