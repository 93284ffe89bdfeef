package com.ibm.oti.security.midp;

/**
 * Asks the user, or the answers stored for a suite, whether a permission is granted. The
 * modes are 1 deny, 2 deny once, 3 grant once, 4 grant for the session, 5 blanket and
 * 6 deny for the session.
 */
public abstract class UserPermissionAgent {
	public abstract int checkPermission(String suiteName, String permissionName, int[] modes, int defaultMode);
}
